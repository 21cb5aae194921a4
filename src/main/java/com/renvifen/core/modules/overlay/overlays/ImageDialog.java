/*
 * Builds a dialog from one of two fixed layouts chosen at construction, with a drawable background
 * resource applied after the base inflation, and adds a setter for the explanation text view.
 */
package com.renvifen.core.modules.overlay.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;

/**
 * Inflates as Dialog does, applying the stored listeners, text and any processor, then sets the
 * background.
 */
public class ImageDialog extends Dialog {
    private int background;

    public ImageDialog(int background){
        super(R.layout.nued_explain);
        this.background = background;
    }

    public ImageDialog(int background, boolean plain){
        super(R.layout.nued_explain);
        // The super constructor always sets nued_explain, so plain == true keeps it and false
        // swaps in nued_image before any inflation.
        if(!plain) layout = R.layout.nued_image;
        this.background = background;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup root){
        View dialog = super.inflate(inflater, root);
        // Applied after super.inflate, so it replaces any background the layout itself declares.
        dialog.setBackgroundResource(background);
        return dialog;
    }

    public ImageDialog setText(CharSequence text){
        // Stored like any other text entry, so the chosen layout must contain this id when
        // inflate() runs.
        setText(R.id.nued_explain_text, text);
        return this;
    }
}
