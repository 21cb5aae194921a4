/*
 * Deep-link action for the tournament host. toIntent opens the tabbed leveled-tournament screen
 * when the mutable setting allows it, and the standings screen otherwise. execute enters the
 * current enterable tournament with the TournamentPromo start context.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;

public class TournamentLink extends LinkAction
{
    public static final String HOST = "tournament";
    private static final String TAG = TournamentLink.class.getCanonicalName();

    public TournamentLink() {}

    public TournamentLink(DeepLink link)
    {
        super(link);
    }

    @Override
    public Intent toIntent()
    {
        if (Settings.getMutableBoolean(R.bool.is_leveled_tournaments_supported)) {
            return new Intents.Builder("tournamentV2Tabbed.VIEW").toIntent();
        }
        return new Intents.Builder("standings.VIEW").toIntent();
    }

    @Override
    public boolean execute(BaseActivity activity)
    {
        TournamentController controller = TournamentController.getInstance();
        if (controller.getCurrentEnterableTournament() == null) {
            // With nothing to enter, it asks the controller to reload from the server and returns
            // false, so the caller learns that no tournament was entered; otherwise it enters and
            // returns true.
            controller.populateFromServer(true);
            return false;
        } else {
            controller.enterTournament(activity, Enums.StartContext.TournamentPromo);
        }
        return true;
    }
}
