/*
 * Hosts the shared banner in its own screen: it inflates its layout, passes the banner frame and
 * the placeholder view's layout params to MoPubClient.placeBanner, and lets a button request
 * another banner load.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renvifen.core.R;

public class MoPubBannerAdActivity extends Activity {

    /**
     * View References
     */
    FrameLayout moPubBannerAdFrameLayout;
    Button nextAdButton;
    View moPubBannerPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mopub_banner_ad_activity);

        moPubBannerAdFrameLayout = (FrameLayout) findViewById(R.id.moPubBannerAdFrameLayout);
        nextAdButton = (Button) findViewById(R.id.nextAdButton);
        // The placeholder is used only for its layout params, which size the banner container when
        // it is added.
        moPubBannerPlaceholder = findViewById(R.id.moPubBannerPlaceholder);

        setupBannerAd();
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        nextAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new banner load; the result appears in the container already
                // placed.
                MoPubClient.loadBannerAd();
            }
        });
    }

    private void setupBannerAd() {
        ViewGroup.LayoutParams layoutParams = moPubBannerPlaceholder.getLayoutParams();
        MoPubClient.placeBanner(this, moPubBannerAdFrameLayout, layoutParams);
    }
}
