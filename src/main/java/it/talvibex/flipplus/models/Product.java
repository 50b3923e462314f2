/*
 * Persisted, Serializable product record holding price, URIs, a date string and copied brand
 * fields, plus flags for unlock by subscription, unlock by purchase and finished download.
 * Download eligibility combines a zero price with the two unlock flags. Remote data is merged only
 * on a matching id and then saved, and dates are compared through Subscription's shared short
 * format.
 */
package it.talvibex.flipplus.models;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class Product extends BaseModel implements Serializable {

    public boolean isUnlockedBecauseOfSubscription;

    public boolean isUnlockedBecauseBought;

    public boolean isDownloadCompleted;

    public boolean isDownloadCompleted(Context context) {

        return isDownloadCompleted;

    }

    public boolean isFree() {

        return price == 0;

    }

    public float getPrice() {
        return price;
    }

    public long id;


    public boolean isOfLanguage(String language) {
        // False when brandLanguage is null; otherwise the match ignores case.
        return brandLanguage!=null && brandLanguage.equalsIgnoreCase(language);
    }

    public String getSkuName() {
        return name;
    }

    public boolean canBeDownloaded() {

        // Zero price is an exact float comparison; either unlock flag alone also allows download.
        return price == 0 || isUnlockedBecauseOfSubscription || isUnlockedBecauseBought;

    }

    public boolean refreshStateWithSubscription(Subscription subscription) {

        // With a null subscription or publication the flag is left unchanged and false is
        // returned; otherwise the flag takes the value of Subscription.unlocks and is returned.
        if (subscription != null)
            if (subscription.publication != null) {
                isUnlockedBecauseOfSubscription = subscription.unlocks(this);
                return isUnlockedBecauseOfSubscription;
            }

        return false;

    }

    public String name;

    public String number;

    public String coverUri;

    public String pdfUri;

    public String previewUri;

    public String date;

    public long brandId;

    public String brandCode;

    public String brandName;

    public String brandBannerPortrait;
    public String brandBannerLandscape;
    public String brandLanguage;

    public float price;

    public String appId;

    public long _id;

    /* Methods */
    public void updateWithRemoteProduct(Product remoteProduct) {

        // On a matching id, copies price, number, appId, date, URIs and brand fields but not name,
        // brandName, _id or the three state flags, then persists through save().
        if(this.id!=remoteProduct.id)
            return;

        this.price = remoteProduct.price;
        this.number = remoteProduct.number;
        this.appId = remoteProduct.appId;
        this.date = remoteProduct.date;
        this.pdfUri = remoteProduct.pdfUri;
        this.coverUri = remoteProduct.coverUri;
        this.previewUri = remoteProduct.previewUri;

        this.brandId = remoteProduct.brandId;
        this.brandCode = remoteProduct.brandCode;
        this.brandBannerLandscape = remoteProduct.brandBannerLandscape;
        this.brandBannerPortrait = remoteProduct.brandBannerPortrait;
        this.brandLanguage = remoteProduct.brandLanguage;

        save();

    }

    /**
     * Returns 1 when this date is later than the other, -1 when earlier, 0 when equal. A null
     * argument or argument date gives 1, a null own date gives -1, and a parse failure gives 0.
     */
    public int compareDateTo(Product product) {

        if (product == null || product.date == null)
            return 1;
        if (date == null)
            return -1;

        try {
            long s1 = Subscription.sdfShort.parse(product.date).getTime();
            long s2 = Subscription.sdfShort.parse(date).getTime();
            return s2 > s1 ? 1 : (s2 == s1 ? 0 : -1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

}
