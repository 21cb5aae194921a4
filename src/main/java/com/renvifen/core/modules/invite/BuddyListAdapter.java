/*
 * Builds a sectioned contact list for an Android list view. populate sorts the contacts and puts
 * those with a positive id into a buddies section when asked. It groups the rest by the
 * upper-cased first letter of their name, and each section gets its own ContactAdapter. Flat
 * positions run header row, then that section's rows, in insertion order, and getItem,
 * getItemViewType and getView walk the sections the same way. Changes notified on this adapter are
 * passed on to every section adapter.
 */
package com.renvifen.core.modules.invite;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.contacts.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuddyListAdapter extends BaseAdapter {
    private static String TAG = BuddyListAdapter.class.getName();
    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * Keyed by section title in insertion order. This order defines the flat layout and must match
     * the headers list, whose index is used to render each header.
     */
    public final Map<String, ContactAdapter> sections = new LinkedHashMap<String, ContactAdapter>();
    /**
     * Header rows use the invite_list_header layout; index n holds the title of the nth section.
     */
    public final ArrayAdapter<String> headers;
    public Context context;

    public BuddyListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.invite_list_header);
        this.context = context;
        // Forwarding onChanged makes each section adapter re-sort its own contacts, since
        // ContactAdapter sorts in notifyDataSetChanged.
        this.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                for (ContactAdapter a : sections.values()) {
                    a.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Titles must be unique: a repeated title replaces the map entry but appends a second header,
     * so the two no longer line up.
     */
    public void addSection(String section, ContactAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    public void populate(List<Contact> all, boolean useBuddies, boolean selectable) {
        Map<String, ArrayList<Contact>> contacts = new LinkedHashMap<String, ArrayList<Contact>>();
        // Both are cleared so repeated calls rebuild the sections instead of appending to them.
        headers.clear();
        sections.clear();
        // Sorts the caller's list in place; groups keep this order, so letter sections appear in
        // the order of their first contact.
        Collections.sort(all);
        ArrayList<Contact> buddies = new ArrayList<Contact>();
        for (Contact contact : all) {
            // A positive id marks a buddy; when useBuddies is false these contacts are left out
            // entirely, not grouped by letter.
            if (contact.getId() > 0) {
                if (useBuddies) buddies.add(contact);
            } else {
                // Group non-buddy contacts by the first letter of their name
                String section = ("" + contact.getName().charAt(0)).toUpperCase();
                if (contacts.containsKey(section)) {
                    contacts.get(section).add(contact);
                } else {
                    ArrayList<Contact> cList = new ArrayList<Contact>();
                    cList.add(contact);
                    contacts.put(section, cList);
                }
            }
        }
        ContactAdapter.Type type;
        if (selectable) {
            type = ContactAdapter.Type.SELECTABLE;
        } else {
            type = ContactAdapter.Type.STATIC;
        }

        // Added before the letter sections, so buddies sit at the top of the list.
        if (buddies.size() > 0) {
            ContactAdapter buddyAdapter = new ContactAdapter(buddies, type);

            String buddiesKey = Application.getContext().getString(R.string.your_buddies);
            addSection(buddiesKey, buddyAdapter);
        }
        for (String section : contacts.keySet()) {
            ContactAdapter cAdapter = new ContactAdapter(contacts.get(section), type);
            addSection(section, cAdapter);
        }
        // Also fires the observer registered in the constructor, which notifies and re-sorts each
        // section adapter.
        notifyDataSetChanged();
    }

    /**
     * Each section takes its header plus its rows. With sections of 2 and 3 rows, positions 0 and
     * 3 are headers, and 1 and 2 map to the first adapter's items 0 and 1. Position 4 becomes 1
     * after subtracting 3, so it maps to the second adapter's item 0. Positions past the end
     * return null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            ContactAdapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return section;
            } else if (position < size) {
                return adapter.getItem(position - 1);
            } else position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // For the example above, the count is 2+1 plus 3+1, which is 7.
        int total = 0;
        for (ContactAdapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is kept for headers, and each section reserves its own range of types after it.
        int total = 1;
        for (ContactAdapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types are offset by the types used before them. With single-type section adapters,
        // headers get 0, first-section rows get 1 and second-section rows get 2. Positions past
        // the end give -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            ContactAdapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            } else if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            } else position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked; a position past the end gives -1 and so counts as enabled.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the id, so ids shift whenever sections are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionNumber = 0;
        for (Object section : this.sections.keySet()) {
            ContactAdapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // Header rows are inflated anew by the headers adapter from the section index,
                // ignoring convertView.
                return headers.getView(sectionNumber, null, parent);
            } else if (position < size) {
                // Rows pass convertView to the section adapter, which inflates a fresh row if the
                // recycled view has no name text field.
                return adapter.getView(position - 1, convertView, parent);
            } else {
                position -= size;
                sectionNumber++;
            }
        }
        return null;
    }
}
