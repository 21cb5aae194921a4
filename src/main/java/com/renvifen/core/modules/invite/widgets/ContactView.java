/*
 * A list row that shows one Contact's name and avatar, a line of subtext and a checkmark, and
 * updates itself when its enabled or activated state changes. The child views are looked up once
 * in onFinishInflate, so setItem, setEnabled and setActivated need the layout to be inflated
 * first. The nested provider inflates contact_view rows. Its reset writes one shared subtext and
 * one shared disabled text into each row it returns, so every row from the same provider shows the
 * same secondary line.
 */
package com.renvifen.core.modules.invite.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.util.Avatars;

public class ContactView extends RelativeLayout implements
        Populatable<Contact>, Actionable {
    @SuppressWarnings("unused")
    private static final String TAG = ContactView.class.getCanonicalName();

    private ImageView avatar;
    private ImageView selectedCheckmark;
    private TextView name;
    private TextView extraText;

    private String disabledText;

    public ContactView(Context context) {
        super(context);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout. If one is missing, its field stays null and
        // the later setters throw NullPointerException.
        avatar = (ImageView) findViewById(R.id.profilePicture);
        name = (TextView) findViewById(R.id.nameText);
        extraText = (TextView) findViewById(R.id.extraText);
        selectedCheckmark = (ImageView) findViewById(R.id.selected_checkmark);
    }

    @Override
    public void setItem(Contact contact) {
        name.setText(contact.getName());
        Avatars.setAvatar(avatar, contact.getPictureUrl(), contact.getUserId());
    }

    public void setDisabledText(String disabledText) {
        this.disabledText = disabledText;
    }

    private void setSubtext(String text) {
        extraText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            selectedCheckmark.setVisibility(View.INVISIBLE);
            // Disabling replaces the subtext with disabledText, which is null when the provider
            // was built with one argument, so the text shows empty. Enabling the row again leaves
            // this text in place until the provider's reset sets the subtext again.
            extraText.setText(disabledText);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        // Activation shows the row as selected, with a tinted background and a visible checkmark.
        // Deactivation returns both to a transparent background and a hidden checkmark.
        if(activated) {
            this.setBackgroundColor(getResources().getColor(
                    R.color.contact_view_selected));
            selectedCheckmark.setVisibility(View.VISIBLE);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
            selectedCheckmark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getActionButton(int position) {
        // The whole row is the action target, whatever the position.
        return this;
    }

    public static class ContactViewProvider extends ModelDrivenPopulatableProvider<Contact, ContactView> {
        private final String text;
        private final String disabledText;

        public ContactViewProvider(String text) {
            this.text = text;
            this.disabledText = null;
        }

        public ContactViewProvider(String text, String disabledText) {
            this.text = text;
            this.disabledText = disabledText;
        }

        @Override
        public ContactView reset(ContactView view) {
            // Writes this provider's strings into the view, which replaces any subtext and
            // disabled text left from the view's earlier use.
            view.setSubtext(text);
            view.setDisabledText(disabledText);
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            // There is only one layout, so getLayout returns the same id for every Contact.
            return new int[]{R.layout.contact_view};
        }

        @Override
        public int getLayout(Contact data) {
            return R.layout.contact_view;
        }
    }
}
