/*
 * Builds a gray horizontal row for one banner adapter class. It has a checkbox that switches a
 * forced-failure flag for that class in a shared data source, a LOAD button, and a label showing
 * the network's alias with "enabled" or "disabled". The button starts a load through a
 * `BannerAdNetworkController`. That controller hides and shows the button while loading and passes
 * each loaded banner view on to this view's delegate. `destroy` must be called to invalidate the
 * controller's adapter.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

public class BannerAdNetworkControlView extends LinearLayout {
	private static final String TAG = BannerAdNetworkControlView.class.getCanonicalName();
	
	public interface BannerAdNetworkControlViewDelegate {
		public void useBannerView(View bannerView);
	}
	
	/**
	 * Row height is 20 dp and button width is 50 dp, converted to pixels once when the class
	 * loads.
	 */
	private static final int SIZE = Utils.pixelsFromDp(20);
    private static final int WIDTH = Utils.pixelsFromDp(50);
	
	Context context;
	Class<? extends CustomEventBanner> customEventBannerSubclass;
	private BannerAdNetworkControlViewDelegate delegate;
	
	public BannerAdNetworkControlView(Context context, Class<? extends CustomEventBanner> customEventBannerSubclass, BannerAdNetworkControlViewDelegate delegate) {
		super(context);
		
		this.context = context;
		this.customEventBannerSubclass = customEventBannerSubclass;
		this.delegate = delegate;
		
		setBackgroundColor(Color.GRAY);
		
		// The order matters. `setupController` needs `button` to exist, and the button's click
		// handler needs the controller, which exists before any click can happen.
		addCheckBox();
		addButton();
		addNetworkNameTextView();

		setupController();
	}
	
	CheckBox checkBox;
	private void addCheckBox() {
		checkBox = new CheckBox(context);
		// Checked means the network is not forced to fail. `setChecked` runs before the listener
		// is attached, so it doesn't call the label update before the label exists.
		checkBox.setChecked(!(SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventBannerSubclass)));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking sets the flag to fail for this class, and the label is then rebuilt
				// from the stored flag.
				SwitchBannerLoadingFailureDataSource.getSharedInstance().setShouldFailForNetwork(customEventBannerSubclass, !isChecked);
				
				setNetworkNameTextViewText();
			}
		});
		LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, SIZE);
		addView(checkBox, checkBoxLayoutParams);
	}
	
	TextView button;
	private void addButton() {
		button = new TextView(context);
		button.setText("LOAD");
		button.setBackgroundResource(R.drawable.harness_item_background_states);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bannerAdNetworkController.load();
			}
		});
		LayoutParams buttonLayoutParams = new LayoutParams(WIDTH, SIZE);
		addView(button, buttonLayoutParams);
	}
	
	TextView networkNameTextView;
	private void addNetworkNameTextView() {
		networkNameTextView = new TextView(context);
		setNetworkNameTextViewText();
		// With zero width and weight 1, the label takes whatever width is left after the checkbox
		// and the fixed 50 dp button.
		LayoutParams networkNameTextViewLayoutParams = new LayoutParams(0, SIZE, 1.0f);
		addView(networkNameTextView, networkNameTextViewLayoutParams);
	}
	/**
	 * Example: a network whose flag is set to fail shows as "<alias> disabled", where the alias
	 * comes from `AdNetworkClassNameAlias.aliasForBannerClass`.
	 */
	private void setNetworkNameTextViewText() {
		networkNameTextView.setText(
				AdNetworkClassNameAlias.aliasForBannerClass(customEventBannerSubclass) + 
			    (SwitchBannerLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventBannerSubclass) ? " disabled" : " enabled"));
	}
    
	BannerAdNetworkController bannerAdNetworkController;
	/**
	 * The delegate passes loaded views straight to this view's own delegate and switches the LOAD
	 * button's visibility. It calls `showLoadButton` once so the button starts out visible.
	 */
	private void setupController() {
		BannerAdNetworkController.BannerAdNetworkControllerDelegate bannerAdNetworkControllerDelegate = new BannerAdNetworkController.BannerAdNetworkControllerDelegate() {
			@Override
			public void useBannerView(View bannerView) {
				delegate.useBannerView(bannerView);
			}
			
			@Override
			public void hideLoadButton() {
				button.setVisibility(TextView.INVISIBLE);
			}

			@Override
			public void showLoadButton() {
				button.setVisibility(TextView.VISIBLE);
			}
		};
		
		bannerAdNetworkController = new BannerAdNetworkController(context, customEventBannerSubclass, bannerAdNetworkControllerDelegate);
		
		bannerAdNetworkControllerDelegate.showLoadButton();
	}
	
	public void destroy() {
		bannerAdNetworkController.destroy();
	}
}
