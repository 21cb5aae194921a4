/*
 * Shows new users a one-time coin award dialog, then hands control back through a delegate. When
 * LimitedEvent.isFirst reports true for this class's key, it shows a shaded overlay that consumes
 * UI events, with the award amount read from settings. Pressing the button dismisses the overlay,
 * calls the delegate, credits the tutorial reward and logs the followed prompt. Otherwise the
 * delegate continues at once.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import org.jetbrains.annotations.NotNull;

public class AwardController {
    private static final String TAG = AwardController.class.getCanonicalName();

    public static void showAward(@NotNull Activity activity,@NotNull final AwardControllerDelegate awardControllerDelegate) {
        if (LimitedEvent.isFirst("wb_nuf_limited_events", AwardController.class.getSimpleName())) {
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(activity);
            // The overlay is reset before the shade and dialog are added, so no earlier overlay
            // content remains under the award.
            overlay
                    .reset()
                    .consumeAllUiEvents()
                    .shade()
                    .dialog(new Dialog(R.layout.nued_coins)
                            .setText(R.id.currency, "" + Settings.getMutableInt(R.integer.ab_nuf_coin_award))
                            .setClickListener(R.id.button, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The overlay is cleared before the delegate runs, so whatever
                                    // the delegate shows next is not under the shade.
                                    overlay.reset();
                                    awardControllerDelegate.handleContinue();
                                    // The credit and the analytics event follow the delegate call,
                                    // in that order.
                                    InventoryManager.getInstance().tutorialCredit();
                                    Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "GetCoins"));
                                }
                            })
                    );
        } else {
            // When the event has already happened, the flow continues with no dialog and no
            // credit.
            awardControllerDelegate.handleContinue();
        }
    }

    public interface AwardControllerDelegate {
        void handleContinue();
    }
}
