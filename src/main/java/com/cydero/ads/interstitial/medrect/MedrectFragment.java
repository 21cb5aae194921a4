/*
 * Shows an already created ad view inside a dialog fragment that has a continue button and an
 * optional remove-ads button. The Builder checks the settings and fills the fields through init,
 * and show adds the fragment with a state-loss-tolerant transaction. When the view is created, the
 * ad view is moved into the container, the buttons are set up from the timeout and auto-dismiss
 * settings, and the listener gets onShown. Any dismissal, including the one forced in onStop,
 * reaches the listener as onDismissed.
 */
package com.cydero.ads.interstitial.medrect;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cydero.ads.R;
import com.cydero.ads.utils.resources.JarableResources;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MedrectFragment extends DialogFragment {

	private static final String TAG = MedrectFragment.class.getCanonicalName();
	private View adView;
	private boolean autoDismiss;
	private boolean removeAdsEnabled;
	private int timeoutMillis;
	private int layoutResId;
	@Nullable
	private MedrectFragmentListener listener;

	// Views
	FrameLayout medRectContainer;
	Button continueButton;
	Button removeAdsButton;

	/**
	 * Settings live in plain fields rather than fragment arguments, so they exist only on
	 * instances that came from the Builder.
	 */
	private MedrectFragment init(View adView, boolean autoDismiss, boolean removeAdsEnabled, int timeout, int layoutResId, @Nullable MedrectFragmentListener listener) {
		this.adView = adView;
		this.autoDismiss = autoDismiss;
		this.removeAdsEnabled = removeAdsEnabled;
		this.timeoutMillis = timeout;
		this.layoutResId = layoutResId;
		this.listener = listener;

		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		JarableResources resources = new JarableResources(activity);
		setStyle(DialogFragment.STYLE_NORMAL, resources.getStyleResId("Theme_Fragment_Medrect"));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		JarableResources resources = new JarableResources(activity);
		// A layout id of 0 falls back to the layout looked up by name; the Builder's default is
		// the generated fragment_medrect id, so the fallback applies only after withLayout(0).
		int layout = layoutResId != 0 ? layoutResId : resources.getLayoutResId("fragment_medrect");
		return inflater.inflate(layout, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// An instance that was never given an ad view, such as one the framework recreates after
		// restoring state, dismisses itself at once.
		if (adView == null) { // can't display anything
			dismissAllowingStateLoss();
			return;
		}

		super.onViewCreated(view, savedInstanceState);
		setCancelable(false); // we will take care of dismissing later

		Activity activity = getActivity();
		JarableResources resources = new JarableResources(activity);

		medRectContainer = (FrameLayout) view.findViewById(resources.getIdResId("medrect_container"));
		continueButton = (Button) view.findViewById(resources.getIdResId("continue_button"));
		removeAdsButton = (Button) view.findViewById(resources.getIdResId("remove_ads_button"));

		// A view can have only one parent, and ViewGroup.addView throws if the view is still
		// attached elsewhere, so it is detached first.
		ViewParent currentParent = adView.getParent();
		if (currentParent != null && currentParent instanceof ViewGroup) {
			((ViewGroup) currentParent).removeView(adView);
		}
		medRectContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (removeAdsEnabled) {
			removeAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onRemoveAdsClicked();
					}
				}
			});
		} else {
			removeAdsButton.setVisibility(View.GONE);
		}

		// With a positive timeout, the dialog either hides the continue button and closes by
		// itself, or keeps continue disabled and back-press ignored until the delay runs out. For
		// example, 5000 with autoDismiss false leaves the button disabled for five seconds. With
		// no positive timeout, continue works at once but the dialog stays non-cancelable.
		if (timeoutMillis > 0) {
			if (autoDismiss) {
				continueButton.setVisibility(View.GONE);
			} else {
				continueButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				continueButton.setEnabled(false);
			}
			// The delayed task runs on the view's handler thread after timeoutMillis.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (autoDismiss) {
						dismiss();
					} else {
						setCancelable(true);
						continueButton.setEnabled(true);
					}
				}
			}, timeoutMillis);
		} else {
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}
		if (listener != null) {
			listener.onShown();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}

	/**
	 * Committing with commitAllowingStateLoss lets the dialog be added even after the activity has
	 * saved its state, when a plain commit would throw.
	 */
	@Override
	public void show(@NotNull FragmentManager manager, String tag) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}

	public void show(Activity activity) {
		if (adView != null) {
			show(activity.getFragmentManager(), TAG);
		}
	}

	@Override
	public void onStop() {
		dismissAllowingStateLoss();
		super.onStop();
	}

	public static class Builder {
		private View adView;
		private boolean autoDismiss = false;
		private boolean removeAdsEnabled = false;
		private int timeoutMillis = 0;
		private int layoutResId = R.layout.fragment_medrect;
		private MedrectFragmentListener listener;

		public Builder() { }

		public Builder withAdView(View view) {
			adView = view;
			return this;
		}

		public Builder withAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
			return this;
		}

		public Builder withRemoveAdsEnabled(boolean removeAdsEnabled) {
			this.removeAdsEnabled = removeAdsEnabled;
			return this;
		}

		public Builder withTimeout(int timeoutMillis) {
			this.timeoutMillis = timeoutMillis;
			return this;
		}

		public Builder withLayout(int layoutResId) {
			this.layoutResId = layoutResId;
			return this;
		}

		public Builder withListener(MedrectFragmentListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Rejects a missing ad view and auto-dismiss with a zero timeout. A negative timeout
		 * passes the check, and the fragment then treats it like no timeout, showing an enabled
		 * continue button.
		 */
		public MedrectFragment build() {
			if (adView == null) {
				throw new IllegalArgumentException("Cannot build a medrect fragment without an ad view");
			}
			if (timeoutMillis == 0 && autoDismiss) {
				throw new IllegalArgumentException("Ad cannot autodismiss with a zero timeout");
			}
			return new MedrectFragment().init(adView, autoDismiss, removeAdsEnabled, timeoutMillis, layoutResId, listener);
		}

		public void show(Activity activity) {
			build().show(activity);
		}
	}
}
