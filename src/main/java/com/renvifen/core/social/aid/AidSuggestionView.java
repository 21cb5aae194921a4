/*
 * Renders one suggested contact in the friend-selection dialog: an avatar, the contact's name, and
 * a check indicator. setItem fills in only the content. setActivated switches the row's whole look
 * between the selected and unselected styles, so the activated state and the styling always change
 * together. ViewProvider maps every suggestion to one layout and resets nothing, leaving all
 * styling to setActivated.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.util.AvatarSetter;
import com.renvifen.core.util.Utils;

public class AidSuggestionView extends LinearLayout implements Populatable<SuggestedDto> {
    private static final String TAG = AidSuggestionView.class.getCanonicalName();

    private ImageView avatar;
    private TextView textView;
    private ImageView button;
    private SuggestedDto facebookContact;

    public AidSuggestionView(Context context) {
        super(context);
    }

    public AidSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        // Here the button is an ImageView holding the check indicator, unlike the Button in the
        // inbox row.
        button = (ImageView) findViewById(R.id.button);
    }

    @Override
    public void setItem(SuggestedDto facebookContact) {
        this.facebookContact = facebookContact;

        new AvatarSetter(avatar)
                .fromUrl(facebookContact.getAvatarUrl())
                .set();

        final String name = this.facebookContact.getName();
        // The action is always empty, so unlike the inbox row no phrase depends on state; only the
        // name carries information.
        String action = "";

        TitleSubtitle titleSubtitle = new TitleSubtitle(name, action);
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(titleSubtitle.getText());
    }

    @Override
    public void setActivated(boolean activated) {
        // The superclass call runs first so the view's activated state is updated before
        // restyling. Every call restyles fully, whichever state it sets.
        super.setActivated(activated);
        // An activated row reuses the suggested inbox background and shows the filled check; an
        // inactive one reuses the accepted background and the blank check.
        if (activated) {
            Utils.setBackgroundMaintainPadding(this, R.drawable.request_inbox_background_suggested);
            getTextView().setTextColor(Color.parseColor("#FFFFFF"));
            getButton().setImageResource(R.drawable.circle_check_indicator);
        } else {
            Utils.setBackgroundMaintainPadding(this, R.drawable.request_inbox_background_accepted);
            getButton().setImageResource(R.drawable.circle_check_indicator_blank);
            getTextView().setTextColor(Color.parseColor("#005993"));
        }
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getButton() {
        return button;
    }

    public static class ViewProvider extends ModelDrivenPopulatableProvider<SuggestedDto, AidSuggestionView> {
        @Override
        protected int[] defineLayouts() {
            return new int[] { R.layout.aid_inbox_suggestion_view };
        }

        @Override
        public int getLayout(SuggestedDto item) {
            return R.layout.aid_inbox_suggestion_view;
        }

        /**
         * Returns the view unchanged, so a recycled row keeps its previous activated styling until
         * setActivated runs again.
         */
        @Override
        public AidSuggestionView reset(AidSuggestionView aidInboxView) {
            return aidInboxView;
        }
    }
}
