/*
 * Decides whether a virality prompt is due, picks which one to show, and opens share pickers for
 * pictures. Event counts kept by LimitedEvent under five keys are the state shared across calls.
 * The record methods write those counts from outside callers, and shouldShowViralityPrompt reads
 * them back. The Facebook chat flow is preferred over the SMS-all dialog, and the "shown" event is
 * recorded only when one of the two actually opens. The two share methods ask the package manager
 * for ACTION_SEND handlers and pass them to an IntentChooserController, which is shown on the UI
 * thread.
 */
package com.renvifen.core.modules.virality;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renvifen.core.R;
import com.renvifen.core.modules.invite.InviteHelper;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.facebookchat.FacebookChatController;
import com.renvifen.core.modules.virality.share.IntentChooserController;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViralityManager {
    /**
     * Event keys passed to LimitedEvent. Each key is written by one place in this class and read
     * by shouldShowViralityPrompt or abandonedXmppAccept, so a renamed key splits its writer from
     * its reader.
     */
    private static final String SHOWN = "virality_shown";
    private static final String TURN = "virality_turn";
    private static final String DECLINED = "virality_declined";
    private static final String PERMISSION = "xmpp_shown";
    private static final String CHAT = "chat_shown";

    public static void showViralityPromptIfAppropriate(BaseActivity activity) {
        if (shouldShowViralityPrompt()) {
            // Branch order sets priority: when both channels are enabled, an authenticated
            // Facebook user always gets the chat flow and never the SMS dialog.
            if (Settings.getMutableBoolean(R.bool.virality_facebook_chat_enabled) && FacebookHelper.getInstance().isAuthenticated()) {
                new FacebookChatController(activity).show();
            } else if (Settings.getMutableBoolean(R.bool.virality_sms_all_enabled) && InviteHelper.canSendSMS()) {
                InviteHelper.showSmsAllDialog(activity);
            } else {
                // nothing was shown, so nothing is recorded
                return;
            }

            // Reached only after one of the two dialogs was opened, so the interval check in
            // shouldShowViralityPrompt measures time from the last prompt that appeared.
            LimitedEvent.occur(SHOWN);
        }
    }

    public static void recordXmppAccept() {
        // FacebookChatController calls this when the enable button of its permission dialog is
        // tapped.
        LimitedEvent.occur(PERMISSION);
    }

    public static void recordChatShow() {
        // FacebookChatController calls this only on the path where the xmpp_login permission is
        // already held, just before it fetches suggestions.
        LimitedEvent.occur(CHAT);
    }

    public static void recordDecline() {
        // FacebookChatController calls this when its permission dialog or friend selector is
        // closed or cancelled. The total is capped by virality_prompt_maximum_decline_count.
        LimitedEvent.occur(DECLINED);
    }

    public static void recordTurn() {
        // Each call adds one to the turn count, which must reach virality_prompt_minimum_turns
        // before any prompt is shown.
        LimitedEvent.occur(TURN);
    }

    private static boolean shouldShowViralityPrompt() {
        // All three of the first conditions must hold, and then either the regular interval check
        // or the abandoned-accept check. Example: with a minimum of 5 turns and 4 recorded, the
        // result is false whatever the other counts are.
        return Settings.getMutableBoolean(R.bool.virality_enabled)
                && LimitedEvent.getCount(TURN) >= Settings.getMutableInt(R.integer.virality_prompt_minimum_turns)
                && LimitedEvent.getCount(DECLINED) < Settings.getMutableInt(R.integer.virality_prompt_maximum_decline_count)
                && (LimitedEvent.sinceIntervalInMinutes(SHOWN, Settings.getMutableInt(R.integer.virality_prompt_interval_minutes)) || abandonedXmppAccept());
    }

    private static boolean abandonedXmppAccept() {
        // True when the permission prompt was accepted at least once, the two-minute interval
        // check on that accept passes, and the friend selector path was never recorded. This lets
        // a prompt come back before the regular interval has elapsed.
        return LimitedEvent.getCount(PERMISSION) > 0 && LimitedEvent.sinceIntervalInMinutes(PERMISSION, 2) && LimitedEvent.getCount(CHAT) == 0;
    }

    /**
     * generalShare passes the GENERAL_SHARE key string as the chooser title argument, together
     * with the enum value itself.
     */
    public enum ShareContext {
        PHOTO_BRAG("photo_brag"),
        GENERAL_SHARE("general_share");


        private String key;

        ShareContext(String key) {
            this.key = key;
        }

        public String getString() {
            return key;
        }
    }

    /**
     * Pairs each post context with the key string that getString returns.
     */
    public enum PostContext {
        PHANTOM_START("phantom_start"),
        PHANTOM_NUDGE("phantom_nudge"),
        BULK_INVITE_MAIN_MENU("bulk_invite"),
        MULTI_PLAYER_BRAG_EOT("multiplayer_brag_eot"),
        MULTI_PLAYER_BRAG_POPUP("multiplayer_brag_popup"),
        INVITE("invite"),
        DEFAULT("default");

        private String key;

        PostContext(String key) {
            this.key = key;
        }

        public String getString() {
            return key;
        }
    }

    public static void generalShare(final BaseActivity activity, Picture picture) {
        // One intent serves both queries. Only its MIME type changes between them, and the caption
        // extra is kept throughout.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, picture.getCaption());
        intent.setType("text/plain");

        List<ResolveInfo> textList = activity.getPackageManager().queryIntentActivities(intent, 0);

        intent.setType("image/*");
        List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(intent, 0);

        // The image handlers are passed as the first list and the text handlers as the second, so
        // for a package that appears in both, combineLists keeps the text-handler entry.
        final IntentChooserController intentChooser = new IntentChooserController(activity,
                combineLists(listCam, textList),
                picture,
                intent,
                ShareContext.GENERAL_SHARE.getString(),
                ShareContext.GENERAL_SHARE);
        // Showing is posted to the UI thread, so this method can be called from a background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                intentChooser.show();
            }
        });
    }

    public static void sharePhoto(Picture picture, String title, BaseActivity activity) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, picture.getCaption());
        intent.setType("image/*");


        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        final IntentChooserController intentChooser = new IntentChooserController(activity, list, picture, intent, title, ShareContext.PHOTO_BRAG);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                intentChooser.show();
            }
        });

    }

    private static List<ResolveInfo> combineLists(List<ResolveInfo> coll1, List<ResolveInfo> coll2) {
        // Entries are keyed by package name, so each package appears once however many matching
        // activities it has. Example: a package with one text and one image activity ends up with
        // only its coll2 entry, because the later put replaces the earlier one.
        Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();
        for (ResolveInfo info : coll1) {
            map.put(info.activityInfo.packageName, info);
        }
        for (ResolveInfo info : coll2) {
            map.put(info.activityInfo.packageName, info);
        }
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        // HashMap iteration order is unspecified, so the returned list follows neither input
        // list's order.
        for (String key : map.keySet()) {
            list.add(map.get(key));
        }
        return list;
    }
}
