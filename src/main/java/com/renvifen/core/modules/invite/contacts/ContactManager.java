/*
 * Gathers invitable contacts from up to three sources and reports them to a caller's listener as
 * they arrive: Facebook friends, server-side rematch candidates and the device's phone book. One
 * shared instance holds the enabled source set and a running list of everything reported.
 * fetchContacts wraps the caller's listener so each delivered batch is appended to that list
 * before it is forwarded. Facebook friends are cached in app storage with a fetch time and reused
 * for half an hour. Phone contacts are read on a background thread, posted back through a Handler
 * and delivered in batches of five.
 */
package com.renvifen.core.modules.invite.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.invite.api.v2.Friend;
import com.renvifen.core.modules.invite.api.v2.FriendListRequest;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.invite.api.v3.GetBuddiesRequest;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContactManager {


    /**
     * Created eagerly when the class loads, and getInstance hands out this one object, so types
     * and contacts are shared by every caller.
     */
    private static ContactManager ourInstance = new ContactManager();

    /**
     * Starts with all three sources enabled; withTypes replaces the set for every later
     * fetchContacts call on the shared instance.
     */
    Set<ContactType> types = EnumSet.of(ContactType.FACEBOOK, ContactType.CYDERO, ContactType.PHONE);

    public static ContactManager getInstance() {
        return ourInstance;
    }

    private static final String FACEBOOK = "facebook-contacts";

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long MAX_CACHE_AGE = 30 * 60 * 1000L;
    /**
     * Turns a server Friend into a FacebookContact by copying its user id, Facebook uid, name and
     * last active date; both cached and freshly fetched friend lists go through it.
     */
    private Function<Friend,Contact> friendFacebookContactFunction = new Function<Friend, Contact>() {
        @NotNull
        @Override
        public Contact evaluate(@NotNull Friend o) {
            FacebookContact facebookContact = new FacebookContact();
            facebookContact.setUserId(o.getUserId());
            facebookContact.setFacebookUid(o.getFacebookUid());
            facebookContact.setName(o.getName());
            facebookContact.setLastActiveDate(o.getLastActiveDate());
            return facebookContact;
        }
    };

    public enum ContactType {
        FACEBOOK, PHONE, CYDERO
    }

    /**
     * Collects every batch passed through fetchContacts, across all sources and across calls. It
     * is a synchronized list so that appends from separate callbacks don't interleave.
     */
    List<Contact> contacts = Collections.synchronizedList(new ArrayList<Contact>());

    private ContactManager() {

    }

    public interface ContactListener {
        void onContactsLoaded(List<? extends Contact> contacts);
    }

    /**
     * Keeps the given set by reference rather than copying it, and returns this so calls can be
     * chained as getInstance().withTypes(...).fetchContacts(...).
     */
    public ContactManager withTypes(Set<ContactType> types) {
        this.types = types;
        return this;
    }

    /**
     * The listener fires many times: once per Facebook result, once per Cydero result, and once
     * per phone batch of up to five. It does not fire once with a merged list.
     */
    public void fetchContacts (final ContactListener listener) {
        // Each source reports to this wrapper, which records the batch in the shared list and then
        // passes the same list object on to the caller.
        ContactListener internalListener = new ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> contacts) {
                ContactManager.this.contacts.addAll(contacts);
                listener.onContactsLoaded(contacts);
            }
        };
        // Sources start in the order Facebook, phone, Cydero, but results can arrive in any order.
        // A cached Facebook list, or a phone read without permission, reaches the listener before
        // this method returns.
        if (types.contains(ContactType.FACEBOOK)) {
            fetchFacebookContacts(internalListener);
        }
        if (types.contains(ContactType.PHONE)) {
            fetchPhoneContacts(internalListener);
        }
        if (types.contains(ContactType.CYDERO)) {
            fetchCyderoContacts(internalListener);
        }
    }

    private void fetchCyderoContacts(final ContactListener listener) {
        // On success the listener receives the server's candidate list as is. On failure or error
        // it receives an empty list.
        APIAsyncClient.run(new GetBuddiesRequest().toAPIRequest(), new TypedAsyncHttpResponseHandler<ArrayList<RematchCandidate>>(new TypeToken<APIResponse<ArrayList<RematchCandidate>>>(){}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<ArrayList<RematchCandidate>> responseObject) {
                // The raw List lets the ArrayList of RematchCandidate pass through as a list of
                // contacts.
                List contacts = responseObject.getData();
                listener.onContactsLoaded(contacts);
            }

            @Override
            public void onError(Throwable error) {
                listener.onContactsLoaded(new ArrayList<Contact>());
            }

            @Override
            public void onFailure(APIResponse<ArrayList<RematchCandidate>> failureObject) {
                listener.onContactsLoaded(new ArrayList<Contact>());
            }
        });
    }

    /**
     * Gets phone contacts from the phone's contacts provider
     * @param listener
     */
    public void fetchPhoneContacts(final ContactListener listener) {
        // getPhoneContacts creates its Handler on the calling thread, so batches come back on
        // whichever thread calls this, and that thread needs a Looper.
        PhoneContact.ContactCallback callback = getPhoneResponseHandler(listener);
        getPhoneContacts(Application.getContext(), callback);
    }

    private PhoneContact.ContactCallback getPhoneResponseHandler(final ContactListener listener) {
        return new PhoneContact.ContactCallback() {
            // Holds the unique contacts seen so far in one read; each call to
            // getPhoneResponseHandler starts from empty, so duplicates are filtered only within
            // one read.
            List<Contact> safeList = Collections.synchronizedList(new ArrayList<Contact>());
            @Override
            public void onContact(PhoneContact contact) {
                // Duplicates are judged by PhoneContact.equals (same contact id and name). A
                // contact with two phone numbers therefore yields one entry: the first row in the
                // cursor's name order.
                if (safeList.contains(contact)) {
                    return;
                }

                safeList.add(contact);

                // Every fifth unique contact flushes the last five as a subList view of safeList;
                // for example, the 5th and 10th additions send entries 0-4 and 5-9.
                if (safeList.size()%5==0) {
                    listener.onContactsLoaded(safeList.subList(safeList.size()-5, safeList.size()));
                }
            }

            @Override
            public void onComplete() {
                // Sends whatever came after the last full batch. With 12 contacts this is entries
                // 10-11; with exactly 10 it is an empty list; with none at all the caller still
                // gets one empty call.
                int sizeSinceLast = safeList.size()%5;
                listener.onContactsLoaded(safeList.subList(safeList.size()-sizeSinceLast, safeList.size()));
            }
        };
    }

    /**
     * Fetches recently active Facebook contacts
     * @param listener callback to run when contacts have been fetched
     */
    public void fetchFacebookContacts(final ContactListener listener) {
        // Passes no inner handler, so failures reach only the listener, as an empty list.
        fetchFacebookContacts(listener, null);
    }

    @Nullable
    public FriendListResponse getCachedFacebookContacts() {
        // Reads the stored response, with its fetch date, under the facebook-contacts key; callers
        // here treat a null result as no cache.
        return Application.getStorage().get(FACEBOOK, FriendListResponse.class);
    }

    /**
     * Looks up a user in the cached friend list only, with no network call. The result holds at
     * most one Facebook uid as a string, and is empty when there is no cache, no friends list or
     * no friend with that user id.
     */
    public List<String> findCachedFriend(final long userId) {
        FriendListResponse cachedContacts = getCachedFacebookContacts();
        List<String> facebookIds = new ArrayList<>();
        if (cachedContacts == null || cachedContacts.getFriends() == null) {
            return facebookIds;
        }
        List<Friend> friends = cachedContacts.getFriends();
        Friend match = FP.find(new Predicate<Friend>() {
            @Override
            public boolean apply(Friend candidate) {
                return candidate.getUserId() == userId;
            }
        }, friends);

        if (match != null) {
            facebookIds.add(String.valueOf(match.getFacebookUid()));
        }
        return facebookIds;
    }

    /**
     * Fetches recently active Facebook contacts
     * @param listener callback to run when contacts have been fetched
     */
    public void fetchFacebookContacts(final ContactListener listener, @Nullable final TypedAsyncHttpResponseHandler<FriendListResponse> innerHandler) {
        // Serving from the cache needs a stored response whose fetch date is younger than
        // MAX_CACHE_AGE. A list fetched 20 minutes ago (1,200,000 ms) is reused; one fetched 31
        // minutes ago, or one with no date, leads to a server request.
        FriendListResponse friendListResponse = Application.getStorage().get(FACEBOOK, FriendListResponse.class);

        if (friendListResponse != null) {
            //We have friends cached
            Date fetchDate = friendListResponse.getFetchDate();
            if (fetchDate != null) {
                if (new Date().getTime() - fetchDate.getTime() < MAX_CACHE_AGE ) {
                    //Cache is still valid so send it back
                    listener.onContactsLoaded(FP.map(friendFacebookContactFunction, friendListResponse.getFriends()));

                    // Returning here skips the request, so innerHandler is not consulted on a
                    // cache hit.
                    return;
                }
            }
        }

        // Requests the friend list for the logged-in user id from Preferences; on success the
        // handler below refreshes the cache.
        APIAsyncClient.run(new FriendListRequest(Preferences.getInstance().getUserId()).toAPIRequest(), getFacebookResponseHandler(listener, innerHandler));
    }


    /**
     * Handles response of Friend list request
     * @param listener Callback to run when Facebook friends have been fetched
     * @param innerHandler
     * @return Handler for API Response
     */
    private TypedAsyncHttpResponseHandler getFacebookResponseHandler(final ContactListener listener, @Nullable final TypedAsyncHttpResponseHandler<FriendListResponse> innerHandler) {
        return new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>(){}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<FriendListResponse> responseObject) {
                FriendListResponse response = responseObject.getData();
                // On a success with no data this returns without calling the listener, so this
                // source delivers nothing at all rather than an empty list.
                if (response == null) {
                    return;
                }
                // Stamps the response with the current time before storing it; fetchContacts reads
                // this date back for its cache age check.
                response.setFetchDate(new Date());
                Application.getStorage().put(FACEBOOK, response);

                List list = FP.map(friendFacebookContactFunction, response.getFriends());
                listener.onContactsLoaded(list);
            }

            @Override
            public void onFailure(APIResponse<FriendListResponse> failureObject) {
                // innerHandler hears only about failures and errors, never about success. In every
                // failing case the listener still gets an empty list afterward.
                if (innerHandler != null) {
                    innerHandler.onFailure(failureObject);
                }
                listener.onContactsLoaded(new ArrayList<Contact>());
            }

            @Override
            public void onError(Throwable error) {
                if (innerHandler != null) {
                    innerHandler.onError(error);
                }
                listener.onContactsLoaded(new ArrayList<Contact>());
            }
        };
    }

    /**
     * Reads through contacts, sending each to the callback when found. It calls back iteratively on the UI thread so that
     * callback can update the view as it gets results. When complete, calls onComplete.
     * @param context Android context to read from
     * @param callback Callback to fire
     */
    public static void getPhoneContacts(Context context, final PhoneContact.ContactCallback callback) {

        // Runtime permissions exist from API 23, and the check is skipped below that. When
        // READ_CONTACTS is not granted, the callback completes at once, synchronously, with no
        // contacts.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            callback.onComplete();
            return;
        }
        // Bound to the calling thread's Looper, so every onContact and onComplete runs on the
        // thread that called this method.
        final Handler handler = new Handler();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        final String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String PHOTO_URI = ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
        String CONTACT_TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;

        // The order of this projection fixes the column indices read below: 0 name, 1 number, 2
        // contact id, 3 phone type, 4 thumbnail URI.
        String[] PROJECTION = {
                DISPLAY_NAME,
                NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                CONTACT_TYPE,
                PHOTO_URI
        };

        // Rows come back sorted by display name ascending, so batches reach the listener in that
        // order.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(uri, PROJECTION, null, null, sortOrder);

        // A null cursor ends the read at once: the callback completes synchronously with no
        // contacts.
        if (cursor == null) {
            callback.onComplete();

            return;
        }

        // The cursor is walked off the calling thread; only the finished contacts are handed back
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    final String name = cursor.getString(0);
                    String number = cursor.getString(1);

                    long contactId = cursor.getLong(2);

                    int type = cursor.getInt(3);

                    String pictureUrl = cursor.getString(4);

                    // Rows missing a name or a number are skipped, and the email slot is filled
                    // with an empty string.
                    if (name != null && number != null) {
                        final PhoneContact tempContact = new PhoneContact(name, number, "");
                        tempContact.setPictureUrl(pictureUrl);
                        tempContact.setId(contactId);
                        tempContact.setType(type);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onContact(tempContact);
                            }
                        });
                    }

                    cursor.moveToNext();
                }

                cursor.close();

                // Posted after every onContact runnable from this loop, and the handler runs posts
                // in order, so onComplete follows the last contact.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }
}
