/*
 * Builds a list dialog of contacts: setters collect filters, label texts, contact types and an
 * outside listener, and create() installs a contact view provider, lets the parent build the list
 * dialog, then starts a fetch for the chosen types. The fetch callback filters each loaded
 * contact, appends the ones that pass to the inherited list that the adapter wraps, sorts it and
 * refreshes the view. Contacts may also come in through addItems, which keeps the list sorted. The
 * two header methods turn an incentive's figures into a progress header.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.android.internal.util.Predicate;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.widgets.ContactView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ContactDialogBuilder extends ListBodyDialogBuilder<Contact> {
    private static final String TAG = ContactDialogBuilder.class.getCanonicalName();
    /**
     * General filters run on every contact; phone filters run only on contacts that are
     * PhoneContact instances, and only after all general filters pass.
     */
    private List<Predicate<Contact>> predicates = new ArrayList<Predicate<Contact>>();
    private List<Predicate<PhoneContact>> phonePredicates = new ArrayList<Predicate<PhoneContact>>();
    private String text;
    private String disabledText;
    /**
     * Contact types passed to the fetch; when this is left null, create() does not fetch and the
     * dialog shows only items added by hand.
     */
    private Set<ContactManager.ContactType> enumSet;
    /**
     * Outside listener; the fetch callback hands it the full loaded list, including contacts the
     * filters dropped.
     */
    private ContactManager.ContactListener mContactListener;

    public ContactDialogBuilder(Activity activity) {
        super(activity);
    }

    public ContactDialogBuilder(Activity activity, int styleResId) {
        super(activity, styleResId);
    }

    public ContactDialogBuilder withPredicate(Predicate<Contact> predicate) {
        predicates.add(predicate);
        return this;
    }

    public ContactDialogBuilder withPhonePredicate(Predicate<PhoneContact> predicate) {
        phonePredicates.add(predicate);
        return this;
    }

    public ContactDialogBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public ContactDialogBuilder withDisabledtext(String disabledText) {
        this.disabledText = disabledText;
        return this;
    }

    public ContactDialogBuilder withEnumSet(Set<ContactManager.ContactType> enumSet) {
        this.enumSet = enumSet;
        return this;
    }

    public void setContactListener(ContactManager.ContactListener mContactListener) {
        this.mContactListener = mContactListener;
    }

    /**
     * The fetch callback fills the dialog's own list. A contact is kept only if every predicate
     * accepts it; the first rejection moves on to the next contact.
     */
    private void getContactList(Set<ContactManager.ContactType> enumSet) {
        ContactManager.ContactListener contactListener = new ContactManager.ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> loaded) {
                NextContactMatch:
                for (Contact next : loaded) {
                    for (Predicate<Contact> predicate : predicates) {
                        if (!predicate.apply(next)) {
                            continue NextContactMatch;
                        }
                    }
                    if (next instanceof PhoneContact) {
                        for (Predicate<PhoneContact> predicate : phonePredicates) {
                            if (!predicate.apply((PhoneContact) next)) {
                                continue NextContactMatch;
                            }
                        }
                    }
                    list.add(next);
                }
                // Sorting uses Contact's natural order, so new matches mix in among earlier items;
                // the adapter wraps this same list, so one notify refreshes the rows.
                Collections.sort(list);
                if (listView != null) listView.getTypedAdapter().notifyDataSetChanged();
                if (mContactListener != null) {
                    mContactListener.onContactsLoaded(loaded);
                }
            }
        };
        ContactManager.getInstance().withTypes(enumSet).fetchContacts(contactListener);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ContactDialogBuilder withProgressHeader(int headerResource, Incentive incentive) {
        int incentiveDenominator = incentive.getIncentiveDenominator();

        int incentiveQuantity = incentive.getCredit().getQuantity();

        int maximumInvitesAllowed;

        // A maximum reward of 0 falls back to 3 invites. Example: reward 0 and denominator 4 give
        // a bar of 3 × 4 = 12 contacts, with markers every 4 labelled from the credit quantity.
        maximumInvitesAllowed = (incentive.getMaximumReward() != 0) ? incentive.getMaximumReward() : 3;

        int maximumContacts = maximumInvitesAllowed * incentiveDenominator;
        String commodity = incentive.getCredit().getCommodityKey().getName(incentiveQuantity);
        String buddy = getActivity().getResources().getQuantityString(R.plurals.buddy, incentiveDenominator, incentiveDenominator);
        return (ContactDialogBuilder)
                super.withProgressHeader(headerResource,
                        maximumContacts,
                        getActivity().getString(R.string.earn_commodity_for_invites, incentiveQuantity, commodity, buddy),
                        incentiveDenominator,
                        incentiveQuantity);
    }

    public ContactDialogBuilder withIncentive(int headerResource, Incentive incentive) {
        // Unlike withProgressHeader, the bar length is fixed at 25 and the caption uses the invite
        // rule string with quantity, commodity name and denominator.
        return (ContactDialogBuilder) super.withProgressHeader(
                headerResource,
                25,
                getActivity().getString(
                        R.string.incentivized_invite_rule,
                        incentive.getCredit().getQuantity(),
                        incentive.getCredit().getCommodityKey().getName(incentive.getCredit().getQuantity()),
                        incentive.getIncentiveDenominator()),
                incentive.getIncentiveDenominator(),
                incentive.getCredit().getQuantity()
        );
    }

    @Override
    public void addItems(Collection<? extends Contact> items) {
        super.addItems(items);
        // Re-sorts after each bulk add; it does not notify the adapter, so items added after
        // create() show only on the next refresh.
        Collections.sort(list);
    }

    @Override
    @NotNull
    public Dialog create() {
        // Set here, before super.create(), because the parent builds its adapter from this
        // provider; any provider given earlier through withProvider is replaced.
        withProvider(new ContactView.ContactViewProvider(text, disabledText));
        Dialog dialog = super.create();
        if (enumSet != null) {
            // After super.create(): contacts given at once (no permission) find the dialog built.
            getContactList(enumSet);
        }
        return dialog;
    }

    public interface ContactDialogOnClickListener extends ListBodyDialogOnClickListener<Contact> {}
}
