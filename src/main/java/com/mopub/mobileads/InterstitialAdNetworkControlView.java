/*
 * Builds a gray horizontal row for one interstitial adapter class. It has a checkbox that switches
 * a forced-failure flag for that class in a shared data source, a single button, and a label
 * showing the alias with "enabled" or "disabled". Every button press calls the controller's
 * `cycle`. The controller drives the button through its delegate: hidden, labelled LOAD, or
 * labelled SHOW.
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

public class InterstitialAdNetworkControlView extends LinearLayout {
	private static final String TAG = InterstitialAdNetworkControlView.class.getCanonicalName();
	
	private static final int SIZE = Utils.pixelsFromDp(20);
    private static final int WIDTH = Utils.pixelsFromDp(50);
	
	Context context;
	Class<? extends CustomEventInterstitial> customEventInterstitialSubclass;
	
	public InterstitialAdNetworkControlView(Context context, Class<? extends CustomEventInterstitial> customEventInterstitialSubclass) {
		super(context);
		
		this.context = context;
		this.customEventInterstitialSubclass = customEventInterstitialSubclass;
		
		setBackgroundColor(Color.GRAY);
		
		// `setupController` runs last because its delegate changes `button`, and the button's
		// click handler uses the controller it creates.
		addCheckBox();
		addButton();
		addNetworkNameTextView();

		setupController();
	}
	
	CheckBox checkBox;
	private void addCheckBox() {
		checkBox = new CheckBox(context);
		// Checked means the network is not forced to fail. The listener is attached after
		// `setChecked`, so the label is first set by `addNetworkNameTextView` rather than by the
		// listener.
		checkBox.setChecked(!(SwitchInterstitialLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventInterstitialSubclass)));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SwitchInterstitialLoadingFailureDataSource.getSharedInstance().setShouldFailForNetwork(customEventInterstitialSubclass, !isChecked);
				
				setNetworkNameTextViewText();
			}
		});
		LayoutParams checkBoxLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, SIZE);
		addView(checkBox, checkBoxLayoutParams);
	}
	
	TextView button;
	/**
	 * The button is created without text. It gets "LOAD" only when `setupController` calls
	 * `setToLoad`.
	 */
	private void addButton() {
		button = new TextView(context);
		button.setBackgroundResource(R.drawable.harness_item_background_states);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				interstitialAdNetworkController.cycle();
			}
		});
		LayoutParams buttonLayoutParams = new LayoutParams(WIDTH, SIZE);
		addView(button, buttonLayoutParams);
	}
	
	TextView networkNameTextView;
	private void addNetworkNameTextView() {
		networkNameTextView = new TextView(context);
		setNetworkNameTextViewText();
		LayoutParams networkNameTextViewLayoutParams = new LayoutParams(0, SIZE, 1.0f);
		addView(networkNameTextView, networkNameTextViewLayoutParams);
	}
	/**
	 * Example: while the shared flag says this class should fail, the label reads "<alias>
	 * disabled". Toggling the checkbox rebuilds it from the stored flag.
	 */
	private void setNetworkNameTextViewText() {
		networkNameTextView.setText(
				AdNetworkClassNameAlias.aliasForInterstitialClass(customEventInterstitialSubclass) + 
			    (SwitchInterstitialLoadingFailureDataSource.getSharedInstance().networkWithNetworkClassShouldFail(customEventInterstitialSubclass) ? " disabled" : " enabled"));
	}
    
	InterstitialAdNetworkController interstitialAdNetworkController;
	/**
	 * The delegate only changes the button's visibility and text. Calling `setToLoad` at the end
	 * gives the button its first visible state, LOAD.
	 */
	private void setupController() {
		InterstitialAdNetworkController.InterstitialAdNetworkControllerDelegate interstitialAdNetworkControllerDelegate = new InterstitialAdNetworkController.InterstitialAdNetworkControllerDelegate() {
			@Override
			public void hideButton() {
				button.setVisibility(TextView.INVISIBLE);
			}

			@Override
			public void setToLoad() {
				button.setVisibility(TextView.VISIBLE);
				button.setText("LOAD");
			}

			@Override
			public void setToShow() {
				button.setVisibility(TextView.VISIBLE);
				button.setText("SHOW");
			}
		};
		
		interstitialAdNetworkController = new InterstitialAdNetworkController(context, customEventInterstitialSubclass, interstitialAdNetworkControllerDelegate);
		
		interstitialAdNetworkControllerDelegate.setToLoad();
	}
	
	/**
	 * Passes teardown to the controller. The row's own views are left untouched.
	 */
	public void destroy() {
		interstitialAdNetworkController.destroy();
	}
}
