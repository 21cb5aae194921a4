/*
 * Sends SMS invitations to phone contacts and records each batch in invite history, achievement
 * progress and analytics. The "send to all" path runs from the confirmation dialog through smsAll,
 * which gathers contacts asynchronously through ContactManager and filters them with a predicate.
 * When the callback completes, smsAll caps the list at a configured maximum by random sampling and
 * passes it to dispatchSMS, which splits the message and sends it to each invitee. The spinner
 * shown when the user confirms is hidden only at the end of that callback. findEmail separately
 * fills a contact's email from the contacts provider.
 */
package com.renvifen.core.modules.invite;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.invite.contacts.SmsInviteHistory;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.contacts.PhoneContactFilterBuilder;
import com.renvifen.core.social.contacts.PhoneContactType;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class InviteHelper {

    /**
     * Evaluated once when the class loads; canSendSMS returns this cached value and never queries
     * the package manager again.
     */
    private static Boolean hasTelephony = Application.getContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);

    public static boolean canSendSMS() {
        return hasTelephony;
    }

    /**
     * A null content returns before anything is recorded; otherwise history, achievement progress
     * and analytics are updated before any send is attempted, so they count invitees even when a
     * later send fails.
     */
    public static <U extends Contact> void dispatchSMS(List<U> contacts, String content) {
        if (content == null) { return; }
        List<Invitee> invitees = Invitee.fromContactList(contacts);
        SmsInviteHistory.getInviteHistory().invitationsSent(contacts);

        AchievementManager.getInstance().track(new ProgressDto("SMSInvitesSent", invitees.size()));
        Application.getAnalytics().log(Analytics.NEW_invite_sms_created, new Params().put("sms count", invitees.size()));

        SmsManager smsManager = SmsManager.getDefault();
        // The text is split once into SMS-sized parts, and the same parts are sent to every
        // invitee.
        ArrayList<String> parts = smsManager.divideMessage(content);
        ArrayList<PendingIntent> partsSentIntents = new ArrayList<>();
        ArrayList<PendingIntent> partsDeliveryIntents = new ArrayList<>();
        // Builds one sent and one delivery PendingIntent per part, because
        // sendMultipartTextMessage pairs these lists with the parts list by position.
        for (String part : parts) {
            PendingIntent sentIntent = PendingIntent.getBroadcast(Application.getContext(), 0, new Intent(), 0);
            PendingIntent deliveryIntent = PendingIntent.getBroadcast(Application.getContext(), 0, new Intent(), 0);
            partsSentIntents.add(sentIntent);
            partsDeliveryIntents.add(deliveryIntent);
        }
        for (Invitee i : invitees) {
            Timber.d("Sent to: %s", i.getPhone());
            // A failure for one recipient is logged and the loop moves on, so one bad number does
            // not stop the remaining sends.
            try {
                smsManager.sendMultipartTextMessage(i.getPhone(), null, parts, partsSentIntents, partsDeliveryIntents);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Recipient or text empty; SMS not sent");
            } catch (NullPointerException e) { // LG had some bug with this
                Timber.e(e, "NPE, probably in LG's buggy LGMDMUIMessageAdapter; SMS not sent");
            }
        }
    }

    /**
     * Confirming dismisses the dialog, shows a spinner that smsAll hides when its contact callback
     * completes, and sends the configured content. Declining logs a dismiss event and records the
     * decline with ViralityManager.
     */
    public static void showSmsAllDialog(final BaseActivity activity) {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.invite_virality_sms_all_body)
            .setTitle(R.string.invite_virality_sms_all_title)
            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SpinnerHelper.showSpinner(activity, R.string.invite_virality_sms_all_sending);
                    smsAll(Settings.getMutableString(R.string.invite_virality_sms_all_content));
                }
            })
            .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Application.getAnalytics().log(Analytics.VIRAL_sms_virality, new Params().put("action", "dismiss"));
                    dialog.dismiss();
                    ViralityManager.recordDecline();
                }
            })
            .setIcon(R.drawable.ic_launcher)
            .show();
    }

    private static void smsAll(final String message) {
        Date excludedDate = new Date();
        // days to milliseconds
        excludedDate.setTime((long)(new Date().getTime() - 86400000d * Settings.getMutableInt(R.integer.sms_exclude_reinvite_days)));

        final PhoneContactFilterBuilder phoneFilterBuilder = new PhoneContactFilterBuilder();
        // Keeps only contacts not invited after the cutoff that have a mobile or work-mobile
        // number, are domestic and are not special numbers.
        final Predicate<PhoneContact>                  predicate = phoneFilterBuilder
                .excludeInvitedAfter(excludedDate)
                .matchAny(PhoneContactType.MOBILE, PhoneContactType.WORK_MOBILE)
                .matchDomestic()
                .excludeSpecialNumbers()
                .build();

        final ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();

        // onContact runs once per contact and fills the shared list before onComplete reads it, so
        // the list must be declared outside the callback.
        ContactManager.getPhoneContacts(Application.getContext(), new PhoneContact.ContactCallback() {
            @Override
            public void onContact(PhoneContact contact) {
                if (predicate.apply(contact)) {
                    contacts.add(contact);
                }
            }

            @Override
            public void onComplete() {
                List<Invitee> inviteeList;
                final int count = Settings.getMutableInt(R.integer.virality_sms_all_max_count);
                final List<PhoneContact> contactsForInvite = new ArrayList<PhoneContact>(count);

                // When the filtered list fits within the maximum, every matching contact is
                // invited.
                if (contacts.size() <= count) {
                    contactsForInvite.addAll(contacts);
                } else {
                    // pick count distinct contacts at random
                    Random rand = new Random();
                    // Draws random indexes and retries duplicates until count distinct ones are
                    // found. For example, 10 contacts and count 3 give three different indexes
                    // from 0 to 9. This branch runs only when the list is larger than count, so
                    // unused indexes always remain.
                    int finalCount = contacts.size();
                    List<Integer> randomIndexes = new ArrayList<Integer>();
                    for (int i = 0; i < count; i++) {
                        int j;
                        do {
                            j = rand.nextInt(finalCount);
                        } while (randomIndexes.contains(j));
                        randomIndexes.add(j);
                        contactsForInvite.add(contacts.get(j));
                    }
                }

                // This list is used only for the quantity in the analytics event; dispatchSMS
                // derives its own invitees from the contacts.
                inviteeList = FP.map(new Function<PhoneContact, Invitee>() {
                    @Override
                    @NotNull
                    public Invitee evaluate(@NotNull PhoneContact contact) {
                        return contact.toInvitee();
                    }
                }, contactsForInvite);

                Application.getAnalytics().log(Analytics.VIRAL_sms_virality, new Params().put("action", "send").put("quantity", inviteeList.size()));

                // The message goes through the application's string processor before dispatch, and
                // the spinner is hidden only after dispatchSMS returns.
                dispatchSMS(contactsForInvite, Application.getInstance().getStringProcessor().process(message));

                SpinnerHelper.hideSpinner();
            }
        });
    }

    /**
     * Queries the email rows for this contact id and sets the email from the first row. The email
     * is left unchanged when no row exists or the cursor is null.
     */
    public static void findEmail(PhoneContact contact) {
        ContentResolver cr = Application.getContext().getContentResolver();
        Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contact.getId(),
                null, null);
        if (emailCursor != null) {
            emailCursor.moveToFirst();

            if (!emailCursor.isAfterLast()) {
                contact.setEmail(emailCursor.getString(0));
            }

            emailCursor.close();
        }
    }
}
