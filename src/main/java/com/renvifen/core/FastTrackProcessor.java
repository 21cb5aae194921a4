/*
 * Fills in the fast-track purchase dialog. process gives the builder the purchase_extra_currency
 * header and a footer whose click sends a store.VIEW intent through the given IntentHandler. The
 * layout, IAP context and params arguments are not read here.
 */
package com.renvifen.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.analytics.Params;

public class FastTrackProcessor {
    private final static String TAG = FastTrackProcessor.class.getCanonicalName();

    public void process(ThreePartPopupDialogBuilder dialogStaticLeftBuilder, final IntentHandler intentHandler, FastTrack.FastTrackLayout fastTrackLayout, final GenericPurchasingManager manager, Enums.IapContext context, Params params) {
        dialogStaticLeftBuilder.withDefaultHeader(R.string.purchase_extra_currency);
        dialogStaticLeftBuilder.setFooterView(getGoToStoreFooter(dialogStaticLeftBuilder.getActivity(), intentHandler, manager));
    }

    private View getGoToStoreFooter(Context context, final IntentHandler intentHandler, final GenericPurchasingManager manager) {
        // Inflated with no parent, so the dialog that receives the view decides its layout.
        View footer = LayoutInflater.from(context).inflate(R.layout.go_to_store_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OR-ing keeps the manager's own context bits and adds the FAST_TRACK_MORE bit, so
                // store.startContext carries both.
                intentHandler.handleIntent(new Intents.Builder("store.VIEW").add("store.startContext", manager.getContext() | Enums.IapContext.FAST_TRACK_MORE.getValue()).toIntent());
            }
        });

        return footer;
    }
}
