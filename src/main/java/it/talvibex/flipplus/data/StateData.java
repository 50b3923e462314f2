/*
 * Singleton for UI and reading state. currentPage lives in memory, while the open PDF path and
 * page number persist in SharedPreferences. init must run first, since every getter and setter
 * uses the preferences or context it stores.
 */
package it.talvibex.flipplus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import it.talvibex.flipplus.R;

public enum StateData {
    INSTANCE;

    private SharedPreferences preferences;
    private Context mContext;

    /** Currently active page. */
    public int currentPage;

    public StateData init(Context context) {
        mContext = context;
        // The preferences name is the class string, "class
        // it.talvibex.flipplus.data.StateData". Renaming or moving the enum loses stored
        // values.
        preferences = context.getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        return this;
    }

    public boolean useBrandFilter() {
        return bool(R.bool.useBrandFilter);
    }

    /**
     * Reads a boolean resource, so the value is fixed by the app's resources rather than by stored
     * state.
     */
    public boolean bool(int boolId) {
        return mContext.getResources().getBoolean(boolId);
    }


    public String getCurrentPdfPath() {
        return preferences.getString("settings_currentpdfpath", "");
    }

    /**
     * Case-insensitive match; with no stored path, the default "" matches only an empty argument.
     */
    public boolean currentPdfPathEquals(String otherPath) {
        return (getCurrentPdfPath() != null && getCurrentPdfPath().equalsIgnoreCase(otherPath));
    }

    public void setCurrentPdfPath(String pdfPath) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("settings_currentpdfpath", pdfPath);
        // commit writes synchronously, so the new value is saved by the time this returns.
        ed.commit();
    }

    public void setCurrentPdfPageNumber(int pageno) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("settings_currentpdfpagenumber", pageno);
        ed.commit();
    }

    public int getCurrentPdfPageNumber() {
        return preferences.getInt("settings_currentpdfpagenumber", 0);
    }

    public boolean hasPdfPath() {
        return !TextUtils.isEmpty(getCurrentPdfPath());
    }
}
