/*
 * The interstitial counterpart of the banner panel: one row per class keyed in
 * AdNetworkClassNameAlias.mapFromInterstitialClassToAlias, in the key set's order. Each row has a
 * checkbox that starts checked and an alias label. Toggling writes to the shared
 * SwitchInterstitialLoadingFailureDataSource, and nothing is written until the first toggle.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

public class SwitchInterstitialLoadingFailureConfigView extends LinearLayout {

    public SwitchInterstitialLoadingFailureConfigView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // A translucent black background with alpha 192 of 255.
        this.setBackgroundColor(Color.argb(192,0,0,0));

        Set<Class<? extends CustomEventInterstitial>> networks = AdNetworkClassNameAlias.mapFromInterstitialClassToAlias.keySet();

        for (final Class<? extends CustomEventInterstitial> network : networks) {

            LinearLayout lineLayout = new LinearLayout(context);

            // Row height is fixed at 50 px, while the checkbox fills that height.
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);

            final TextView textView = new TextView(context);
            final String alias = AdNetworkClassNameAlias.aliasForInterstitialClass(network);
            textView.setText(alias + " enabled");

            CheckBox checkBox = new CheckBox(context);
            checkBox.setChecked(true);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Passes !isChecked, so unchecking a row makes that interstitial class fail,
                    // and checking it again clears the failure.
                    SwitchInterstitialLoadingFailureDataSource.getSharedInstance().setShouldFailForNetwork(network, !isChecked);
                    textView.setText(alias + (isChecked ? " enabled": " disabled"));
                }
            });

            LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lineLayout.addView(checkBox, checkBoxLayoutParams);

            // The label box is fixed at 400 by 40 px in pixels, not density-independent units.
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(400, 40);
            lineLayout.addView(textView, textViewLayoutParams);

            this.addView(lineLayout, lineLayoutParams);
        }

    }
}
