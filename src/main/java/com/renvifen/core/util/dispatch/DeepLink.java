/*
 * Parses a link URI and maps its host to a LinkAction class. The static table pairs host names
 * with action classes, and several hosts share one class. An instance accepts the two schemes
 * taken from Config, or no scheme at all. getAction creates an instance of the class for the host
 * through its no-argument constructor and hands it this link, so the action can read the URI.
 */
package com.renvifen.core.util.dispatch;

import android.net.Uri;

import com.renvifen.core.modules.game.GameLink;
import com.renvifen.core.modules.help.HelpLink;
import com.renvifen.core.modules.invite.InviteLink;
import com.renvifen.core.modules.newGameMenu.NewGameLink;
import com.renvifen.core.modules.newUserExperience.TutorialLink;
import com.renvifen.core.modules.scratchers.ScratchersLink;
import com.renvifen.core.modules.settings.SettingsLink;
import com.renvifen.core.modules.stats.StatsLink;
import com.renvifen.core.modules.tournaments.TournamentLink;
import com.renvifen.core.purchasing.StoreLink;
import com.renvifen.core.social.ShareLink;
import com.renvifen.core.social.aid.AidLink;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DeepLink {

    private final static String TAG = DeepLink.class.getCanonicalName();
    private List<String> knownSchemes = new ArrayList<>();
    private Uri uri;

    /**
     * Host lookups are exact HashMap matches, so letter case matters, as in createGame.
     */
    private static Map<String, Class<? extends LinkAction>> knownHosts = new HashMap<>();

    static {

        // Tournament
        knownHosts.put("tournament", TournamentLink.class);

        // Store
        knownHosts.put("store", StoreLink.class);
        knownHosts.put("purchase", StoreLink.class);

        // Game
        knownHosts.put("game", GameLink.class);
        knownHosts.put("createGame", NewGameLink.class);
        knownHosts.put("createRandomGame", NewGameLink.class);
        knownHosts.put("invite", InviteLink.class);

        // Share
        knownHosts.put("share", ShareLink.class);
        knownHosts.put("settings", SettingsLink.class);

        // Redirects
        knownHosts.put("redirect", RedirectLink.class);
        knownHosts.put("safari", RedirectLink.class);

        // Learn to Play
        knownHosts.put("tutorial", TutorialLink.class);

        // Close
        knownHosts.put("close", CloseLink.class);

        // Help
        knownHosts.put("help", HelpLink.class);
        knownHosts.put("aidsuggestions", AidLink.class);
        knownHosts.put("stats",StatsLink.class);
        knownHosts.put("scratchers",ScratchersLink.class);
    }

    public DeepLink(Uri linkUri) {
        uri = linkUri;
        knownSchemes.add(Config.GAME_URL_SCHEME);
        knownSchemes.add(Config.BUNDLE_URL_SCHEME);
    }

    public DeepLink(String url) {
        this(Uri.parse(url));
    }

    public boolean isSupported() {
        return isSchemeSupported() && isHostSupported();
    }

    public boolean isHostSupported() {
        return uri.getHost() != null && knownHosts.containsKey(uri.getHost());
    }

    public boolean isSchemeSupported() {
        // A URI without a scheme passes, so isSupported then depends only on the host.
        return uri.getScheme() == null || knownSchemes.contains(uri.getScheme());
    }

    public LinkAction getAction() {
        // Only the host is checked here and the scheme is not; isSupported performs both checks.
        Class<? extends LinkAction> actionClass = knownHosts.get(uri.getHost());
        if (actionClass == null) return null;
        try {
            // Needs an accessible no-argument constructor; any failure is logged and yields null,
            // as an unknown host does.
            LinkAction linkAction = actionClass.newInstance();
            // Gives the action access to this link's URI, which RedirectLink reads to find its
            // target.
            linkAction.setLink(this);
            return linkAction;
        } catch (IllegalAccessException e) {
            Timber.e(e, "Exception creating action");
        } catch (InstantiationException e) {
            Timber.e(e, "Exception creating action");
        } catch(Exception e) {
            Timber.e(e, "Some other exception");
        }
        return null;
    }

    public Uri getUri(){ return uri; }
}
