/*
 * Holds a subscription read from a JSON reply and tells whether it covers a Product by brand code
 * and publication date.
 */
package it.talvibex.flipplus.models;

import android.util.Log;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends BaseModel implements Serializable {

    public static final SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

    public long id;
    public String uid;
    public String publication;
    public String startDate;
    public String endDate;
    public String brandName;

    /**
     * Reads keys from the nested subscription object; a missing key or wrong type stops parsing,
     * and the partly filled object is still returned with the remaining fields null.
     */
    public static Subscription fromJson(JSONObject jsonObject) {

        Subscription subscription = new Subscription();

        try {

            JSONObject sub = jsonObject.getJSONObject("subscription");

            subscription.uid = sub.getString("uid");
            subscription.publication = sub.getString("code");
            subscription.startDate = sub.getString("startDate");
            subscription.endDate = sub.getString("endDate");
            subscription.brandName = sub.getString("brandName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subscription;

    }

    /**
     * A product is unlocked when its yyyy-MM-dd date, taken as local midnight, lies between
     * startDate and endDate inclusive and its brandCode equals publication ignoring case; any
     * parse failure or null date yields false.
     */
    public boolean unlocks(Product product) {
        boolean unlocks = false;
        if (product != null && product.brandCode != null && product.brandCode.length() != 0) {

            try {
                long start = sdfFull.parse(startDate).getTime();
                long end = sdfFull.parse(endDate).getTime();
                long productPublicationDate = sdfShort.parse(product.date).getTime();

                Log.e("T", "Product publication date: " + productPublicationDate);

                // A product dated on the start day is excluded when startDate has a time after
                // midnight, because its date parses to midnight of that day.
                if (!(productPublicationDate < start || productPublicationDate > end))
                    unlocks = product.brandCode.equalsIgnoreCase(publication);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return unlocks;
    }

}
