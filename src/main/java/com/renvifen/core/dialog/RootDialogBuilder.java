/*
 * Turns a root view that a subclass supplies into a themed Dialog, adding optional cancel, dismiss
 * and show listeners and a background. Subclasses must assign root before create runs, and may use
 * the inflate helpers to attach click listeners and texts by view id. create builds the dialog,
 * wires the three listeners, then passes the dialog to every registered built-listener in
 * registration order. getInterface works only after create, because it returns the last dialog
 * built.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class RootDialogBuilder {
    private static final String TAG = RootDialogBuilder.class.getCanonicalName();

    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnShowListener onShowListener;
    /**
     * Applied to root in create; any value of zero or less skips it, keeping the layout's own
     * background.
     */
    private int backgroundId=android.R.color.white;
    /**
     * Must be set by the subclass before create, which uses it without a null check.
     */
    protected View root;
    protected int themeResource;
    protected Activity activity;
    /**
     * Never cleared, so each create call runs every listener again against the newly built dialog.
     */
    protected List<OnRootDialogBuiltListener> listeners = new ArrayList<OnRootDialogBuiltListener>();

    private Dialog dialog;

    protected RootDialogBuilder(Activity activity, int dialogTheme){
        this.themeResource=dialogTheme;
        this.activity = activity;
    }

    protected RootDialogBuilder(Activity activity){
        this(activity, R.style.Theme_Dialog_Bare_Narrow);
    }

    /**
     * Sets a listener to be invoked when the dialog is canceled.
     *
     * @return this RootDialogBuilder object for chaining calls
     */
    public RootDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
        this.onCancelListener=onCancelListener;
        return this;
    }

    /**
     * Sets a listener to be invoked when the dialog is dismissed.
     *
     * @return this RootDialogBuilder object for chaining calls
     */
    public RootDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        this.onDismissListener=onDismissListener;
        return this;
    }

    /**
     * Sets a listener to be invoked when the dialog is shown.
     *
     * @return this RootDialogBuilder object for chaining calls
     */
    public RootDialogBuilder setOnShowListener(DialogInterface.OnShowListener onShowListener){
        this.onShowListener=onShowListener;
        return this;
    }

    /**
     * Sets a drawable to display on the dialog background.
     *
     * @return this RootDialogBuilder object for chaining calls
     */
    public RootDialogBuilder setBackground(int backgroundResId){
        this.backgroundId=backgroundResId;
        return this;
    }

    /**
     * Looks up each map key as a view id inside the inflated layout and attaches the mapped click
     * listener; ids not found are skipped silently.
     */
    protected View inflate(int layout, Map<Integer,View.OnClickListener> clickListeners){
        View view=inflate(layout);
        for(Map.Entry<Integer,View.OnClickListener> listener:clickListeners.entrySet()){
            View v=view.findViewById(listener.getKey());
            if(v != null) v.setOnClickListener(listener.getValue());
        }
        return view;
    }

    /**
     * Sets text on each id that resolves to a TextView, including subclasses such as Button; other
     * views and missing ids are ignored.
     */
    protected View inflate(int layout, Map<Integer,View.OnClickListener> clickListeners, Map<Integer, CharSequence> textMap){
        View view=inflate(layout, clickListeners);
        for(Map.Entry<Integer,CharSequence> text:textMap.entrySet()){
            View v=view.findViewById(text.getKey());
            if(v != null  && v instanceof TextView)
                ((TextView)v).setText(text.getValue());
        }
        return view;
    }

    protected View inflate(int layout){
        // Inflated without a parent, so the layout's top-level layout_ attributes produce no
        // layout params.
        return LayoutInflater.from(activity).inflate(layout,null);
    }

    @NotNull
    public Dialog create(){
        if(backgroundId > 0){
            root.setBackgroundResource(backgroundId);
        }
        // A view can have only one parent, so setContentView would throw if root were still
        // attached to an earlier container.
        if(root.getParent() instanceof ViewGroup){
            ((ViewGroup)root.getParent()).removeView(root);
        }
        // Stored so getInterface can return it; each create replaces the previous one.
        dialog=new Dialog(activity, themeResource);
        dialog.setContentView(root);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnShowListener(onShowListener);
        // Runs after content and listeners are set, so built-listeners can bind click handlers
        // that act on this dialog.
        for(OnRootDialogBuiltListener l:listeners){
            l.onBuilt(dialog);
        }
        return dialog;
    }

    public Dialog show() {
        Dialog d = create();
        d.show();
        return d;
    }

    public Activity getActivity(){
        return activity;
    }

    public static interface OnRootDialogBuiltListener {
        void onBuilt(DialogInterface iface);
    }

    public void registerOnBuiltListener(OnRootDialogBuiltListener listener){  listeners.add(listener);    }

    /**
     * Throws until create or show has run at least once.
     */
    public DialogInterface getInterface(){
        if(dialog == null) throw new IllegalStateException("getInterface cannot be called before the dialog has been built");
        return dialog;
    }
}
