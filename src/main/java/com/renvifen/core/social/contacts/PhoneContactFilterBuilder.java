/*
 * Assembles a phone-contact filter from chained rules. Each method appends one predicate to a
 * shared list and returns this, and build passes the whole list to FP.conjunctionPredicate. The
 * constructor puts a non-null check first, so later rules sit after it. Rule state such as the
 * device country or the invite history is captured when the builder method is called, not when the
 * built predicate runs.
 */
package com.renvifen.core.social.contacts;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PhoneContactFilterBuilder {

    private static final String TAG = PhoneContactFilterBuilder.class.getCanonicalName();
    /**
     * Shared by every add method, and its order follows the order in which the builder methods
     * were called.
     */
    private final ArrayList<Predicate<PhoneContact>> predicates = new ArrayList<Predicate<PhoneContact>>();

    public PhoneContactFilterBuilder() {
        predicates.add(new Predicate<PhoneContact>() {
            @Override
            public boolean apply(PhoneContact t) {
                return t != null;
            }
        });
    }

    /**
     * Matches only domestic numbers
     */
    public PhoneContactFilterBuilder matchDomestic() {
        final String countryCode = java.util.Locale.getDefault().getCountry();

        predicates.add(new Predicate<PhoneContact>() {

            @Override
            public boolean apply(PhoneContact contact) {

                return contact.getNumber() != null && naiveFilter(contact.getNumber());
            }

            private boolean naiveFilter(String n) {
                // On a US device, "+15551234567" passes, "+445551234" and "0115551234" fail, and
                // "5551234" passes; on any other device every non-null number passes.
                return !"us".equals(countryCode.toLowerCase(Locale.US)) ||
                        n.startsWith("+1") ||
                        !n.startsWith("+") && !n.startsWith("011");
            }
        });

        return this;
    }

    /**
     * Excludes numbers that have been invited after the passed date.
     */
    public PhoneContactFilterBuilder excludeInvitedAfter(final @NotNull Date date) {
        predicates.add(new Predicate<PhoneContact>() {

            // Fetched once when excludeInvitedAfter runs, not on each apply.
            private SmsInviteHistory history = SmsInviteHistory.getInviteHistory();

            @Override
            public boolean apply(PhoneContact t) {
                // With no date on the contact, the invite history decides. The contact passes when
                // nothing is recorded or when the newest invite is strictly before date, so an
                // invite at exactly date excludes it.
                if (t.getInvitedDate() == null) {
                    Date newestInviteForContact = history.mostRecentInvite(t);

                    return (newestInviteForContact != null && newestInviteForContact.before(date)) ||
                            null == newestInviteForContact;
                }

                // Otherwise only the contact's own date is checked, and the history is not
                // consulted.
                return t.getInvitedDate() == null || t.getInvitedDate().before(date);
            }
        });

        return this;
    }

    /**
     * Excludes numbers that start with # and anything that looks like a toll free number
     * N.B. this only works with domestic numbers. Doesn't attempt to deal with international numbers.
     */
    public PhoneContactFilterBuilder excludeSpecialNumbers() {
        predicates.add(new Predicate<PhoneContact>() {
            @Override
            public boolean apply(PhoneContact t) {
                String number = t.getNumber();
                // A null number is rejected here even when matchDomestic was not added.
                if (number == null || number.startsWith("#")) {
                    return false;
                }

                // removing leading + from shortcode/free numbers to make the
                // parsing easier
                if (number.startsWith("+")) {
                    // Stripping lets "+18005551234" reach the 11-character check as "18005551234".
                    number = number.substring(1, number.length());
                }

                // Length counts every character, so "1-800-555-1234" (14 characters) skips both
                // checks below and passes.
                if (number.length() < 7) {
                    return false;
                }

                // For example, "18885551234" starts with 1 and has "888" at index 1, so it is
                // rejected. Any length from 7 up other than 10 or 11 passes.
                if (number.length() == 11) {
                    // naive domestic check
                    if (number.startsWith("1") && (number.startsWith("800", 1) || // toll
                                                                                   // free
                                                                                   // 800
                            number.startsWith("844", 1) || // toll free 844
                            number.startsWith("855", 1) || // toll free 855
                            number.startsWith("866", 1) || // toll free 866
                            number.startsWith("888", 1) || // toll free 888
                            number.startsWith("900", 1)) // premium 900
                    ) {
                        return false;
                    }
                } else if (number.length() == 10) {
                    // Same like the previous case, but without the leading 1 (US
                    // specific?)
                    if (number.startsWith("800") || // toll free 800
                            number.startsWith("844") || // toll free 844
                            number.startsWith("855") || // toll free 855
                            number.startsWith("866") || // toll free 866
                            number.startsWith("888") || // toll free 888
                            number.startsWith("900")) // premium 900
                    {
                        return false;
                    }
                }

                return true;
            }
        });

        return this;
    }

    /**
     * Matches only types you specify
     */
    public PhoneContactFilterBuilder matchAny(final PhoneContactType... types) {
        predicates.add(new Predicate<PhoneContact>() {
            @Override
            public boolean apply(PhoneContact t) {
                if (t.getType() == null) {
                    return false;
                }

                // The list is rebuilt from the varargs array on every call; with no types given,
                // every contact that has a type is rejected.
                List<PhoneContactType> typeList = new ArrayList<PhoneContactType>(types.length);
                typeList.addAll(Arrays.asList(types));

                return typeList.contains(t.getType());
            }
        });

        return this;
    }

    public Predicate<PhoneContact> build() {
        return FP.conjunctionPredicate(predicates);
    }
}
