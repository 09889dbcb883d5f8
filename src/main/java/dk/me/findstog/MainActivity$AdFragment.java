package dk.me.findstog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public class MainActivity$AdFragment extends Fragment {

    private AdView adView;

    /**
     * Inflates fragment_ad without attaching it to container.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ad, container, false);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        // adView stays null if adViewMain is not found. The methods below check for that.
        adView = (AdView) i().findViewById(R.id.adViewMain);
    }

    @Override
    public void k() {
        super.k();
        // The ad is resumed after super.k() but paused and destroyed before the corresponding
        // super call.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void l() {
        if (adView != null)
            adView.pause();
        super.l();
    }

    @Override
    public void o() {
        if (adView != null)
            adView.destroy();

        super.o();
    }
}
