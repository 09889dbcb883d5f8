// Stand-in for the ad banner: serves no ads, shows a plain grey box, and reports each loadAd as
// loaded, afterwards on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No-op, as are pause and destroy; the real banner pauses, resumes and frees its ad.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
