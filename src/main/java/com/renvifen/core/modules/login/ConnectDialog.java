/*
 * A frameless dialog offers to link Facebook or register an email, showing one of several hook
 * texts chosen at random unless Settings overrides it. The static shouldBeShown decides when to
 * prompt, and newInstance picks the text and counts a show before onCreateView wires the buttons.
 * Successful connects from either the Facebook or the email path, and closes from "no thanks" or a
 * cancel, all pass through analyticsProxyListener. That listener logs the conversion and forwards
 * the call to the listener given to setListener, which defaults to a no-op.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.WebViewDialog;

import java.util.HashMap;
import java.util.Random;

public class ConnectDialog extends DialogFragment {
    private static final String TAG = ConnectDialog.class.getCanonicalName();
	
	private static final String SHOW_EVENT = "connect_guest_show";
	private static final String REQUEST_EVENT = "connect_guest_request";
	private static final String GUEST_EVENT = "connect_guest";
	
	protected final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewDialog dialog = WebViewDialog.newInstance(Config.TERMS_AND_CONDITIONS_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "terms_view");
        }
    };
    
    protected final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewDialog dialog = WebViewDialog.newInstance(Config.PRIVACY_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "privacy_view");
        }
    };
	
	/**
	 * Each call records a request, so it must be called once per real prompt opportunity. The
	 * count trigger fires only on the 3rd, 6th and 9th request, so the 12th and later requests
	 * pass only through the interval check. When that interval check passes it also logs
	 * GUEST_EVENT.
	 */
	public static boolean shouldBeShown() {
		boolean result = false;
		LimitedEvent.State state = LimitedEvent.occur(REQUEST_EVENT);
		boolean countTrigger = state.getCount() == 3
				|| state.getCount() == 6
				|| state.getCount() == 9;
		boolean byTime = LimitedEvent.sinceInterval(GUEST_EVENT, 7);
		if (byTime) {
			LimitedEvent.occur(GUEST_EVENT);
		}
		result = countTrigger || byTime;
		return result;
	}

	/**
	 * Maps an analytics variant name to its hook text. The key goes out as the "variant" param and
	 * the value is shown in loginHook.
	 */
	private static final HashMap<String, String> textVariants = new HashMap<String, String>();
	static {
		textVariants.put("find_your_friends", "Link your Facebook account to find other friends that are playing!");
		textVariants.put("find_each_other", "Link your Facebook account so you and your friends can find each other!");
		textVariants.put("single_account", "Register now to use a single account across all With Buddies\u2122 games!");
	}

	private String variant;
	private String variantText;
    private View background;
    private View scrollView;
    private View noThanksButton;
    private ImageButton playNowButton;
    private ImageButton facebookButton;
    private ImageButton emailButton;
    private LinearLayout emailLayout;
    private TextView emailInput;
    private LimitedEvent.State eventState;
    private TextView privacyPolicy;
    private TextView termsAndConditions;
    private Activity activity;
    private ConnectContext connectContext = ConnectContext.UNKNOWN;
    
    /**
     * Wraps the caller's listener so conversion is logged once for every connect path. It reads
     * the listener field at call time, so a setListener call made after creation still takes
     * effect. The "Method" value comes from the Facebook auth state, not from which button was
     * used.
     */
    private ConnectDialogListener analyticsProxyListener = new ConnectDialogListener() {
		
		@Override
		public void onConnect(ConnectDialog dialog) {
			boolean isFacebook = FacebookHelper.getInstance().isAuthenticated();
			Application.getAnalytics().log(
					Analytics.CYDERO_convert_guest,
					new Params()
						.put("Prompt", connectContext.toString())
						.put("Method", isFacebook ? "facebook" : "email")
			);
			listener.onConnect(dialog);
		}
		
		@Override
		public void onClose(ConnectDialog dialog) {
			listener.onClose(dialog);
		}
	};
	
	/**
	 * The no-op default lets the proxy forward without a null check when setListener is never
	 * called.
	 */
	private ConnectDialogListener listener = new ConnectDialogListener() {
		
		@Override
		public void onConnect(ConnectDialog dialog) {
			// Set no-op default listener
		}

		@Override
		public void onClose(ConnectDialog dialog) {
			// Set no-op default listener
		}
	};
    
	public void setConnectContext(ConnectContext connectContext) {
		this.connectContext = connectContext;
	}
	
	private FacebookHelper facebookHelper;
	public void setFacebookHelper(FacebookHelper facebookHelper) {
		this.facebookHelper = facebookHelper;
	}
	
	/**
	 * Dialogs must come from here. A constructor call alone leaves variant, variantText and
	 * eventState null.
	 */
	public static ConnectDialog newInstance() {
		ConnectDialog dialog = new ConnectDialog();
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		
		// A random index into the keys of the three variants. HashMap key order does not matter,
		// because the pick is random anyway.
		int variantId = new Random().nextInt(textVariants.size());
		// The empty array only fixes the element type for toArray.
		String[] typeArray = {};
		dialog.variant = textVariants.keySet().toArray(typeArray)[variantId];
		dialog.variantText = textVariants.get(dialog.variant);
		// Values from Settings replace the random pick when they are configured. Otherwise the
		// random pick stays as the default.
		dialog.variant = Settings.getString("guest_connect_variant_name", dialog.variant);
		dialog.variantText = Settings.getString("guest_connect_variant_text", dialog.variantText);
		// The show is counted when the dialog is built, not when it becomes visible. This count is
		// attached to every later analytics event.
		dialog.eventState = LimitedEvent.occur(SHOW_EVENT);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_game_menu_guest_mode_login, container);
        background = view.findViewById(R.id.background);
        scrollView = view.findViewById(R.id.scrollview);
		facebookButton = (ImageButton) view.findViewById(R.id.facebookButton);
		emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
		emailInput = (EditText) view.findViewById(R.id.emailInput);
		playNowButton = (ImageButton) view.findViewById(R.id.playNowButton);
		emailButton = (ImageButton) view.findViewById(R.id.emailButton);
        noThanksButton = view.findViewById(R.id.noThanksButton);
        privacyPolicy = (TextView) view.findViewById(R.id.privacyPolicy);
        termsAndConditions = (TextView) view.findViewById(R.id.termsAndConditions);
		TextView hookLine = (TextView) view.findViewById(R.id.loginHook);
		hookLine.setText(variantText);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebook();
				analytics(Analytics.GUEST_connect_facebook_clicked, "facebook");
			}
		});
		noThanksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not trigger onCancel, so onClose fires exactly once on this path.
				// Back or an outside touch fires it instead through onCancel.
				analyticsProxyListener.onClose(ConnectDialog.this);
				dismiss();
				analytics(Analytics.GUEST_connect_no_thanks, "guest");
			}
		});
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics(Analytics.GUEST_connect_email_clicked, "email");
				emailLayout.setVisibility(View.VISIBLE);
				emailButton.setVisibility(View.GONE);
			}
		});
		emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions arrive with a null event, and hardware Enter sends both a down and
				// an up. Reacting to null or ACTION_DOWN only runs the submit path once per press.
				// Routing through performClick also logs the submit event.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					playNowButton.performClick();
				}
				return true;
			}
		});
		playNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics(Analytics.GUEST_connect_email_submit);
				submitEmail();
			}
		});
		privacyPolicy.setOnClickListener(privacyListener);
        termsAndConditions.setOnClickListener(termsListener);
		// Taps on the background or touches in the scroll area collapse the email form back to its
		// button.
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmail();
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmail();
				// Returning false leaves the touch unconsumed so the ScrollView still scrolls.
				return false;
			}
		});
		analytics(Analytics.GUEST_connect_shown);
		return view;
	}
	
	public void setListener(ConnectDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * An invalid address only shows a toast. A valid one hands off to EmailConnectHelper, and the
	 * dialog stays open until the listener reacts to onConnect.
	 */
	private void submitEmail() {
		final String email = emailInput.getText().toString();
		boolean validEmail = UserValidator.isValidEmail(email);
		if (validEmail) {
			EmailConnectHelper.connect(getActivity(), email, new EmailConnectHelper.OnConnectListener() {
				
				@Override
				public void onConnect(EmailConnectHelper.UserType userType) {
					// Existing users get an extra event before the shared conversion log.
					if (userType == EmailConnectHelper.UserType.EXISTING_USER) {
						analytics(Analytics.GUEST_connect_email_existing);
					}
					analyticsProxyListener.onConnect(ConnectDialog.this);
					
				}
				
				@Override
				public void onCancel() { }
			});
		} else {
			Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void facebook() {
		FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
			
			@Override
			public void onConnect() {
				analyticsProxyListener.onConnect(ConnectDialog.this);
			}
			
			@Override
			public void onCancel() { }
		}, connectContext);
	}
	
	/**
	 * Runs when the dialog is cancelled by back or an outside touch, reporting it as a close.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		analyticsProxyListener.onClose(this);
	}

	/**
	 * Base event params: the variant and, when eventState exists, the show count.
	 */
	private void analytics(AnalyticsEvent event) {
		Params params = new Params()
			.put("variant", variant);
		if (eventState != null) {
			params.put("count", eventState.getCount());
		}
		Application.getAnalytics().log(event, params);
	}
	
	/**
	 * Same as the one-argument form, plus the button's Action and the connect context as Prompt.
	 */
	private void analytics(AnalyticsEvent event, String action) {
		Params params = new Params()
			.put("variant", variant);
		if (eventState != null) {
			params.put("count", eventState.getCount());
		}
		params.put("Action", action);
		params.put("Prompt", connectContext.toString());
		Application.getAnalytics().log(event, params);
	}

	
	/**
	 * Returns true only when the form was open and has now been collapsed.
	 */
	private boolean hideEmail() {
		boolean wasVisible = false;
		if (emailLayout.getVisibility() == View.VISIBLE) {
			wasVisible = true;
			emailLayout.setVisibility(View.GONE);
			emailButton.setVisibility(View.VISIBLE);
		}
		return wasVisible;
	}
	
	/**
	 * onConnect follows a successful Facebook or email connect. onClose follows "no thanks" or a
	 * cancel.
	 */
	public interface ConnectDialogListener {
		public void onConnect(ConnectDialog dialog);
		public void onClose(ConnectDialog dialog);
	}
	
}
