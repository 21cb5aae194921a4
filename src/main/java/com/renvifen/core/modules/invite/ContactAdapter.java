/*
 * Renders one list of contacts as rows. getView reuses or inflates the layout chosen by the type,
 * then sets the background, name and extra text, and for static or selectable rows the avatar. The
 * background is decided in steps, and the invited grey overrides the checked highlight.
 * notifyDataSetChanged re-sorts the list in place before notifying, so positions follow the
 * Contact ordering.
 */
package com.renvifen.core.modules.invite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.widgets.CheckableRelativeLayout;
import com.renvifen.core.util.Avatars;

import java.util.Collections;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    /**
     * Decides the inflated layout and whether the checked highlight, the checkbox state and the
     * avatar are shown.
     */
    public enum Type {
        CHECKABLE,  // Checkable row layout
        STATIC,     // No checked state shown
        SELECTABLE  // Highlighted when checked, no checkbox
    }

    private LayoutInflater inflater;
    private List<Contact> contacts;
    private final Type type;
    /**
     * Read once per adapter from application resources; getView uses them to swap a buddy's
     * default extra text for the start-game text.
     */
    private final String START_GAME = Application.getContext().getString(R.string.invite_start_game);
    private final String DEFAULT_EXTRA = Application.getContext().getString(R.string.invite_to_play_now_);


    public ContactAdapter(List<Contact> contacts, Type type) {
        Context context = Application.getContext();
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.type = type;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a name field is replaced with a fresh layout.
        if (convertView == null || convertView.findViewById(R.id.nameText) == null) {
            convertView = loadLayout();
        }

        // Reset first because a recycled row may still carry the previous contact's highlight or
        // grey.
        convertView.setBackgroundColor(Color.WHITE);
        Contact contact = contacts.get(position);
        if (type == Type.CHECKABLE || type == Type.SELECTABLE) {
            boolean checked = contact.isChecked();

            if (checked) {
                convertView.setBackgroundColor(0x889ede40);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            // Only the checkable layout is cast to CheckableRelativeLayout and given the checked
            // state.
            if (type == Type.CHECKABLE) {
                ((CheckableRelativeLayout) convertView).setChecked(checked);
            }
        }

        TextView name = (TextView) convertView.findViewById(R.id.nameText);
        name.setText(contact.getName());

        TextView extra = (TextView) convertView.findViewById(R.id.extraText);
        extra.setText(contact.getExtra());

        // Contacts with a positive user id whose extra is still the default invite text show the
        // start-game text instead.
        if (contact.getUserId() > 0 && contact.getExtra().equals(DEFAULT_EXTRA)) {
            extra.setText(START_GAME);
        }

        if (contact.isInvited()) {
            convertView.setBackgroundColor(0xffeeeeee);
            // Wraps whatever text is shown now, so an invited buddy gets the start-game text
            // inside the invited message.
            extra.setText(Application.getContext().getString(R.string.buddy_is_invited, extra.getText()));
        }

        if (type == Type.STATIC || type == Type.SELECTABLE) {
            ImageView pic = (ImageView) convertView.findViewById(R.id.profilePicture);
            // The avatar is set from the picture URL and user id; checkable rows do not set it.
            Avatars.setAvatar(pic, contact.getPictureUrl(), contact.getUserId());
        }
        return convertView;
    }

    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged() {
        // Sorts the list passed to the constructor in place, so the creator's list, such as a
        // BuddyListAdapter section list, is reordered too.
        Collections.sort(contacts);
        super.notifyDataSetChanged();
    }

    private View loadLayout() {
        View convertView;
        switch (type) {
            case CHECKABLE:
                convertView = inflater.inflate(R.layout.invite_contact_checkable, null);
                break;
            case STATIC:
            case SELECTABLE:
            default:
                convertView = inflater.inflate(R.layout.invite_contact, null);
                break;
        }
        return convertView;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards to re-sort and
     * refresh.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
