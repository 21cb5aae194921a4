/*
 * Shows native full-screen dialogs for two kinds of promo step, chosen by the contentUrl value
 * that verify limits to the two constants below. For the V3 kind, load fetches the tournament
 * result from the server and waits on a holder that the async handler fills. Run later builds the
 * dialog from that stored response. The plain tournament kind fills its layout from the message's
 * texts by view tag. In both kinds, a button press dismisses the dialog, reports the step
 * complete, logs analytics and runs the matching PromoResponseAction, in that order.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentsMorningAfterPromoGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentsMorningAfterPromoGetResponse;
import com.renvifen.core.modules.tournaments.v2.LevelBadgeImageView;
import com.renvifen.core.util.Holder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.lang.reflect.Type;
import java.util.Map;

import timber.log.Timber;

/**
 * PromoStepNativeModal class.
 * Presents a native modal to the user.
 */

public class PromoStepNativeModal extends PromoStep {
    /**
     * These are the contentUrl values this step handles, compared as exact strings and never
     * parsed as URLs.
     */
    private static final String TOURNAMENT_PROMO = "TournamentPromo";
    private static final String TOURNAMENT_V3_PROMO = "TournamentsV3Promo";

    /**
     * Set by load and read by runTournamentV3Promo. If load stored no response, that run throws
     * instead of showing the dialog.
     */
    private TournamentsMorningAfterPromoGetResponse promoGetResponse;

    @Override
    public void verify() throws ExceptionPromo {
        // Any other value, null included, is rejected here, so run only has to dispatch on these
        // two constants.
        if (contentUrl != null && (TOURNAMENT_PROMO.equals(contentUrl) || TOURNAMENT_V3_PROMO.equals(contentUrl))) {
            return;
        }
        throw new ExceptionPromo("Android doesn't support promos with contentUrl: " + contentUrl);
    }

    @Override
    public void load() throws ExceptionPromo {
        // Only the V3 kind needs server data; for the older kind load does nothing.
        if(contentUrl != null && contentUrl.equals(TOURNAMENT_V3_PROMO)) {
            Map<String, String> modalText = getModalText();
            if(modalText!= null) {
                // The tournament id is read from this step's modal text under the key
                // TournamentId; a missing key gives null, which is passed to the request as is.
                String tournamentId = modalText.get("TournamentId");
                final Holder<TournamentsMorningAfterPromoGetResponse> responseHolder = new Holder<>();
                // The request runs asynchronously and only onSuccess stores anything, so a failure
                // or error callback leaves the holder unset.
                APIAsyncClient.run(new TournamentsMorningAfterPromoGetRequest(tournamentId, Preferences.getInstance().getUserId()), new TournamentsPromoResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<TournamentsMorningAfterPromoGetResponse> response) {
                        responseHolder.set(response.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<TournamentsMorningAfterPromoGetResponse> response) {
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
                try {
                    // Blocks the calling thread while waiting for onSuccess to fill the holder. An
                    // interruption becomes ExceptionPromo; otherwise whatever get returns is kept
                    // as the response.
                    responseHolder.await(5 * 1000, 300);
                    promoGetResponse = responseHolder.get();
                } catch (InterruptedException e) {
                    throw new ExceptionPromo("Server too slow");
                }
            }
        }
    }

    @Override
    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        // Dispatches on the same two values verify accepts; any other value shows nothing and
        // never calls stepComplete.
        if (contentUrl.equals(TOURNAMENT_PROMO)) {
            runTournamentPromo(promoMessage, activity);
        } else if(contentUrl.equals(TOURNAMENT_V3_PROMO)) {
            runTournamentV3Promo(promoMessage, activity);
        }
    }

    private void runTournamentV3Promo(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        // Without the response stored by load the dialog cannot be filled, so the step fails
        // instead.
        if(promoGetResponse == null) {
            throw new ExceptionPromo("Something went wrong trying to load the server response");
        }
        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window attributes object is changed in place: centered, dimmed behind at 0.7 and
        // sized to fill the screen.
        final WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = .7f;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;

        ViewGroup promoLayout = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.promo_tournaments_morning_after, null);
        final TextView levelAdvancedText = (TextView) promoLayout.findViewById(R.id.levelAdvancedText);
        final TextView levelText = (TextView) promoLayout.findViewById(R.id.levelText);
        final LevelBadgeImageView levelBadge = (LevelBadgeImageView) promoLayout.findViewById(R.id.levelImageBadge);
        final StoreCommodityQuantityPairListView prizesWonList = (StoreCommodityQuantityPairListView) promoLayout.findViewById(R.id.prizesWon);
        final TextView beatBuddiesDescriptionText = (TextView) promoLayout.findViewById(R.id.beatBuddiesDescription);
        final View noThanksView = promoLayout.findViewById(R.id.noThanks);
        final TextView enterText = (TextView) promoLayout.findViewById(R.id.enter);

        // set the views
        int level = promoGetResponse.getLevel();
        levelBadge.setLevel(level);
        // Level 9 uses the still-max-level text and offers level 10 again, while level 3 gives the
        // level-advanced text and offers level 4; the enter button always shows level + 1.
        if(level == 9) {
            levelAdvancedText.setText(R.string.you_are_still_max_level);
            levelText.setText(activity.getString(R.string.enter_level_x_again_for_max_prizes, level + 1));
        } else {
            levelAdvancedText.setText(R.string.level_advanced);
            levelText.setText(activity.getString(R.string.enter_level_x_for_bigger_prizes, level + 1));
        }
        enterText.setText(activity.getString(R.string.enter_level_x, level + 1));
        prizesWonList.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_X);
        // Each won TournamentCommodity is mapped to a commodity key and quantity pair for the list
        // view.
        prizesWonList.setCommodityKeyQuantityPairList(FP.map(TournamentCommodity.GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION, promoGetResponse.getPrizesWon()));
        // A null buddies prize is shown as 0.
        beatBuddiesDescriptionText.setText(activity.getString(R.string.you_won_from_buddy, promoGetResponse.getBuddiesListPrizeWon() == null ? 0 : promoGetResponse.getBuddiesListPrizeWon().intValue()));

        // set the clicks and run the response when the user clicks
        for (final PromoResponseAction response : promoMessage.getResponses()) {
            // Only these two response keys are bound and any other response is ignored by this
            // layout. Without a defaultCloseButton response the noThanks view gets no listener and
            // no dismiss listener is set.
            if (response.getResponseKey().equals("buttonEnter")) {
                enterText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the dismiss listener first stops dismiss from also running the
                        // close response.
                        dialog.setOnDismissListener(null);
                        dialog.dismiss();
                        // The step is completed before the response runs, and a response failure
                        // is only logged, so it neither undoes completion nor reaches the caller.
                        stepCompleteHandler.stepComplete(activity);
                        try {
                            Application.getAnalytics().log(Analytics.CYDERO_promo_step,
                                    PromoAnalytics.getAnalyticsParams(
                                            promoMessage,
                                            PromoStepNativeModal.this,
                                            response));
                            response.run(activity);
                        } catch (ExceptionPromo e) {
                            Timber.e(e, "Failed to run promo response");
                        }
                    }
                });
            } else if(response.getResponseKey().equals("defaultCloseButton")) {
                noThanksView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This follows the same order as the enter handler: clear the dismiss
                        // listener, dismiss, complete, then log and run the close response.
                        dialog.setOnDismissListener(null);
                        dialog.dismiss();
                        stepCompleteHandler.stepComplete(activity);
                        try {
                            Application.getAnalytics().log(Analytics.CYDERO_promo_step,
                                    PromoAnalytics.getAnalyticsParams(
                                            promoMessage,
                                            PromoStepNativeModal.this,
                                            response));
                            response.run(activity);
                        } catch (ExceptionPromo e) {
                            Timber.e(e, "Failed to run promo response");
                        }
                    }
                });

                // This is registered only alongside defaultCloseButton. It fires when the dialog
                // is dismissed other than by the two click handlers, which clear it first,
                // and runs the close response.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stepCompleteHandler.stepComplete(activity);
                        try {
                            Application.getAnalytics().log(Analytics.CYDERO_promo_step,
                                    PromoAnalytics.getAnalyticsParams(
                                            promoMessage,
                                            PromoStepNativeModal.this,
                                            response));
                            response.run(activity);
                        } catch (ExceptionPromo e) {
                            Timber.e(e, "Failed to run promo response");
                        }

                    }
                });
            }
        }

        // Content is set only after all listeners are bound; run returns right after show without
        // waiting for a click.
        dialog.setContentView(promoLayout);
        dialog.show();
    }

    private void runTournamentPromo(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        // This builds the same dimmed, centered, full-screen dialog setup as the V3 promo.
        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = .7f;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;

        ViewGroup promoLayout = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.promo_tournament_win, null);

        for (final PromoResponseAction response : promoMessage.getResponses()) {
            // Each response key must be the tag of an ImageButton in the layout. The first key
            // without a matching view aborts the step before anything is shown.
            ImageButton clickArea = (ImageButton) promoLayout.findViewWithTag(response.getResponseKey());
            if (clickArea == null) {
                throw new ExceptionPromo(String.format("Response key (%s) does not match view tag", response.getResponseKey()));
            }
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dismiss listener is set on this dialog, so completion happens only here
                    // or in the back key listener.
                    dialog.dismiss();
                    stepCompleteHandler.stepComplete(activity);
                    try {
                        Application.getAnalytics().log(Analytics.CYDERO_promo_step,
                                PromoAnalytics.getAnalyticsParams(
                                        promoMessage,
                                        PromoStepNativeModal.this,
                                        response));
                        response.run(activity);
                    } catch (ExceptionPromo e) {
                        Timber.e(e, "Failed to run promo response");
                    }
                }
            });
        }

        // Texts come from every step of the message, not only this one. Each key names a TextView
        // tag, an unknown key throws before the dialog is shown, and a tag named by several steps
        // ends with the last value.
        for(PromoStep promoStep : promoMessage.getSteps()) {
            Map<String, String> texts = promoStep.getModalText();
            for (Map.Entry<String, String> textEntry : texts.entrySet()) {
                String textViewTag = textEntry.getKey();
                String value = textEntry.getValue();
                TextView textView = (TextView) promoLayout.findViewWithTag(textViewTag);
                if (textView == null) {
                    throw new ExceptionPromo(String.format("Modal text key (%s) does not match view tag", textViewTag));
                }
                textView.setText(value);
            }
        }


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Completes the step when the back key is released; returning false leaves the
                // event to the dialog's default back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    stepCompleteHandler.stepComplete(activity);
                }
                return false;
            }
        });

        dialog.setContentView(promoLayout);
        dialog.show();
    }

    private static abstract class TournamentsPromoResponseHandler extends TypedAsyncHttpResponseHandler<TournamentsMorningAfterPromoGetResponse> {
        /**
         * The full generic type is captured with a TypeToken because type erasure would otherwise
         * lose the response type the handler needs for parsing.
         */
        private final static Type TYPE = new TypeToken<APIResponse<TournamentsMorningAfterPromoGetResponse>>() { }.getType();

        public TournamentsPromoResponseHandler() {
            super(TYPE);
        }
    }
}
