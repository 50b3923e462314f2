/*
 * Sets up process-wide state when the application starts. It reads a boolean resource into the
 * static isTablet flag, then initialises the DBFlow database, the Constants and StateData
 * singletons, and Joda-Time.
 */
package it.talvibex.flipplus;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.data.StateData;

import net.danlew.android.joda.JodaTimeAndroid;

public class FlipPlusApp extends Application {
    public static boolean isTablet = false;

    @Override
    public void onCreate() {
        super.onCreate();

        isTablet = getResources().getBoolean(R.bool.isTablet);

        FlowManager.init(new FlowConfig.Builder(this).build());

        Constants.INSTANCE.init(this);
        StateData.INSTANCE.init(this);
        JodaTimeAndroid.init(this);
    }


}
