/*
 * Activity that puts the shared banner into its frame layout, sized like a placeholder view from
 * its layout, and offers a button that asks the client to load another banner.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renvifen.core.R;

public class CyderoBannerAdActivity extends Activity {

	Button nextAdButton;
	FrameLayout bannerAdFrameLayout;
	View bannerPlaceholder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mopub_banner_ad_activity);

		bannerAdFrameLayout = (FrameLayout) findViewById(R.id.moPubBannerAdFrameLayout);
		nextAdButton = (Button) findViewById(R.id.nextAdButton);
		bannerPlaceholder = findViewById(R.id.moPubBannerPlaceholder);

		setupBannerAd();
		setOnClickListeners();
	}

	private void setOnClickListeners() {
		nextAdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through the static client, which does nothing when ads are disabled.
				CyderoClient.loadBannerAd();
			}
		});
	}

	private void setupBannerAd() {
		// The container takes the placeholder's layout params, so the placeholder's size in the
		// layout decides the banner's size.
		ViewGroup.LayoutParams layoutParams = bannerPlaceholder.getLayoutParams();
		CyderoClient.placeBanner(this, bannerAdFrameLayout, layoutParams);
	}

}
