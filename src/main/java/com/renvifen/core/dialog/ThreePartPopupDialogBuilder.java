/*
 * Builds a popup dialog whose content is a vertical stack of an optional header, body and footer,
 * with the body typed as T so callbacks get it without casting. Setters store each part, either
 * directly or inflated from a layout. The footer helpers build button rows whose click handlers
 * are attached only when create runs, through built-listeners that wrap the base DialogInterface
 * in a ThreePartDialogInterface. create applies the body background and padding, assembles the
 * stack into root, then lets the base class make the Dialog, so all parts must be set before
 * create.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.FontTextView;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThreePartPopupDialogBuilder<T extends View> extends RootDialogBuilder {
    private static final String TAG = ThreePartPopupDialogBuilder.class.getCanonicalName();

    private View headerView, footerView;
    private T bodyView;
    /**
     * Padding in pixels around the whole stack; both constructors set 10 dp on every side, and
     * withPadding replaces it.
     */
    private Rect padding;
    /**
     * Zero, the default, means the body keeps its own background.
     */
    private int bodyBackgroundResId;

    /**
     * Gets the clicked view plus a handle that reaches the dialog parts and can cancel or dismiss
     * the dialog.
     */
    public static interface DialogOnClickListener<T>{
        void onClick(View v, ThreePartDialogInterface<T> iface);
    }
    /**
     * The getters read the builder's header, body and footer fields at the moment they are called;
     * they are not copies taken when the dialog was built.
     */
    public static interface ThreePartDialogInterface<T> extends DialogInterface {
        View getHeaderView();
        T getBodyView();
        View getFooterView();
    }


    /**
     * The one-argument form uses the base class's default theme; both forms start with 10 dp
     * padding.
     */
    public ThreePartPopupDialogBuilder(Activity activity){
        super(activity);
        withPadding(10);
    }

    public ThreePartPopupDialogBuilder(Activity activity, int dialogTheme) {
        super(activity, dialogTheme);
        withPadding(10);
    }

    /**
     * Adds only the non-null parts, always in the order header, body, footer; with all three null
     * the result is an empty full-width layout.
     */
    private static ViewGroup getViewGroup(Context context, @Nullable View header, @Nullable View body, @Nullable View footer){
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        if(header != null) linearLayout.addView(header);
        if(body != null) linearLayout.addView(body);
        if(footer != null) linearLayout.addView(footer);
        return linearLayout;
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(View header){
        headerView=header; return this;
    }

    public ThreePartPopupDialogBuilder<T> setBodyView(T body){
        bodyView=body; return this;
    }

    public ThreePartPopupDialogBuilder<T> setFooterView(View footer){
        footerView=footer; return this;
    }

    /**
     * Each side is converted from dp to pixels here, at call time, so the Rect holds pixels.
     */
    public ThreePartPopupDialogBuilder<T> withPadding(int left, int top, int right, int bottom){
        padding = new Rect(Utils.pixelsFromDp(left), Utils.pixelsFromDp(top), Utils.pixelsFromDp(right), Utils.pixelsFromDp(bottom));
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withPadding(int all){
        return withPadding(all, all, all, all);
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(int layout){
        return setHeaderView(inflate(layout));
    }
    public ThreePartPopupDialogBuilder<T> setBodyView(int layout){
        // The cast to T is unchecked under erasure, so a layout root that is not a T passes here
        // and fails only where the body is used as a T.
        return setBodyView((T)inflate(layout));
    }
    public ThreePartPopupDialogBuilder<T> setFooterView(int layout){
        return setFooterView(inflate(layout));
    }
    public ThreePartPopupDialogBuilder<T> setHeaderView(int layout, Map<Integer,View.OnClickListener> clickListeners){
        return setHeaderView(inflate(layout, clickListeners));
    }
    public ThreePartPopupDialogBuilder<T> setBodyView(int layout, Map<Integer,View.OnClickListener> clickListeners){
        return setBodyView((T)inflate(layout, clickListeners));
    }
    public ThreePartPopupDialogBuilder<T> setFooterView(int layout, Map<Integer,View.OnClickListener> clickListeners){
        return setFooterView(inflate(layout, clickListeners));
    }

    /**
     * Takes a string resource id; the header layout must contain a TextView with id headerText, or
     * the cast or setText fails.
     */
    public ThreePartPopupDialogBuilder<T> withDefaultHeader(int id){
        View header = inflate(R.layout.default_dialog_header);
        TextView tv = (TextView)header.findViewById(R.id.headerText);
        tv.setGravity(Gravity.CENTER);
        tv.setText(id);
        return setHeaderView(header);
    }

    public ThreePartPopupDialogBuilder<T> withDefaultHeader(CharSequence text){
        View header = inflate(R.layout.default_dialog_header);
        TextView tv = (TextView)header.findViewById(R.id.headerText);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return setHeaderView(header);
    }

    /**
     * Same as the text header, but the drawable becomes the text view's background, replacing any
     * background from the layout.
     */
    public ThreePartPopupDialogBuilder<T> withDrawableHeader(CharSequence text, int drawable){
        View header = inflate(R.layout.default_dialog_header);
        TextView tv = (TextView)header.findViewById(R.id.headerText);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setBackgroundResource(drawable);
        return setHeaderView(header);
    }

    @NotNull
    @Override
    public Dialog create() {
        // Applied here rather than in setBodyBackground, so the order in which the body and
        // background are set does not matter.
        if(this.bodyBackgroundResId > 0 && this.bodyView != null) {
            this.bodyView.setBackgroundResource(bodyBackgroundResId);
        }

        // root is rebuilt on every create from the current part fields.
        root=getViewGroup(activity, headerView, bodyView, footerView);
        // Padding goes on the container, so it surrounds header, body and footer together; for
        // example, withPadding(10) gives 10 dp on each side.
        if(padding!=null) root.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // The base class then creates the Dialog and runs the built-listeners, which is when
        // footer buttons get their click handlers.
        return super.create();
    }

    public ThreePartPopupDialogBuilder<T> withFooterButton(int string, DialogOnClickListener<T> listener){
        // Resolves the string through the application context, then defers to the CharSequence
        // overload.
        return withFooterButton(Application.getContext().getString(string), listener);
    }

    /**
     * Replaces any earlier footer with a centred full-width button; the listener must be non-null,
     * since the click handler calls it unconditionally.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButton(CharSequence buttonText, final DialogOnClickListener<T> listener){
        LinearLayout linearLayout=new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);

        final TextView button=(TextView) LayoutInflater.from(activity).inflate(R.layout.generic_text_button,null);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setText(buttonText);

        // The button exists before any dialog does, so its click handler is attached only at
        // create time, when the wrapped dialog handle is available.
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> iface) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v,iface);
                    }
                });
            }
        });

        linearLayout.addView(button);
        setFooterView(linearLayout);

        return this;
    }

    /**
     * Like withFooterButton, but the button comes from the given layout, whose root must be a
     * TextView; its text and look come from that layout.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButtonTextView(
            int viewResId,
            final DialogOnClickListener<T> listener){
        LinearLayout linearLayout=new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        // Margins go on the params object that was already attached to the row just above.
        int fivePixels = Utils.pixelsFromDp(5);
        layoutParams.setMargins(0, fivePixels, 0, fivePixels);

        final TextView button=(TextView) LayoutInflater.from(activity).inflate(viewResId,null);


        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> iface) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v,iface);
                    }
                });
            }
        });

        linearLayout.addView(button);
        setFooterView(linearLayout);

        return this;
    }

    /**
     * Replaces the footer with a white row of three columns: plain text on the left and right, and
     * the generic button in the centre.
     */
    public ThreePartPopupDialogBuilder<T> withFooterTripleButton(
            final int leftButtonText,
            final int centerButtonText,
            final int rightButtonText,
            @Nullable final DialogOnClickListener<T> leftListener,
            @Nullable final DialogOnClickListener<T> centerListener,
            @Nullable final DialogOnClickListener<T> rightListener
            ){
        LinearLayout linearLayout=new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(linearLayout.getResources().getColor(android.R.color.white));

        final TextView button=(TextView) LayoutInflater.from(activity).inflate(R.layout.generic_text_button,null);
        // Width 0 with weight 1, used for all three views, splits the row width evenly; only the
        // centre button also gets 5 dp margins on each side.
        LinearLayout.LayoutParams buttonLayoutParams= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
        int fivePixels = Utils.pixelsFromDp(5);
        buttonLayoutParams.setMargins(fivePixels,fivePixels,fivePixels,fivePixels);
        button.setLayoutParams(buttonLayoutParams);
        button.setText(centerButtonText);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> iface) {
                // A null listener leaves that view without a click handler instead of failing; the
                // left and right views follow the same rule.
                if(centerListener!=null){
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            centerListener.onClick(v,iface);
                        }
                    });
                }
            }
        });

        final FontTextView leftText = new FontTextView(getActivity());
        leftText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        // Text is set only for a positive id, so 0 leaves a blank label that still takes its third
        // of the width; the centre text is set unconditionally.
        if (leftButtonText > 0) leftText.setText(leftButtonText);
        leftText.setGravity(Gravity.CENTER);
        leftText.setTextColor(Color.BLACK);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> iface) {
                if(leftListener!=null){
                    leftText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            leftListener.onClick(v,iface);
                        }
                    });
                }
            }
        });

        final FontTextView rightText = new FontTextView(getActivity());
        rightText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        if (rightButtonText > 0) rightText.setText(rightButtonText);
        rightText.setGravity(Gravity.CENTER);
        rightText.setTextColor(Color.BLACK);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> iface) {
                if(rightListener!=null){
                    rightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightListener.onClick(v,iface);
                        }
                    });
                }
            }
        });

        // Added left, centre, right, which is the order they appear on screen.
        linearLayout.addView(leftText);
        linearLayout.addView(button);
        linearLayout.addView(rightText);
        setFooterView(linearLayout);

        return this;
    }

    @Override
    public ThreePartPopupDialogBuilder<T> setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
        // Narrows the return type so chained calls keep the generic builder type; the cast holds
        // because the base method returns this.
        return (ThreePartPopupDialogBuilder<T>)super.setOnCancelListener(onCancelListener);
    }
    @Override
    public ThreePartPopupDialogBuilder<T> setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        return (ThreePartPopupDialogBuilder<T>)super.setOnDismissListener(onDismissListener);
    }
    @Override
    public ThreePartPopupDialogBuilder<T> setOnShowListener(DialogInterface.OnShowListener onShowListener){
        return (ThreePartPopupDialogBuilder<T>)super.setOnShowListener(onShowListener);
    }

    /**
     * Typed counterpart of the base built-listener that receives the three-part handle instead of
     * a plain DialogInterface.
     */
    public static interface OnThreePartDialogBuiltListener<T>  {
        void onBuilt(ThreePartDialogInterface<T> diag);
    }
    
    /**
     * Only stores the id; create applies it to the body.
     */
    public ThreePartPopupDialogBuilder setBodyBackground(int resId) {
        this.bodyBackgroundResId = resId;
        return this;
    }
    
    /**
     * Adapts a typed listener into a base listener that wraps the dialog handed to it at build
     * time, so the handle's cancel and dismiss reach that dialog.
     */
    public ThreePartPopupDialogBuilder<T> registerOnBuiltListener(final OnThreePartDialogBuiltListener<T> listener){
        registerOnBuiltListener(new OnRootDialogBuiltListener() {
            @Override
            public void onBuilt(DialogInterface iface) {
                listener.onBuilt(getInterface(iface));
            }
        });
        return this;
    }

    /**
     * cancel and dismiss go to the wrapped dialog, while the part getters read this builder's
     * fields.
     */
    private ThreePartDialogInterface<T> getInterface(final DialogInterface iface){
        return new ThreePartDialogInterface<T>() {


            public View getHeaderView() {
                return headerView;

            }

            public T getBodyView() {
                return bodyView;
            }

            public View getFooterView() {
                return footerView;
            }

            public void cancel() {
                iface.cancel();
            }

            public void dismiss() {
                iface.dismiss();
            }
        };
    }

    @Override
    public ThreePartDialogInterface<T> getInterface(){
        return getInterface(super.getInterface());
    }
}
