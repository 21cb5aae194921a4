/*
 * Renders one aid inbox row: an avatar, a name followed by an action phrase, and a button.
 * Inflation binds the child views. The providers' reset methods restyle the row and record its
 * Mode. setItem fills in the content and reads that Mode to pick the action phrase, so reset must
 * run before setItem for the phrase to match the styling. Suggested and requested rows share the
 * REQUESTED styling, and accepted rows get their own. Because a reused row keeps its Mode,
 * restyling runs only when the Mode it needs differs from the one it has.
 */
package com.renvifen.core.social.aid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.InboxRequestDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.util.AvatarSetter;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;

public class AidInboxView extends LinearLayout implements Populatable<InboxRequestDto> {
    private static final String TAG = AidInboxView.class.getCanonicalName();

    private ImageView avatar;
    private TextView textView;
    private Button button;
    /**
     * Holds the last item passed to setItem.
     */
    private InboxRequestDto facebookContact;
    /**
     * Records which styling was last applied. It is null until a provider's reset sets it, and
     * setItem treats null the same as REQUESTED.
     */
    private Mode mode;

    private enum Mode { ACCEPTED, REQUESTED }

    public AidInboxView(Context context) {
        super(context);
    }

    public AidInboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidInboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up only after inflation, so a view constructed directly in code
        // would leave these fields null.
        avatar = (ImageView) findViewById(R.id.avatar);
        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    public void setItem(InboxRequestDto facebookContact) {
        this.facebookContact = facebookContact;

        new AvatarSetter(avatar)
                .fromUrl(facebookContact.getAvatarUrl())
                .set();

        final String name = this.facebookContact.getName();
        // ACCEPTED selects sent_you_aid; REQUESTED or a still-null Mode selects needs_aid.
        String action = Settings.getMutableString(mode == Mode.ACCEPTED ?
                R.string.sent_you_aid : R.string.needs_aid);

        TitleSubtitle titleSubtitle = new TitleSubtitle(name, action);
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f), null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        textView.setText(titleSubtitle.getText());
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Every item maps to the single request_inbox_item_view layout. reset returns the view
     * untouched, so a row from this provider keeps whatever styling and Mode it already had.
     */
    public static class ViewProvider<T extends InboxRequestDto> extends ModelDrivenPopulatableProvider<T, AidInboxView> {
        @Override
        protected int[] defineLayouts() {
            return new int[] { R.layout.request_inbox_item_view };
        }

        @Override
        public int getLayout(T item) {
            return R.layout.request_inbox_item_view;
        }

        @Override
        public AidInboxView reset(AidInboxView aidInboxView) {
            return aidInboxView;
        }
    }

    /**
     * Shared by suggested and requested rows: both end up in Mode.REQUESTED with the suggested
     * background, button drawable, button text and text color.
     */
    private static class BaseSuggestedViewProvider<T extends InboxRequestDto> extends ViewProvider<T> {
        @Override
        public AidInboxView reset(final AidInboxView aidInboxView) {
            // Comparing with the target Mode skips restyling a reused row that is already in this
            // state. A new row's null Mode always differs, so it gets styled once.
            if (aidInboxView.getMode() != Mode.REQUESTED) {
                Utils.setBackgroundMaintainPadding(aidInboxView, R.drawable.request_inbox_background_suggested);
                Utils.setBackgroundMaintainPadding(aidInboxView.getButton(), R.drawable.button_request_inbox_suggested_states);
                aidInboxView.getButton().setText(R.string.button_request_inbox_suggested);
                aidInboxView.getTextView().setTextColor(Color.parseColor("#FFFFFF"));

                // Mode is set last so that it records the styling just applied; setItem later
                // reads it to choose the action phrase.
                aidInboxView.setMode(Mode.REQUESTED);
            }
            return aidInboxView;
        }
    }

    public static class SuggestedViewProvider extends BaseSuggestedViewProvider<SuggestedDto> { }
    public static class RequestedViewProvider extends BaseSuggestedViewProvider<RequestedDto> { }


    public static class AcceptedViewProvider extends ViewProvider<AcceptedDto> {
        @Override
        public AidInboxView reset(final AidInboxView aidInboxView) {
            // Mirrors the suggested case. The same four properties are replaced (row background,
            // button background, button text and text color), so a row switched from REQUESTED
            // keeps no suggested styling.
            if (aidInboxView.getMode() != Mode.ACCEPTED) {
                Utils.setBackgroundMaintainPadding(aidInboxView, R.drawable.request_inbox_background_accepted);
                Utils.setBackgroundMaintainPadding(aidInboxView.getButton(), R.drawable.button_request_inbox_accepted_states);
                aidInboxView.getButton().setText(R.string.button_request_inbox_accepted);
                aidInboxView.getTextView().setTextColor(Color.parseColor("#005993"));

                aidInboxView.setMode(Mode.ACCEPTED);
            }
            return aidInboxView;
        }
    }
}
