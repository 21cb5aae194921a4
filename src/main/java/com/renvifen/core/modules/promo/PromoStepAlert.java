/*
 * Promo step shown as a two-button system alert whose buttons report a response key back through
 * the step-complete handler. init copies the title, message and buttons from the DTO's alert
 * section, and run builds and shows the dialog.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class PromoStepAlert extends PromoStep {

    private List<Button> buttons;
    private String title;
    private String message;
    
    public class Button {
        public String text, responseKey;
        public Button(String text, String responseKey) {
            this.text = text;
            this.responseKey = responseKey;
        }
    }
    
    @Override
    protected void init(PromoMessage promoMessage, V3PromoStepDto stepDto) throws ExceptionPromo {
        this.title = stepDto.alert.title;
        this.message = stepDto.alert.message;
        // Buttons keep the DTO's order, which run depends on: index 0 becomes the negative button
        // and index 1 the positive one.
        this.buttons = new ArrayList<Button>(stepDto.alert.buttons.size());
        for (V3PromoStepAlertButtonDto buttonDto : stepDto.alert.buttons) {
            buttons.add(new Button(buttonDto.text, buttonDto.responseKey));
        }
    }
    
    @Override
    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(this.title)
         .setMessage(this.message);
        
        final List<Button> bb = this.buttons;
        // Fewer than two buttons fails before anything is shown; any buttons past the second are
        // ignored.
        if (bb == null || bb.size() < 2) {
            throw new ExceptionPromo("Buttons for alert not defined");
        }
        b.setNegativeButton(bb.get(0).text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                stepCompleteHandler.stepComplete(activity, bb.get(0).responseKey);
            }
        });
        b.setPositiveButton(bb.get(1).text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                stepCompleteHandler.stepComplete(activity, bb.get(1).responseKey);
            }
        });

        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Pressing back, on key release, reports the first button's response key, the same
                // as pressing that button; returning false still lets the dialog handle the key
                // itself.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    stepCompleteHandler.stepComplete(activity, bb.get(0).responseKey);
                }
                return false;
            }
        });
        
        // Touching outside the dialog does not dismiss it, so a stray tap cannot close it without
        // a response.
        b.show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void verify() throws ExceptionPromo {
        // nothing to verify
    }

}
