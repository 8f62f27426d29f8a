// Stand-in for the ad SDK's AdView, which no reachable registry serves: a plain, empty view that
// the layout inflates where the banner goes. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @brief Takes the request; the stand-in has no ad service to send it to.
     * @param request The ad request
     */
    public void loadAd(AdRequest request)
    {
    }
}
