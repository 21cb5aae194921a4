/*
 * Abstract fragment base that sends activity starts, spinner calls, analytics logging and
 * action-bar titles through the host activity when one is attached, and falls back to the
 * application context otherwise. Subclasses must supply onCreateView and onNewIntent. The other
 * hooks default to doing nothing or returning false. getCheckedActivity is the one gate that turns
 * a missing or foreign host into a FragmentException.
 */
package com.renvifen.core.modules.shared;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;

import timber.log.Timber;

abstract public class BaseFragment extends Fragment {
    /**
     * Null until onViewCreated runs, so code in onCreate or onCreateView cannot read it.
     */
    protected Preferences prefs;
    private static final String TAG = BaseFragment.class.getCanonicalName();
	protected Intent launchIntent;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prefs = Preferences.getInstance();
	}

	@Override
	public void startActivity(Intent intent) {
		// Uses the host activity when there is one, so the new screen joins its task; super is
		// used only when detached.
		if(getActivity() != null){
			getActivity().startActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}

	public void startActivity(Intent intent, boolean useFragmentActivity) {
		if (getActivity() != null) {
			getActivity().startActivity(intent);
		} else {
			// Android requires NEW_TASK when starting from the application context; setFlags also
			// replaces any flags the caller already set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Application.getContext().startActivity(intent);
		}
	}

	public BaseActivity getCheckedActivity() throws FragmentException {
		FragmentActivity activity = getActivity();
		// Rejects both a detached fragment and a host that is not a BaseActivity, so callers can
		// use the result without checking its type.
		if (activity == null || !(activity instanceof BaseActivity)) {
			throw new FragmentException();
		}
		return (BaseActivity) activity;
	}

	/**
	 * These spinner helpers silently do nothing while the fragment is detached.
	 */
	protected void showSpinner()                        { if (getActivity() != null) SpinnerHelper.showSpinner(getActivity()); }
    protected void showSpinner(String message)          { if (getActivity() != null) SpinnerHelper.showSpinner(getActivity(), message); }
    protected void showSpinner(int resId)               { showSpinner(Application.getContext().getString(resId)); }
    public static void hideSpinner()                      { SpinnerHelper.hideSpinner(); }

	protected void log(AnalyticsEvent event) {
		Application.getAnalytics().log(event);
	}

	protected void log(AnalyticsEvent event, Params params) {
		Application.getAnalytics().log(event, params);
	}

	public void showTitle(boolean showTitle, int titleId) {
		try {
			ActionBar actionbar = getCheckedActivity().getActionBar();
			if (actionbar != null) {
				if (showTitle) {
					actionbar.setTitle(titleId);
				}
				// Runs even when showTitle is false, so an earlier title stays in place but is
				// hidden.
				actionbar.setDisplayShowTitleEnabled(showTitle);
			}
		} catch (FragmentException e) {
			// A failure is only logged, and the action bar is left unchanged.
			Timber.e(e, "ERROR");
		}
	}

	public String gimmeString(int resId) {
		return Application.getContext().getString(resId);
	}

	abstract public void onNewIntent(Intent newIntent);

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    public void onAction(String action, Bundle bundle) {}

    public boolean onBackPressed() {
        return false;
    }

	public void onWindowFocusChanged(boolean hasFocus) {}

    abstract public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public static class FragmentException extends Exception {}
}
