/*
 * Shows a tournament's prizes as a header plus first-place, winners-circle and honorable-mention
 * sections, with an enter button. Loading starts in onNewIntent when the intent carries a
 * tournament id. TournamentController then delivers a Data bundle to the listener, which passes it
 * to setData, or clears every part on failure. setData fans the bundle out to the four child
 * views, and each of them clears itself when given null. The views must be found in onCreateView
 * before any data arrives.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.SafeToast;

public class TournamentPrizeFragment extends BaseFragment {
    private static final String TAG = TournamentPrizeFragment.class.getCanonicalName();

    private TournamentPrizeHeader tournamentPrizeHeader;
    private TournamentPrizeSection firstPlacePrizeSection;
    private TournamentPrizeSection winnersCirclePrizeSection;
    private TournamentPrizeSection honorableMentionPrizeSection;
    private View enterButton;

    @Override
    public void onNewIntent(Intent intent) {
        // An intent without the id extra leaves the screen as it was.
        if (intent.hasExtra("tournament.id")) {
            populate(intent.getStringExtra("tournament.id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tournaments_v2_prizes_fragment, null);
        assignViews(view);
        setOnClickListeners();
        return view;
    }

    private void assignViews(View view) {
        tournamentPrizeHeader = (TournamentPrizeHeader)view.findViewById(R.id.header);
        firstPlacePrizeSection = (TournamentPrizeSection)view.findViewById(R.id.firstPlacePrizeSection);
        winnersCirclePrizeSection = (TournamentPrizeSection)view.findViewById(R.id.winnersCirclePrizeSection);
        honorableMentionPrizeSection = (TournamentPrizeSection)view.findViewById(R.id.honorableMentionPrizeSection);
        enterButton = view.findViewById(R.id.enterButton);
    }

    private void setOnClickListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TournamentController tournamentController = TournamentController.getInstance();
                // The enterable check is separate from enterTournament, which receives the
                // activity and a start context rather than this tournament object.
                TournamentDto current = tournamentController.getCurrentEnterableTournament();
                if(current == null)  {
                    SafeToast.show(R.string.tournament_unavailable_message, Toast.LENGTH_LONG);
                } else{
                    // A FragmentException from getting the activity or from entering is turned
                    // into the same unavailable toast as the missing-tournament case.
                    try {
                        tournamentController.enterTournament(getCheckedActivity(), Enums.StartContext.TournamentStandings);
                    } catch (FragmentException fragmentException) {
                        SafeToast.show(R.string.tournament_unavailable_message, Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    public void setData(Data data) {
        // A null bundle clears the header and all three sections instead of leaving the old values
        // in place.
        if(data == null) {
            setNull();
            return;
        }
        // Each part is forwarded as it is, so a bundle with a null part clears only that child
        // view.
        tournamentPrizeHeader.setData(data.tournamentPrizeHeaderData);
        firstPlacePrizeSection.setData(data.firstPlacePrizeSectionData);
        winnersCirclePrizeSection.setData(data.winnersCirclePrizeSectionData);
        honorableMentionPrizeSection.setData(data.honorableMentionPrizeSectionData);
    }

    private void setNull() {
        tournamentPrizeHeader.setData(null);
        firstPlacePrizeSection.setData(null);
        winnersCirclePrizeSection.setData(null);
        honorableMentionPrizeSection.setData(null);
    }

    private void populate(String tournamentId) {
        TournamentController controller = TournamentController.getInstance();
        // The result comes back through dataListener, not as a return value.
        controller.getTournamentPrizeFragmentDataForTournamentId(tournamentId, dataListener);
    }

    private Data.Listener dataListener = new Data.Listener() {
        @Override
        public void onReceiveData(final Data data) {
            setData(data);
        }

        @Override
        public void onFailure() {
            // On failure every child view is cleared, the same as when a null bundle is received.
            setNull();
        }
    };

    /**
     * Holder for the four child-view inputs that the controller delivers. It has no setters, and
     * its private fields are read directly by the enclosing fragment.
     */
    public static class Data {
        public interface Listener {
            /**
             * Called with the loaded bundle, which setData also accepts when it is null.
             */
            public void onReceiveData(final TournamentPrizeFragment.Data data);
            public void onFailure();
        }

        private TournamentPrizeHeader.Data tournamentPrizeHeaderData;
        private TournamentPrizeSection.Data firstPlacePrizeSectionData;
        private TournamentPrizeSection.Data winnersCirclePrizeSectionData;
        private TournamentPrizeSection.Data honorableMentionPrizeSectionData;

        public Data(
                            TournamentPrizeHeader.Data tournamentPrizeHeaderData,
                            TournamentPrizeSection.Data firstPlacePrizeSectionData,
                            TournamentPrizeSection.Data winnersCirclePrizeSectionData,
                            TournamentPrizeSection.Data honorableMentionPrizeSectionData
                    ) {
            this.tournamentPrizeHeaderData = tournamentPrizeHeaderData;
            this.firstPlacePrizeSectionData = firstPlacePrizeSectionData;
            this.winnersCirclePrizeSectionData = winnersCirclePrizeSectionData;
            this.honorableMentionPrizeSectionData = honorableMentionPrizeSectionData;
        }
    }
}
