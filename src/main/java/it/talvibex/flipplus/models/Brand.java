/*
 * DBFlow model holding one brand's id, name, two banner strings, image string and language; also
 * Serializable.
 */
package it.talvibex.flipplus.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class Brand extends BaseModel implements Serializable {

    public long id;
    public String name;
    public String bannerPortrait;
    public String bannerLandscape;
    public String brandImage;

    public String language;

}
