/*
 * Describes an overlay view that is built later rather than right away. Callers record click
 * listeners and text keyed by view id, plus a position and an animation flag, through setters that
 * return the same object so calls can be chained. inflate() builds a new view from the layout id
 * each time it is called. It then attaches every stored listener, then sets every stored text, and
 * finally hands the view to the optional processor. Because the maps are only read inside
 * inflate(), a setter affects only views inflated after it is called.
 */
package com.renvifen.core.modules.overlay.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.modules.overlay.OverlayManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Dialog {
    /**
     * Left protected so a subclass can swap the layout after calling the super constructor, as
     * ImageDialog does.
     */
    protected int layout;
    protected OverlayManager.Position position = OverlayManager.Position.BOTTOM;

    /**
     * Both maps are keyed by view id, so a second call with the same id replaces the earlier
     * entry.
     */
    private Map<Integer, View.OnClickListener> clickListenerHashMap = new HashMap<Integer, View.OnClickListener>();
    private Map<Integer, CharSequence> textHashMap                  = new HashMap<Integer, CharSequence>();
    private boolean isAnimated                                      = false;
    private DialogPostInflationViewProcessor dialogPostInflationViewProcessor = null;

    /**
     * Construct a Dialog specifying a layout and maybe a DialogPostInflationViewProcessor
     * @param layout The layout to inflate
     * @param viewProcessor Allows a classes to be passed that modify the view after inflation.
     *                      This way listener setup happens after the respective setClickListner 
     *                      and setText calls.
     */
    public Dialog(int layout, DialogPostInflationViewProcessor viewProcessor){
        this.layout = layout;
        dialogPostInflationViewProcessor = viewProcessor;
    }

    /**
     * Construct a Dialog specifying a layout
     * @param layout The layout to inflate
     */
    public Dialog(int layout){
        this(layout, null);
    }

    public Dialog setClickListener(int id, View.OnClickListener listener){
        clickListenerHashMap.put(id, listener);
        return this;
    }
    
    public Dialog setText(int id, CharSequence text){
        textHashMap.put(id, text);
        return this;
    }

    public View inflate(LayoutInflater inflater, ViewGroup root){
        // Passing false for attachToRoot means root only supplies layout parameters, and the
        // returned view is not yet attached to it.
        View dialog = inflater.inflate(layout, root, false);

        Set<Map.Entry<Integer, View.OnClickListener>> clickListeners = clickListenerHashMap.entrySet();
        for(Map.Entry<Integer, View.OnClickListener> entry : clickListeners){
            // Each id must exist in the inflated layout, because a missing id makes findViewById
            // return null and this call throws.
            dialog.findViewById(entry.getKey()).setOnClickListener(entry.getValue());
        }

        Set<Map.Entry<Integer, CharSequence>> sequences = textHashMap.entrySet();
        // Each id here must name a TextView or a subclass of it, or the cast throws
        // ClassCastException.
        for(Map.Entry<Integer, CharSequence> entry : sequences){
            ((TextView)dialog.findViewById(entry.getKey())).setText(entry.getValue());
        }

        // The processor runs after listeners and text are applied, so anything it sets on the view
        // overrides them.
        if(dialogPostInflationViewProcessor != null){
            dialogPostInflationViewProcessor.processView(dialog);
        }
        return dialog;
    }

    public int getLayout(){
        return layout;
    }

    /**
     * Returns the internal map itself, so a caller's changes to it affect later inflations.
     */
    public Map<Integer, View.OnClickListener> getClickListenerHashMap() {
        return clickListenerHashMap;
    }

    public Map<Integer, CharSequence> getTextHashMap() {
        return textHashMap;
    }

    public OverlayManager.Position getPosition() {
        return position;
    }

    public Dialog setPosition(OverlayManager.Position position) {
        this.position = position;
        return this;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public Dialog setAnimated(boolean animated) {
        isAnimated = animated;
        return this;
    }

    /**
     * Callback given the freshly inflated view as the last step of inflate().
     */
    public interface DialogPostInflationViewProcessor{
        public void processView(View view);
    }
}
