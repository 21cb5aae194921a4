/*
 * Keeps the aid inbox for the whole process in three synchronized lists: received aid to accept,
 * aid requests to answer, and suggested friends. Two API GET calls refresh the lists, and the
 * actions change them in place. Accepting is a backend POST keyed by Facebook request ids. Sending
 * and requesting first open a Facebook invite for the chosen ids and only report the new request
 * id to the backend once the invite succeeds; the backend's success handler then prunes the
 * answered items. After each of these list changes an AidInboxChangeEvent is posted on the app
 * event bus, so views holding the same list objects can redraw.
 */
package com.renvifen.core.social.aid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.aid.api.AidAcceptPostRequest;
import com.renvifen.core.social.aid.api.AidAcceptPostResponse;
import com.renvifen.core.social.aid.api.AidInboxGetRequest;
import com.renvifen.core.social.aid.api.AidInboxGetResponse;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetRequest;
import com.renvifen.core.social.aid.api.AidInboxSuggestionsGetResponse;
import com.renvifen.core.social.aid.api.AidRequestPostRequest;
import com.renvifen.core.social.aid.api.AidSendPostRequest;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.InboxRequestDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AidInboxManager {
    private static final String TAG = AidInboxManager.class.getCanonicalName();
    /**
     * Created on the first getInstance call, which uses no locking, and kept from then on.
     */
    private static AidInboxManager instance;


    /**
     * Synchronized lists that are never reassigned. The getters return them by reference, so views
     * holding them see every clear, add and remove made here.
     */
    private List<AcceptedDto> accepted;
    private List<RequestedDto> requested;
    private List<SuggestedDto> suggested;

    private AidInboxManager() {
        accepted = Collections.synchronizedList(new ArrayList<AcceptedDto>());
        requested = Collections.synchronizedList(new ArrayList<RequestedDto>());
        suggested = Collections.synchronizedList(new ArrayList<SuggestedDto>());
        // The first getInstance call therefore starts both inbox fetches, and the lists stay empty
        // until the responses arrive.
        update();
    }

    /**
     * Subscribers match on this type. postToEventBus sends a new anonymous instance carrying no
     * data, so receivers reread the lists.
     */
    public interface AidInboxChangeEvent {
        // Marker interface
    }


    public static AidInboxManager getInstance() {
        if (instance == null) {
            instance = new AidInboxManager();
        }
        return instance;
    }

    public List<AcceptedDto> getAccepted() {
        return accepted;
    }

    public List<RequestedDto> getRequested() {
        return requested;
    }

    public void update() {
        // The two requests run independently and each posts its own change event on success. A
        // listener may therefore see two events, in either order.
        APIAsyncClient.run(new AidInboxGetRequest(), inboxHandler);
        APIAsyncClient.run(new AidInboxSuggestionsGetRequest(), suggestionsHandler);
    }

    public void postToEventBus() {
        Application.getEventBus().post(new AidInboxChangeEvent() { });
    }

    public int getRequestCount() {
        // Counts items waiting for the user's response; suggestions are not included.
        return accepted.size() + requested.size();
    }

    private TypedAsyncHttpResponseHandler<AidInboxGetResponse> inboxHandler = new TypedAsyncHttpResponseHandler<AidInboxGetResponse>(new TypeToken<APIResponse<AidInboxGetResponse>>(){}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<AidInboxGetResponse> response) {
            // A missing response or payload leaves the lists as they were and posts no event.
            // Otherwise clear and addAll replace the contents while keeping the same list objects.
            if (response == null || response.getData() == null) return;
            accepted.clear();
            requested.clear();
            accepted.addAll(response.getData().getAidReceived());
            requested.addAll(response.getData().getAidRequested());
            postToEventBus();
        }

        @Override
        public void onFailure(APIResponse<AidInboxGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    private TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse> suggestionsHandler = new TypedAsyncHttpResponseHandler<AidInboxSuggestionsGetResponse>(new TypeToken<APIResponse<AidInboxSuggestionsGetResponse>>(){}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<AidInboxSuggestionsGetResponse> response) {
            if (response == null || response.getData() == null) return;
            suggested.clear();
            suggested.addAll(response.getData().getSuggestions());
            postToEventBus();
        }

        @Override
        public void onFailure(APIResponse<AidInboxSuggestionsGetResponse> response) {
            super.onFailure(response);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    /**
     * Runs acceptAid and passes its results to the caller's listener first. Then, if at least one
     * item was accepted, it opens an invite with the thank message to those items' senders. The
     * send result goes to DefaultHttpResponseHandler.INSTANCE, so no list change follows it.
     */
    public void acceptAndThank(final Activity activity, @Nullable final AcceptAidListener listener, AcceptedDto... tokens) {
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(@NotNull List<AcceptedDto> accepted, @NotNull List<AcceptedDto> failed) {
                if (listener != null) {
                    listener.onComplete(accepted, failed);
                }

                if (!accepted.isEmpty()) {
                    String msg = Settings.getMutableString(R.string.facebook_aid_thank_message);
                    sendAid(activity, msg, DefaultHttpResponseHandler.INSTANCE, getFacebookIds(accepted));
                }
            }
        }, tokens);
    }

    public void acceptAid(final AcceptAidListener listener, AcceptedDto... dto) {
        // With no items it completes at once with two empty lists and makes no request; listener
        // must be non-null for this branch.
        if (dto.length == 0) {
            listener.onComplete(new ArrayList<AcceptedDto>(), new ArrayList<AcceptedDto>());
            return;
        }
        APIAsyncClient.run(
                new AidAcceptPostRequest(getRequestIds(Arrays.asList(dto))),
                new TypedAsyncHttpResponseHandler<AidAcceptPostResponse>(new TypeToken<APIResponse<AidAcceptPostResponse>>(){}.getType()) {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<AidAcceptPostResponse> response) {
                        // A missing response or payload ends here, with no toast, no listener call
                        // and no event.
                        if (response == null || response.getData() == null) return;
                        Map<String, AcceptResponseDto> results = response.getData().getResults();
                        List<AcceptedDto> accepted = new ArrayList<AcceptedDto>();
                        List<AcceptedDto> failed = new ArrayList<AcceptedDto>();
                        String successful = null;
                        String notSuccessful = null;
                        // Results are keyed by Facebook request id, the same ids sent in the
                        // request, and each key is matched back to its item in the manager's
                        // accepted list.
                        for (final Map.Entry<String, AcceptResponseDto> result : results.entrySet()) {
                            AcceptedDto current = FP.find(new Predicate<AcceptedDto>() {
                                @Override
                                public boolean apply(AcceptedDto item) {
                                    return item.getFacebookRequestId().equals(result.getKey());
                                }
                            }, AidInboxManager.this.accepted);
                            // Successful items leave the manager's list so they drop out of the
                            // inbox; failed ones stay for another try.
                            if (result.getValue().isSuccess()) {
                                accepted.add(current);
                                AidInboxManager.this.accepted.remove(current);
                            } else {
                                failed.add(current);
                                // only the last error message is shown
                                notSuccessful = result.getValue().getError().getMessage();
                            }
                        }
                        if (!accepted.isEmpty())
                        {
                            successful = Application.getContext().getString(R.string.aid_accepted_toast, accepted.size());
                        }
                        // With 2 accepted and 1 failed, the toast is the accepted string for 2, a
                        // newline, then the error message. Only failures give the error alone,
                        // only successes give the accepted string, and an empty result map leaves
                        // msg null.
                        String msg = null;
                        if (notSuccessful != null)
                        {
                            msg = successful != null ? successful + "\n" + notSuccessful : notSuccessful;
                        }
                        else
                        {
                            msg = successful;
                        }

                        SafeToast.show(msg, Toast.LENGTH_SHORT);
                        if (listener!= null) listener.onComplete(accepted, failed);
                        postToEventBus();
                    }
                }
        );
    }

    /**
     * Formats the send message with the game name and opens an invite to the requesters. The
     * caller is told and the items are removed only after the backend accepts the resulting
     * request id, so a cancelled or failed invite leaves the requests in the inbox.
     */
    public void helpAndAsk(Activity activity, @Nullable final SendAidListener listener, final RequestedDto... ids) {
        String msg = String.format(Settings.getMutableString(R.string.facebook_aid_sent_message_x), Config.GAME_NAME);
        sendAid(activity, msg, new DefaultHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, @Nullable String content) {
                if (listener != null) listener.onComplete(Arrays.asList(ids));
                requested.removeAll(Arrays.asList(ids));
                postToEventBus();
            }
        }, getFacebookIds(Arrays.asList(ids)));
    }

    /**
     * Accepts every item in accepted at call time, then sends one invite to the senders of the
     * items that succeeded plus all current requesters; for example, 2 successes and 3 requests
     * give one invite to 5 ids. On backend success the send listener receives the requested list,
     * which is then cleared.
     */
    public void respondToAll(final Activity activity, @Nullable final AcceptAidListener acceptListener, @Nullable final SendAidListener sendListener) {
        acceptAid(new AcceptAidListener() {
            @Override
            public void onComplete(@NotNull List<AcceptedDto> accepted, @NotNull List<AcceptedDto> failed) {
                if (acceptListener != null) {
                    acceptListener.onComplete(accepted, failed);
                }
                String msg = String.format(Settings.getMutableString(R.string.facebook_aid_sent_message_x), Config.GAME_NAME);
                List<InboxRequestDto> combined = new ArrayList<InboxRequestDto>();

                combined.addAll(accepted);
                // Requests are read when the accept finishes, not when respondToAll was called.
                combined.addAll(AidInboxManager.this.requested);
                // With nothing accepted and no requests, no invite dialog is opened.
                if (!combined.isEmpty())
                {
                    sendAid(activity, msg, new DefaultHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, @Nullable String content) {
                                    // sendListener gets the manager's own list, which is cleared
                                    // right after the call, so the listener has to use its
                                    // contents before returning.
                                    if (sendListener != null) sendListener.onComplete(AidInboxManager.this.requested);
                                    AidInboxManager.this.requested.clear();
                                    postToEventBus();
                                }
                            }, getFacebookIds(combined)
                    );
                }
            }
        }, accepted.toArray(new AcceptedDto[accepted.size()]));
    }

    /**
     * Opens the invite for the comma-joined ids. The parsed success listener supplies the created
     * request id and the ids actually invited; only these are posted to the backend, whose result
     * goes to handler.
     */
    private void sendAid(Activity activity, String msg, final DefaultHttpResponseHandler handler, final String... facebookIds) {
        FacebookHelper.getInstance().invite(activity, StringUtils.join(facebookIds, ","), msg, new Inviting.ParsedOnInviteSuccessListener(){
            @Override
            public void onInviteSuccess(String facebookRequestId, List<String> facebookIds) {
                // If the dialog returns no request id or no recipients, nothing is posted and
                // handler is never called, so the caller's list is left unchanged.
                if (facebookRequestId != null && !facebookIds.isEmpty())
                {
                    APIAsyncClient.run(new AidSendPostRequest(facebookRequestId, facebookIds.toArray(new String[facebookIds.size()])), handler);
                }
            }
        }, new Inviting.OnInviteFailureListener(){
            // An invite failure is ignored, and handler is not called.
            @Override
            public void onInviteFailure() {
            }
        });
    }

    /**
     * Formats the request message with the game name and asks the chosen suggested friends. On
     * backend success they are removed from the suggestions and a change event is posted.
     */
    public void requestAid(Activity activity, final SuggestedDto... dtos) {
        String msg = String.format(Settings.getMutableString(R.string.facebook_aid_request_message), Config.GAME_NAME);

        requestAid(activity, msg, new DefaultHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, @Nullable String content) {
                        suggested.removeAll(Arrays.asList(dtos));
                        postToEventBus();
                    }
                }, getFacebookIds(Arrays.asList(dtos))
        );
    }

    /**
     * Unlike sendAid, this reads the request id from the request key of the raw dialog result. It
     * posts that id with the ids the caller chose, not the ids the dialog reports.
     */
    private void requestAid(Activity activity, String msg, final DefaultHttpResponseHandler responseHandler, final String... facebookIds) {
        FacebookHelper.getInstance().invite(activity, StringUtils.join(facebookIds, ","), msg, new Inviting.OnInviteSuccessListener(){
            @Override
            public void onInviteSuccess(Bundle values) {
                String requestId = values.getString("request");
                APIAsyncClient.run(new AidRequestPostRequest(requestId, facebookIds), responseHandler);
            }
        }, new Inviting.OnInviteFailureListener(){
            @Override
            public void onInviteFailure() {
            }
        });
    }

    public List<SuggestedDto> getSuggested() {
        return suggested;
    }


    /**
     * Maps each item to its getFacebookId for use as invite recipients.
     */
    private <T extends InboxRequestDto> String[] getFacebookIds(List<T> requests) {
        return getFacebookIdList(requests).toArray(new String[requests.size()]);
    }

    /**
     * Maps each item to its Facebook request id, the key used by the accept endpoint and its
     * results.
     */
    private <T extends AcceptedDto> String[] getRequestIds(List<T> requests) {
        return getRequestIdList(requests).toArray(new String[requests.size()]);
    }

    private <T extends InboxRequestDto> List<String> getFacebookIdList(List<T> requests) {
        return FP.map(new Function<T, String>() {
            @Override
            @NotNull
            public String evaluate(@NotNull T value) {
                return value.getFacebookId();
            }
        }, requests);
    }

    private <T extends AcceptedDto> List<String> getRequestIdList(List<T> requests) {
        return FP.map(new Function<T, String>() {
            @Override
            @NotNull
            public String evaluate(@NotNull T value) {
                return value.getFacebookRequestId();
            }
        }, requests);
    }

    /**
     * Told which requests were answered with aid.
     */
    public interface SendAidListener
    {
        void onComplete(@NotNull List<RequestedDto> sent);
    }
    /**
     * Splits accept results into accepted and failed; both lists are non-null and may be empty.
     */
    public interface AcceptAidListener
    {
        void onComplete(@NotNull List<AcceptedDto> accepted, @NotNull List<AcceptedDto> failed);
    }
}
