/*
 * Shows a modal, shaded overlay dialog asking the player to play with Facebook friends, and
 * reports the answer to a delegate. A player already authenticated with Facebook sees a
 * play-with-friends dialog. Anyone else sees a connect dialog that runs the Facebook connect flow
 * and grants an inventory credit on success. Acceptance also runs the
 * IncentivizedFacebookLoginComplete flow step. Refusal, a cancelled connect and the back key all
 * close the overlay, and only the back key does so without telling the delegate.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;

import org.jetbrains.annotations.NotNull;

public class IncentivizedFacebookLoginPromptController {

	private static final String TAG = IncentivizedFacebookLoginPromptController.class.getCanonicalName();

	public interface IncentivizedFacebookLoginPromptControllerDelegate {
		void handleAcceptance();
		void handleRefusal();
	}

	public static void showIncentivizedFacebookLoginPrompt(final @NotNull Activity activity, final @NotNull IncentivizedFacebookLoginPromptControllerDelegate incentivizedFacebookLoginPromptControllerDelegate){
        final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
        Dialog dialog;
        if(isConnectedToFacebook()){
            // Acceptance tells the delegate before closing the overlay, while refusal closes it
            // first.
            dialog = new Dialog(R.layout.nued_play_with_friends).setClickListener(R.id.playWithFriends, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incentivizedFacebookLoginPromptControllerDelegate.handleAcceptance();
                    overlayManager.reset();
                    FlowManager.execute(Flow.InjectionPoint.IncentivizedFacebookLoginComplete, null, activity);
                }
            }).setClickListener(R.id.noThanks, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayManager.reset();
                    incentivizedFacebookLoginPromptControllerDelegate.handleRefusal();
                }
            });
        } else {
            dialog = new Dialog(R.layout.nued_connect_to_facebook_incentivized).setClickListener(R.id.connect, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay closes before connecting, so the dialog is gone whether the
                    // connect later succeeds or is cancelled.
                    overlayManager.reset();
                    FacebookConnectHelper.OnConnectListener connectListener = new FacebookConnectHelper.OnConnectListener() {
                        @Override
                        public void onConnect() {
                            incentivizedFacebookLoginPromptControllerDelegate.handleAcceptance();
                            // The credit is granted only in this connect path, never to a player
                            // who was already authenticated.
                            InventoryManager.getInstance().incentivizedFacebookCredit();
                            FlowManager.execute(Flow.InjectionPoint.IncentivizedFacebookLoginComplete, null, activity);
                        }
                        @Override
                        public void onCancel() {
                            incentivizedFacebookLoginPromptControllerDelegate.handleRefusal();
                        }
                    };
                    FacebookConnectHelper.connect(activity, connectListener, ConnectContext.NUX);
                }
            }).setClickListener(R.id.noThanks, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayManager.reset();
                    incentivizedFacebookLoginPromptControllerDelegate.handleRefusal();
                }
            });
        }
        // Built after both branches so either dialog gets the same setup: every UI event is
        // consumed under a shade, and the back key only resets the overlay.
        overlayManager.reset().consumeAllUiEvents().shade().backKey(false, new Runnable() {
            @Override
            public void run() {
                overlayManager.reset();
            }
        }).dialog(dialog);
	}

    private static boolean isConnectedToFacebook() {
        return FacebookHelper.getInstance().isAuthenticated();
    }
}
