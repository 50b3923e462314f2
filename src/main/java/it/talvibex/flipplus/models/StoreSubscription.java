/*
 * Holds one store purchase, identified by its sku, as a row of StoreSubscription.
 */
package it.talvibex.flipplus.models;

import android.content.Context;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class StoreSubscription extends BaseModel implements Serializable {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public long id;
    public String sku;
    public long purchaseTime;
    public long endTime;

    public StoreSubscription() {
    }

    /**
     * Reuses the row already stored for this sku, so a later save updates it rather than adding
     * another; only sku and purchaseTime are set, endTime keeps its stored value or 0, and nothing
     * is saved here.
     */
    public static StoreSubscription make(Context context, String sku, long purchaseTime) {

        StoreSubscription storeSubscription = SQLite.select()
                .from(StoreSubscription.class)
                .where(StoreSubscription_Table.sku.eq(sku))
                .querySingle();

        if (storeSubscription == null)
            storeSubscription = new StoreSubscription();

        storeSubscription.sku = sku;
        storeSubscription.purchaseTime = purchaseTime;

        return storeSubscription;

    }

}
