/*
 * Builds chat API requests for one game from settings stored by chained with*, after, before and
 * clear calls, then runs one of four operations: load, send, clear or mark read. Each operation
 * reads the API version from GameContext and builds the matching versioned request DTO, for
 * version 2 or 3; any other version sends nothing and returns silently. Requests run
 * asynchronously through APIAsyncClient, and results go to MessagesListener or ClearListener, with
 * each response DTO turned into a ChatMessage through its build(). Setters only store values, and
 * the checks that throw IllegalArgumentException run when getMessages, sendMessage or
 * clearMessages is called. Stored settings persist between calls, so a reused instance keeps its
 * earlier filters.
 */
package com.renvifen.jarcore.chat.datasource;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * A client for the game chat REST API.
 */
public class MessagesDataSource {
    /**
     * Null means unset; getMessages and sendMessage reject null, and clearMessages checks it only
     * on API v2.
     */
    private String gameId = null;
    /**
     * -1 marks the user id as unset; getMessages then omits the sender filter, and clearMessages
     * on API v2 rejects it.
     */
    private long userId = -1;
    /**
     * Read only by the API v3 load path, where it is passed on as the clear-unread flag of the
     * request.
     */
    private boolean clearUnread = false;
    /**
     * Only element 0 is ever read: as the recipient on API v2 and as the opponent to match in
     * markMessagesRead, so callers must pass at least one element.
     */
    private long[] opponents = null;
    /**
     * after and before cannot both be set for getMessages, and sendMessage and the v2 clear path
     * reject either one being set.
     */
    private ChatMessage afterMessage = null;
    private ChatMessage beforeMessage = null;
    /**
     * Read only by clearMessages on API v3, where its message id is sent; when unset, a null id is
     * sent.
     */
    private ChatMessage clearMessage = null;
    /**
     * Text to send; sendMessage requires it.
     */
    private String message = null;

    /**
     * Receives loaded or sent messages; sendMessage requires it and also requires clearListener to
     * be unset.
     */
    private MessagesListener messagesListener;
    private ClearListener clearListener;

    /**
     * Set the game instance to query.
     *
     * @param gameId Required. No default.
     */
    public MessagesDataSource withGameId(String gameId) {
        this.gameId = gameId;

        return this;
    }

    /**
     * Set the user id.
     *
     * @param userId Optional for loading, required for clearing on API v2.
     */
    public MessagesDataSource withUserId(long userId) {
        this.userId = userId;

        return this;
    }

    /**
     * Clear the unread set of messages
     */
    public MessagesDataSource withClearUnread() {
        this.clearUnread = true;

        return this;
    }

    /**
     * Filter to messages between this user and opponent.
     *
     * @param opponents Optional. No filter by default.
     */
    public MessagesDataSource withOpponents(long[] opponents) {
        this.opponents = opponents;

        return this;
    }

    /**
     * Filter to messages after this point in time.
     *
     * @param afterMessage Optional. No filter by default.
     */
    public MessagesDataSource after(ChatMessage afterMessage) {
        this.afterMessage = afterMessage;

        return this;
    }

    /**
     * Filter to messages before this point in time.
     *
     * @param beforeMessage Optional. No filter by default.
     */
    public MessagesDataSource before(ChatMessage beforeMessage) {
        this.beforeMessage = beforeMessage;

        return this;
    }

    /**
     * Sets the messages up to the given point in time as deleted @ server
     */
    public MessagesDataSource clear(ChatMessage clearMessage) {
        this.clearMessage = clearMessage;

        return this;
    }

    /**
     * Sets the content for sending / updating a chat message as message to API.
     */
    public MessagesDataSource withMessage(String message) {
        this.message = message;

        return this;
    }

    public MessagesDataSource withMessagesListener(MessagesListener messagesListener) {
        this.messagesListener = messagesListener;

        return this;
    }

    public MessagesDataSource withClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;

        return this;
    }

    public MessagesDataSource getMessages() {
        // Checks run before the version switch, so a missing setting throws at once instead of
        // producing a failed request; the method returns right after queuing the request and the
        // listener is called later.
        if (this.gameId == null) throw new IllegalArgumentException("set gameId");
        if (this.messagesListener == null) throw new IllegalArgumentException("set messagesListener");
        if (this.afterMessage != null && this.beforeMessage != null) throw new IllegalArgumentException("can't call both after() and before()");

        switch (GameContext.getInstance().getApi().version) {
            case 2:
                // Each filter is copied only when set, so unset values keep the DTO's defaults and
                // are left out of the query string.
                V2MessagesGetRequestDto request = new V2MessagesGetRequestDto(this.gameId);

                if (this.userId != -1) {
                    request.withSenderUserId(this.userId);
                }
                if (this.opponents != null) {
                    // Only the first opponent becomes the recipient filter.
                    request.withRecipientUserId(this.opponents[0]);
                }
                if (this.afterMessage != null) {
                    request.after(this.afterMessage);
                }
                if (this.beforeMessage != null) {
                    request.before(this.beforeMessage);
                }

                APIRequest apiRequest = request.toAPIRequest();
                // The anonymous TypeToken subclass keeps the full generic type, so the handler can
                // deserialize the envelope into a list of v2 DTOs.
                TypeToken v2typeToken = new TypeToken<APIResponse<List<V2MessagesGetResponseDto>>>(){};
                APIAsyncClient.run(apiRequest, new TypedAsyncHttpResponseHandler<List<V2MessagesGetResponseDto>>(v2typeToken) {
                    @Override
                    public void onSuccess(int statusCode, APIResponse<List<V2MessagesGetResponseDto>> response) {
                        final List<V2MessagesGetResponseDto> data = response.getData();
                        Timber.i("onSuccess: %s messages", data.size());

                        // Messages are converted one by one in the order the server returned them.
                        List<ChatMessage> messages = new ArrayList<>(data.size());
                        for (V2MessagesGetResponseDto m : data) {
                            messages.add(m.build());
                        }

                        MessagesDataSource.this.messagesListener.onMessagesLoaded(messages);
                    }

                    @Override
                    public void onFailure(APIResponse<List<V2MessagesGetResponseDto>> response) {
                        // HTTP failures and transport errors both end in the same onFailure call,
                        // with no status or cause passed on.
                        MessagesDataSource.this.messagesListener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }
                });

                break;
            case 3:
                // Unlike the v2 branch, this one passes the clear-unread flag and does not pass
                // opponents.
                V3MessagesGetRequestDto v3request = new V3MessagesGetRequestDto(this.gameId);

                if (this.clearUnread) {
                    v3request.withClearUnread();
                }
                if (this.userId != -1) {
                    v3request.withSenderUserId(this.userId);
                }
                if (this.afterMessage != null) {
                    v3request.after(this.afterMessage);
                }
                if (this.beforeMessage != null) {
                    v3request.before(this.beforeMessage);
                }

                APIRequest v3apiRequest = v3request.toAPIRequest();
                // On v3 the envelope holds one wrapper object containing the message list, not a
                // bare list.
                TypeToken v3typeToken = new TypeToken<APIResponse<V3MessagesGetResponseDto>>(){};
                APIAsyncClient.run(v3apiRequest, new TypedAsyncHttpResponseHandler<V3MessagesGetResponseDto>(v3typeToken) {
                    @Override
                    public void onSuccess(APIResponse<V3MessagesGetResponseDto> response) {
                        V3MessagesGetResponseDto data = response.getData();
                        // A response without data is reported as an empty list, not as a failure.
                        if (data == null) {
                            MessagesDataSource.this.messagesListener.onMessagesLoaded(new ArrayList<ChatMessage>());
                            return;
                        }

                        List<ChatMessage> messages = new ArrayList<>(data.getMessages().size());
                        for (V3MessagesGetResponseDto.Message m : data.getMessages()) {
                            messages.add(m.build());
                        }

                        MessagesDataSource.this.messagesListener.onMessagesLoaded(messages);
                    }

                    @Override
                    public void onFailure(APIResponse<V3MessagesGetResponseDto> response) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }
                });

                break;
        }
        return this;
    }

    /**
     * Sends the message to the REST API.
     */
    public MessagesDataSource sendMessage() {
        // Sending needs gameId, text, opponents and messagesListener, and throws if after, before
        // or a clearListener is set.
        if (this.gameId == null) throw new IllegalArgumentException("set gameId");
        if (this.message == null) throw new IllegalArgumentException("set message");
        if (this.opponents == null) throw new IllegalArgumentException("set opponents");
        if (this.afterMessage != null) throw new IllegalArgumentException("no after");
        if (this.beforeMessage != null) throw new IllegalArgumentException("no before");
        if (this.messagesListener == null) throw new IllegalArgumentException("set messagesListener");
        if (this.clearListener != null) throw new IllegalArgumentException("no clearListener");

        switch (GameContext.getInstance().getApi().version) {
            case 2:
                // API v2 addresses the message to the first opponent; API v3 takes only the game
                // id and text.
                long recipientId = this.opponents[0];
                V2MessagesPostRequestDto requestDto = new V2MessagesPostRequestDto(this.gameId, recipientId, this.message);
                APIRequest apiRequest = requestDto.toAPIRequest();
                // The v2 reply is parsed with the same DTO as a loaded message and wrapped in a
                // one-element list, so onMessagesLoaded serves both loading and sending.
                TypeToken v2typeToken = new TypeToken<APIResponse<V2MessagesGetResponseDto>>(){};
                APIAsyncClient.run(apiRequest, new TypedAsyncHttpResponseHandler<V2MessagesGetResponseDto>(v2typeToken) {
                    @Override
                    public void onSuccess(APIResponse<V2MessagesGetResponseDto> response) {
                        final V2MessagesGetResponseDto data = response.getData();

                        List<ChatMessage> messages = new ArrayList<>(1);
                        messages.add(data.build());

                        MessagesDataSource.this.messagesListener.onMessagesLoaded(messages);
                    }

                    @Override
                    public void onFailure(APIResponse<V2MessagesGetResponseDto> response) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }
                });

                break;
            case 3:
                V3MessagesPostRequestDto v3requestDto = new V3MessagesPostRequestDto(this.gameId, this.message);
                APIRequest v3apiRequest = v3requestDto.toAPIRequest();
                // API v3 answers with its own response DTO, whose build() yields the ChatMessage.
                TypeToken v3typeToken = new TypeToken<APIResponse<V3MessagesPostResponseDto>>(){};
                APIAsyncClient.run(v3apiRequest, new TypedAsyncHttpResponseHandler<V3MessagesPostResponseDto>(v3typeToken) {
                    @Override
                    public void onSuccess(APIResponse<V3MessagesPostResponseDto> response) {
                        final V3MessagesPostResponseDto data = response.getData();

                        List<ChatMessage> messages = new ArrayList<>(1);
                        messages.add(data.build());

                        MessagesDataSource.this.messagesListener.onMessagesLoaded(messages);
                    }

                    @Override
                    public void onFailure(APIResponse<V3MessagesPostResponseDto> response) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessagesDataSource.this.messagesListener.onFailure();
                    }
                });

                break;
        }

        return this;
    }

    /**
     * Marks the messages as deleted
     */
    public MessagesDataSource clearMessages() {
        // Only clearListener is checked up front; the other requirements depend on the API
        // version. One handler serves both versions, mapping success to onClear and both failure
        // and error to onFailure.
        if (this.clearListener == null) throw new IllegalArgumentException("set clearListener");

        DefaultHttpResponseHandler responseHandler = new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, @Nullable String response) {
                MessagesDataSource.this.clearListener.onClear();
            }

            @Override
            public void onFailure(int statusCode, @Nullable String response) {
                MessagesDataSource.this.clearListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                MessagesDataSource.this.clearListener.onFailure();
            }
        };

        switch (GameContext.getInstance().getApi().version) {
            case 2:
                // API v2 needs game, user and first opponent, and rejects after and before
                // filters.
                if (this.gameId == null) throw new IllegalArgumentException("set gameId");
                if (this.userId == -1) throw new IllegalArgumentException("set userId");
                if (this.opponents == null) throw new IllegalArgumentException("set opponents");
                if (this.afterMessage != null) throw new IllegalArgumentException("no after");
                if (this.beforeMessage != null) throw new IllegalArgumentException("no before");

                long recipientId = this.opponents[0];
                // Sends a PUT with unread count 0 and the current time, formatted in UTC, as
                // cutoff.
                APIAsyncClient.run(new V2MessagesPutRequestDto(this.gameId, this.userId, recipientId)
                        .setUnreadCount(0)
                        .setCutoff(new Date())
                        .toAPIRequest(), responseHandler);
                break;
            case 3:
                // API v3 sends the id of the message given to clear(), or null when clear() was
                // not called.
                APIAsyncClient.run(new V3MessagesPutRequestDto(this.gameId, this.clearMessage == null ? null : this.clearMessage.getMessageId())
                        .toAPIRequest(), responseHandler);
                break;
        }

        return this;
    }

    public void markMessagesRead() {
        // Fire-and-forget: no listener is involved, and both versions use the shared default
        // response handler.
        switch (GameContext.getInstance().getApi().version) {
            case 2:
                // API v2: reads every stored DiceGameSummary, keeps those whose opponent equals
                // opponents[0], and sends one reset request per match for userId; two stored games
                // against that opponent give two requests. opponents must be set first.
                List<DiceGameSummary> list = Application.getStorage().getAll(DiceGameSummary.class);

                List<DiceGameSummary> matchingGames = FP.filter(new Predicate<DiceGameSummary>() {
                    @Override
                    public boolean apply(DiceGameSummary summary) {
                        return summary.getOpponentUserId() == MessagesDataSource.this.opponents[0];
                    }
                }, list);

                for (DiceGameSummary game : matchingGames) {
                    V1MessagesClearUnreadRequestDto requestDto = new V1MessagesClearUnreadRequestDto(game.getGameId(), this.userId);
                    APIRequest apiRequest = requestDto.toAPIRequest();
                    APIAsyncClient.run(apiRequest, DefaultHttpResponseHandler.INSTANCE);
                }
                break;
            case 3:
                // API v3 resets only the configured game, passing a null message id.
                APIAsyncClient.run(new V3MessagesPutRequestDto(gameId, null).toAPIRequest(),
                        DefaultHttpResponseHandler.INSTANCE);
                break;
        }
    }

    /**
     * Callback for getMessages and sendMessage: onMessagesLoaded gets the converted messages,
     * while onFailure covers both HTTP failures and transport errors.
     */
    public interface MessagesListener {
        void onMessagesLoaded(List<ChatMessage> messages);
        void onFailure();
    }

    /**
     * Callback for clearMessages, following the same success and failure split.
     */
    public interface ClearListener {
        void onClear();
        void onFailure();
    }
}
