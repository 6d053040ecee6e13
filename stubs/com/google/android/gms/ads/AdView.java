// Stand-in for the ad service's banner view: it fetches and shows no ad. The layout's background
// is the placeholder, and a paused banner is disabled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
        // The real banner's pause leaves it enabled.
        setEnabled(false);
    }

    public void resume() {
        setEnabled(true);
    }
}
