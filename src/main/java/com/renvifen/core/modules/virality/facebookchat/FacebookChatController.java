/*
 * Runs the Facebook chat invite flow. If the session already holds xmpp_login, it records a chat
 * show and fetches suggestions. Otherwise it opens a permission dialog whose enable button
 * requests the permission and starts the same fetch. The shared responseHandler caches the
 * response in storage and opens the friend selector, which reloads the response into
 * suggestionGetResponse. Picture tiles, failed image loads, the send button and the optional
 * contact picker all read or change the selected flags on those DTOs. Closing or cancelling the
 * permission dialog or the friend selector records a decline with ViralityManager.
 */
package com.renvifen.core.modules.virality.facebookchat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.PartialFunction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.ContactDialogBuilder;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.social.facebook.chat.ChatInvitePostRequest;
import com.renvifen.core.social.facebook.chat.ChatSuggestionDto;
import com.renvifen.core.social.facebook.chat.ChatSuggestionGetRequest;
import com.renvifen.core.social.facebook.chat.ChatSuggestionGetResponse;
import com.renvifen.core.util.Holder;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FacebookChatController {

    private static final String TAG = FacebookChatController.class.getCanonicalName();
    /**
     * Storage key for the last suggestion response. onSuccess writes it and showFriendSelector
     * reads it back.
     */
    private static final String CACHE_KEY = "fb_chat_suggestions";
    /**
     * The ten friend tiles, in layout order. Tile i shows suggestion i and carries that
     * suggestion's UID as its tag.
     */
    private ArrayList<RelativeLayout> facebookFriendPictureLayouts;
    /**
     * Suggestions currently on screen. Their selected flags are the one selection state used by
     * tile clicks, failed loads, the send button and the picker.
     */
    private ChatSuggestionGetResponse suggestionGetResponse;
    /**
     * Holds a strong reference to each Picasso Target, because Picasso keeps targets only weakly.
     * Without this a target could be collected before its callback runs. Entries are added in step
     * with the tile index.
     */
    private ArrayList<Target> targets;
    private BaseActivity activity;

    public FacebookChatController(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        // With the permission already granted, the dialog is skipped and the spinner stays up
        // until responseHandler hides it on success, failure or error.
        if (FacebookHelper.getInstance().hasPermission("xmpp_login")) {
            ViralityManager.recordChatShow();
            SpinnerHelper.showSpinner(activity);
            APIAsyncClient.run(new ChatSuggestionGetRequest(), responseHandler);
        } else {
            showPermissionPrompt();
        }
    }

    private void showPermissionPrompt() {
        // API levels below 11 get the default dialog theme. Later levels use the bare dialog
        // style.
        final Dialog dialog = Build.VERSION.SDK_INT < 11 ?
            new Dialog(activity) :
            new Dialog(activity, R.style.Theme_Dialog_Bare);

        dialog.setContentView(R.layout.virality_chat_permission_fragment);
        // A transparent window background lets the layout's own drawable show without the dialog
        // frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView heading = (TextView)dialog.findViewById(R.id.enableFacebookChatHeading);
        // Text from the layout is upper-cased at runtime, so the string resources can stay in
        // normal case.
        heading.setText(heading.getText().toString().toUpperCase());

        TextView body = (TextView)dialog.findViewById(R.id.enableFacebookChatBody);
        body.setText(body.getText().toString().toUpperCase());

        ImageButton button = (ImageButton)dialog.findViewById(R.id.enableButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the permission request. ViralityManager.abandonedXmppAccept uses
                // this together with the chat-shown count to decide whether to prompt again early.
                ViralityManager.recordXmppAccept();
                upgradePermissionsIfNeeded();
                Application.getAnalytics().log(Analytics.VIRAL_xmpp_prompt,
                    new Params()
                        .put("action", "accept")
                        .put("read_friendlists",
                            Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );

                dialog.dismiss();
                // Suggestions are fetched right away rather than from the upgrade listener, whose
                // callbacks only log. This path shows no spinner, but the handler still calls
                // hideSpinner.
                APIAsyncClient.run(new ChatSuggestionGetRequest(), responseHandler);

            }
        });

        ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.VIRAL_xmpp_prompt,
                    new Params().put("action", "cancel")
                        .put("read_friendlists",
                            Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
                // dismiss does not fire the cancel listener below, so closing with this button
                // records exactly one decline.
                ViralityManager.recordDecline();
                dialog.dismiss();
            }
        });


        // Covers back-button and outside-touch cancels. These record the same decline and
        // analytics as the close button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ViralityManager.recordDecline();
                Application.getAnalytics().log(Analytics.VIRAL_xmpp_prompt,
                    new Params().put("action", "cancel")
                            .put("read_friendlists",
                                    Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
            }
        });

        dialog.show();
    }

    private void showFriendSelector() {
        final boolean canPick = Settings.getMutableBoolean(R.bool.virality_facebook_chat_pick_enabled);

        // Reads the response back from storage rather than taking it from the handler. A null or
        // empty result returns without showing any dialog.
        suggestionGetResponse = Application.getStorage().get(CACHE_KEY, ChatSuggestionGetResponse.class);
        if (suggestionGetResponse == null || suggestionGetResponse.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.virality_fb_friend_selector_fragment);

        // Must run after suggestionGetResponse is loaded, because the tile tags and image URLs
        // come from it.
        setFriends(dialog);

        TextView deselect = (TextView)dialog.findViewById(R.id.fbChatSelectorDeselectText);
        deselect.setText(deselect.getText().toString().toUpperCase());

        TextView title = (TextView)dialog.findViewById(R.id.fbChatSelectorTitle);
        title.setText(title.getText().toString().toUpperCase());

        View pickFriendsButton = dialog.findViewById(R.id.selectOwnButton);
        pickFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFriends(suggestionGetResponse);
                dialog.dismiss();
            }
        });
        // The pick button is only hidden, its listener stays attached; the flag is also reported
        // in analytics.
        if (!canPick) {
            pickFriendsButton.setVisibility(View.GONE);
        }

        View button = dialog.findViewById(R.id.sendChatButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the UIDs of suggestions whose selected flag is set, in list order.
                // Example: three suggestions with the second toggled off by a tap give two UIDs.
                List<Long> facebookIds = FP.partialMap(new PartialFunction<ChatSuggestionDto, Long>() {
                    @Override
                    public boolean apply(ChatSuggestionDto in) {
                        return in.isSelected();
                    }

                    @NotNull
                    @Override
                    public Long evaluate(@NotNull ChatSuggestionDto chatSuggestionDto) {
                        return chatSuggestionDto.getFacebookUid();
                    }
                }, suggestionGetResponse);

                invite(facebookIds);
                Application.getAnalytics().log(Analytics.VIRAL_fbchat_virality,
                        new Params()
                                .put("action", "send")
                                .put("quantity", facebookIds.size())
                                .put("pick_enabled", canPick)
                                .put("read_friendlists",
                                Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );

                dialog.dismiss();
            }
        });

        ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.VIRAL_fbchat_virality,
                        new Params().put("action", "cancel")
                            .put("pick_enabled", canPick)
                                .put("read_friendlists",
                                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
                // As with the permission dialog, dismiss does not trigger the cancel listener, so
                // each close counts one decline.
                ViralityManager.recordDecline();
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Application.getAnalytics().log(Analytics.VIRAL_fbchat_virality,
                        new Params().put("action", "cancel")
                            .put("pick_enabled", canPick)
                                .put("read_friendlists",
                                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
                ViralityManager.recordDecline();
            }
        });

        dialog.show();

    }

    /**
     * Casts every contact to FacebookContact. This depends on pickFriends limiting the picker to
     * the FACEBOOK contact type.
     */
    private final Function<Contact, Long> facebookContactToLong = new Function<Contact, Long>() {
        @NotNull
        @Override
        public Long evaluate(@NotNull Contact in) {
            return ((FacebookContact)in).getFacebookUid();
        }
    };

    private void pickFriends(ChatSuggestionGetResponse suggestionGetResponse) {
        // Restricts the contact dialog to Facebook contacts, which is what keeps the cast in
        // facebookContactToLong valid.
        EnumSet types = EnumSet.of(ContactManager.ContactType.FACEBOOK);

        ContactDialogBuilder builder = new ContactDialogBuilder(activity, R.style.Theme_Dialog_Bare).withEnumSet(types);

        // Takes the same selected-UID snapshot as the send button, captured before the picker
        // opens, so it can be used to precheck contacts.
        final List<Long> facebookUIDs = FP.partialMap(new PartialFunction<ChatSuggestionDto, Long>() {

            @NotNull
            @Override
            public Long evaluate(@NotNull ChatSuggestionDto in) {
                return in.getFacebookUid();
            }

            @Override
            public boolean apply(ChatSuggestionDto in) {
                return in.isSelected();
            }
        }, suggestionGetResponse);

        builder.setBackground(android.R.color.white);

        // Keeps every contact, since it always returns true, and is used only for its side effect
        // of checking contacts whose UID is in the snapshot.
        builder.withPredicate(new Predicate<Contact>() {
            @Override
            public boolean apply(Contact in) {
                long uid = facebookContactToLong.evaluate(in);
                in.setChecked(facebookUIDs.contains(uid));
                return true;
            }
        });

        builder.withFooterButton(R.string.send, new ContactDialogBuilder.ContactDialogOnClickListener() {
            @Override
            public void onClick(View view, ListBodyDialogBuilder.ListBodyDialogInterface<Contact> dialogInterface) {
                // The picker's own checked state is sent here; the DTO selected flags are left
                // unchanged.
                List<Contact> contacts = dialogInterface.getSelected();
                List<Long> facebookIds = FP.map(facebookContactToLong, contacts);
                invite(facebookIds);

                Application.getAnalytics().log(Analytics.VIRAL_fbchat_virality,
                        new Params().put("action", "pick_send")
                            .put("quantity", facebookIds.size())
                            .put("pick_enabled", true)
                                .put("read_friendlists",
                                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
                dialogInterface.dismiss();
            }
        });
        // Cancelling the picker only logs analytics. Unlike the other dialogs, it records no
        // decline.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Application.getAnalytics().log(Analytics.VIRAL_fbchat_virality,
                        new Params().put("action", "pick_cancel")
                                .put("pick_enabled", true)
                                .put("read_friendlists",
                                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled))
                );
            }
        });

        builder.show();
    }

    /**
     * Shared by show and by the permission dialog's enable button. Only onSuccess caches and opens
     * the selector; failure and error just hide the spinner.
     */
    private final TypedAsyncHttpResponseHandler<ChatSuggestionGetResponse> responseHandler = new
            TypedAsyncHttpResponseHandler<ChatSuggestionGetResponse>(new TypeToken<APIResponse<ChatSuggestionGetResponse>>() {}) {
                @Override
                public void onSuccess(int statusCode, APIResponse<ChatSuggestionGetResponse> data) {
                    SpinnerHelper.hideSpinner();
                    // The payload is cast to Serializable before it is stored, so a response type
                    // that does not implement it would throw here.
                    Application.getStorage().put(CACHE_KEY, (Serializable) data.getData());
                    showFriendSelector();
                }

                @Override
                public void onFailure(APIResponse<ChatSuggestionGetResponse> data) {
                    SpinnerHelper.hideSpinner();
                }

                @Override
                public void onError(Throwable e) {
                    SpinnerHelper.hideSpinner();
                }
            };


    private void invite(List<Long> uids) {
        // The result goes to the shared default handler, and nothing in this class reacts to
        // success or failure of the invite.
        APIAsyncClient.run(new ChatInvitePostRequest(uids), DefaultHttpResponseHandler.INSTANCE);
    }

    private void setFriends(final Dialog dialog) {
        // Rebuilds the tile list from this dialog first, so the tiles used below belong to the
        // dialog being shown.
        attachLayouts(dialog);

        // An index kept in a Holder because the loop is a for-each. It stays in step with the loop
        // variable, so layout is always the tile at index x.
        final Holder<Integer> x = new Holder<Integer>(0);

        targets = new ArrayList<Target>();

        for (final RelativeLayout layout : facebookFriendPictureLayouts) {
            // Stops once suggestions run out. Example: with four suggestions, tiles one to four
            // get tags and loads, and tiles five to ten keep null tags, so their clicks are
            // ignored.
            if(x.get() >= suggestionGetResponse.size()) return;
            facebookFriendPictureLayouts.get(x.get()).setTag(suggestionGetResponse.get(x.get()).getFacebookUid());
            // Graph API URL for the friend's square profile picture, built from the same UID that
            // was stored as the tag.
            String url = "https://graph.facebook.com/" + suggestionGetResponse.get(x.get()).getFacebookUid() + "/picture?type=square";

            targets.add(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded picture becomes the tile background and the first child becomes
                    // visible. That child is the marker that the click handler toggles with the
                    // selection.
                    layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    layout.getChildAt(0).setVisibility(View.VISIBLE);
                    layout.invalidate();
                    layout.getRootView().invalidate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load shows the unknown-user image, hides the marker, and clears the
                    // matching suggestion's selected flag, so Send leaves that friend out.
                    layout.setBackgroundResource(R.drawable.unknown_user);
                    layout.getChildAt(0).setVisibility(View.INVISIBLE);
                    layout.invalidate();
                    layout.getRootView().invalidate();
                    // Used only for its side effect of clearing the flag. The predicate always
                    // returns true and the filtered result is discarded.
                    FP.filter(new Predicate<ChatSuggestionDto>() {
                        @Override
                        public boolean apply(ChatSuggestionDto in) {
                            if ((Long)layout.getTag() == in.getFacebookUid()) {
                                in.setSelected(false);
                            }
                            return true;
                        }
                    }, suggestionGetResponse);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            // unknown_user is shown while loading. The target at index x is the one just added for
            // this tile.
            Picasso.with(dialog.getContext())
                    .load(url)
                    .placeholder(R.drawable.unknown_user)
                    .into(targets.get(x.get()));

            x.set(x.get() + 1);
        }
    }

    private void attachLayouts(Dialog fragment) {
        // Rebuilt on each call. The tiles come in the fixed order of the ten layout IDs, which
        // setFriends relies on when pairing tiles with suggestions.
        facebookFriendPictureLayouts = new ArrayList<RelativeLayout>();
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground1));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground2));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground3));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground4));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground5));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground6));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground7));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground8));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground9));
        facebookFriendPictureLayouts.add((RelativeLayout)fragment.findViewById(R.id.friendViewBackground10));

        for (final RelativeLayout layout : facebookFriendPictureLayouts) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tiles without a tag have no suggestion behind them and ignore taps.
                    if (v.getTag() != null) {
                        long targetId = (Long)v.getTag();
                        for (ChatSuggestionDto dto : suggestionGetResponse) {
                            if (dto.getFacebookUid() == targetId) {
                                // A tap toggles the matching suggestion's selected flag and sets
                                // the marker's visibility to match, so the send button reads what
                                // the user sees.
                                if (dto.isSelected()) {
                                    dto.setSelected(false);
                                    ((ViewGroup)v).getChildAt(0).setVisibility(View.INVISIBLE);
                                    v.invalidate();
                                    v.getRootView().invalidate();
                                } else {
                                    dto.setSelected(true);
                                    ((ViewGroup)v).getChildAt(0).setVisibility(View.VISIBLE);
                                    v.invalidate();
                                    v.getRootView().invalidate();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the XMPP-only permission upgrade or the one that adds friend lists, depending on
     * configuration. The listener only logs the outcome.
     */
    private void upgradePermissionsIfNeeded() {
        FacebookHelper.PermissionUpgradeListener listener = new FacebookHelper.PermissionUpgradeListener() {

            @Override
            public void onPermissionsUpgraded() {
                Application.getAnalytics().log(Analytics.VIRAL_xmpp_permission, new Params()
                    .put("action", "grant")
                    .put("read_friendlists",
                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled)));
            }

            @Override
            public void onPermissionUpgradeError() {
                Application.getAnalytics().log(Analytics.VIRAL_xmpp_permission, new Params()
                    .put("action", "cancel")
                    .put("read_friendlists",
                        Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled)));
            }
        };
        if (Settings.getMutableBoolean(R.bool.virality_request_read_friendlists_enabled)) {
            FacebookHelper.getInstance().upgradePermissionsForXmppAndFriends(activity, listener);
        } else {
            FacebookHelper.getInstance().upgradePermissionsForXmpp(activity, listener);
        }

    }
}
