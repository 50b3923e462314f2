/*
 * Name and schema version constants for the app's local database.
 */
package it.talvibex.flipplus.data;

public class FlipPlusDatabase {

    public static final String NAME = "FlipPlusDatabase";
    public static final int VERSION = 1;

}
