/*
 * Hides and shows the system bars by calling View.setSystemUiVisibility on the anchor view, using
 * flag sets the constructor derives from the inherited mFlags. hide and show only request a
 * change. The listener installed by setup reacts to the visibility the system reports: it toggles
 * the window's fullscreen flag, posts toolbar show or hide messages on EventBus and notifies the
 * inherited visibility listener. setup has to run first, or none of those reactions happen and
 * mVisible never changes.
 */
package it.talvibex.flipplus.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import it.talvibex.flipplus.data.events.ToolbarMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * An implementation of {@link SystemUiHider} for Android 3.0 (Honeycomb) and
 * above.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
    /**
     * The flags to pass to {@link View#setSystemUiVisibility(int)} when showing.
     */
    private int mShowFlags = 0;

    /**
     * The flags to pass to {@link View#setSystemUiVisibility(int)} when hiding.
     */
    private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The flags to check against in the
     * {@link View.OnSystemUiVisibilityChangeListener} .
     */
    private int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The current visibility state of the system UI.
     */
    private boolean mVisible = true;

    /**
     * The activity's {@link View.OnSystemUiVisibilityChangeListener} that
     * updates the toolbar and window flags based on the current flags.
     */
    private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int vis) {
                    Log.e("T", "Changed...");

                    // Any test bit present in the reported flags counts as hidden. So low-profile
                    // alone, or a hidden navigation bar when navigation hiding was requested,
                    // takes this branch.
                    if ((mTestFlags & vis) != 0) {
                        EventBus.getDefault().post(ToolbarMessage.hideTop());
                        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mOnVisibilityChangeListener.onVisibilityChange(false);
                        mVisible = false;
                    } else {
                        // Re-applies the show flags so the layout flags stay in force after the
                        // system brings the bars back.
                        mAnchorView.setSystemUiVisibility(mShowFlags);

                        EventBus.getDefault().post(ToolbarMessage.showTop());
                        mActivity.getWindow().setFlags(0,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        mOnVisibilityChangeListener.onVisibilityChange(true);
                        mVisible = true;
                    }
                }
            };

    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        // fullscreen requested
        if ((mFlags & 0x2) != 0) {
            // The layout flags go into both sets, so content is laid out the same whether the bars
            // are shown or hidden; only the hide set adds the flags that actually remove the bars.
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                mHideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }

        // fullscreen or hidden navigation requested
        if ((mFlags & 0x6) != 0) {
            // The mask 0x6 includes 0x2, so a fullscreen request also gets the navigation flags.
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                mHideFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // Makes a hidden navigation bar count as hidden in the listener.
            mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
    }

    @Override
    public void hide() {
        // The resulting visibility is learned only through the listener, which updates mVisible.
        mAnchorView.setSystemUiVisibility(mHideFlags);
    }

    @Override
    public void show() {
        Log.e("T", "Shwoing...");
        mAnchorView.setSystemUiVisibility(mShowFlags);
    }

    @Override
    public boolean isVisible() {
        // Reflects the last change reported to the listener, not the last hide or show call.
        return mVisible;
    }
}
