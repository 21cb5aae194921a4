/*
 * Builds the popup shown when a gift arrives from another user, choosing its layout and message
 * from the app bundle and the showInvalidGiftLayout flag. Both constructors hand the activity,
 * gift and sender to initialize. initialize registers click handlers keyed by view id and a text
 * for R.id.gift_text, then passes all three to setRoot. The pay-it-forward handler reuses the same
 * InventoryLineItem to open a GiftingDialogBuilder, so the received gift can be sent on to other
 * contacts.
 */
package com.renvifen.core.modules.store;

import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Map;

public class GiftReceivedDialog extends PopupDialogBuilder {
    private static final String TAG = GiftReceivedDialog.class.getCanonicalName();

    public GiftReceivedDialog(BaseActivity activity, int style, final InventoryLineItem gift, long fromId, boolean showInvalidGiftLayout) {
        super(activity, style);
        initialize(activity, gift, fromId, showInvalidGiftLayout);
    }

    public GiftReceivedDialog(BaseActivity activity, final InventoryLineItem gift, long fromId, boolean showInvalidGiftLayout) {
        super(activity);
        initialize(activity, gift, fromId, showInvalidGiftLayout);
    }

    private void initialize(final BaseActivity activity, final InventoryLineItem gift, long fromId, boolean showInvalidGiftLayout) {
        // Handlers are keyed by view id, and setRoot receives the whole map, so ids for every
        // button are registered whichever layout is chosen below.
        Map<Integer, android.view.View.OnClickListener> clickHandlers = new HashMap<Integer, android.view.View.OnClickListener>();
        clickHandlers.put(R.id.not_now, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInterface().dismiss();
            }
        });
        clickHandlers.put(R.id.check_it_out, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInterface().dismiss();
                activity.startActivity(Intents.THEME_STORE.toIntent());
            }
        });
        clickHandlers.put(R.id.pay_it_forward, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The received line item is forwarded unchanged, so the gifting dialog caps the
                // number of selectable contacts at that item's quantity.
                getInterface().dismiss();
                new GiftingDialogBuilder(activity)
                        .withGifts(gift)
                        .setBodyBackground(0xFFFFFFFF)
                        .show();

            }
        });
        clickHandlers.put(R.id.download_ultimate, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        String text;
        int layout;
        // Only the DiceUltimate bundle names the commodity in the message; every other bundle gets
        // the upgrade prompt, which formats just the sender.
        if(Config.BUNDLE == Enums.Bundle.DiceUltimate) {
            // showInvalidGiftLayout picks the already-owned layout and string; both strings take
            // the same two format arguments, sender first and commodity name second.
            if(showInvalidGiftLayout) {
                text = activity.getString(R.string.user_sent_you_a_gift_already_owned, getUsername(fromId), gift.getCommodityName());
                layout = R.layout.gift_received_already_owned;
            } else {
                text = activity.getString(R.string.user_sent_you_a_gift, getUsername(fromId), gift.getCommodityName());
                layout = R.layout.gift_received;
            }
        } else {
            text = activity.getString(R.string.user_sent_you_a_gift_upgrade, getUsername(fromId));
            layout = R.layout.gift_received_prompt_upgrade;
        }


        Map<Integer, CharSequence> setText = new HashMap<Integer, CharSequence>();
        setText.put(R.id.gift_text, text);

        setRoot(layout, clickHandlers, setText);

    }

    private String getUsername(long userId) {
        return "";
    }

}
