package it.talvibex.flipplus.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import it.talvibex.flipplus.FlipPlusApp;
import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.data.events.ShowHomeMessage;
import it.talvibex.flipplus.data.events.ShowLibraryFragment;
import it.talvibex.flipplus.data.events.ShowProductPdf;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SplashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SplashFragment extends Fragment {

    private Timer splashScreenTimer;

    public SplashFragment() {
        // Required empty public constructor
    }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Tablets keep free rotation.
        if (!FlipPlusApp.isTablet)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.activity_splashscreen, container, false);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After 3000 ms the next screen is chosen. The last read PDF opens if openLastRead is set
        // and a path is stored. Otherwise the library opens when any download has completed, and
        // home opens when none has. The Timer runs this on its own background thread, so the count
        // query runs there and events are posted from it. A splash whose view is destroyed first, as
        // on recreation, cancels its timer.
        splashScreenTimer = new Timer();
        splashScreenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (StateData.INSTANCE.bool(R.bool.openLastRead) && StateData.INSTANCE.hasPdfPath()){
                    EventBus.getDefault().post(new ShowProductPdf(null));
                }
                else {
                    Where<Product> countSelect = new Select(Method.count())
                            .from(Product.class)
                            .where(Product_Table.isDownloadCompleted.eq(true));
                    if(countSelect.count() > 0)
                        EventBus.getDefault().post(new ShowLibraryFragment());
                    else
                        EventBus.getDefault().post(new ShowHomeMessage());
                }
            }
        }, Constants.SPLASH_SCREEN_TIME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (splashScreenTimer != null) {
            splashScreenTimer.cancel();
        }
    }



}
