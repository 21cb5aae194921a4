/*
 * Shows the standings screen for the tournament that the shared TournamentController reports as
 * current: the player's high score, the grand and buddy prizes, the scores to beat, and a
 * countdown to either the last entry or the next enterable tournament. The views are looked up
 * once in onCreateView and filled by setupTournamentUI right after the view is created. A Timer
 * then refreshes them every second, but only between onResume and onPause. Entering goes through
 * FlowManager at the TournamentFragmentOnEnterPressed injection point. Half a second after view
 * creation the TournamentFragmentOnCreate flows run, and the two inner FlowStep classes let those
 * flows either prompt at the enter button or enter directly.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.BuddiesStandingsDto;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.views.ShadeViewPromptController;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class NewStandingsFragment extends BaseFragment {

    /**
     * Fallback lookup key in getCurrentNewStandingsFragment, used when no fragment is found under
     * R.id.newStandingsFragment.
     */
    private static final String TAG = NewStandingsFragment.class.getCanonicalName();
    /**
     * Null-checked before a listener is attached, so a layout without this button still works.
     */
    @Nullable
    private ImageButton tournamentInfoImageButton;
    private TextView tournamentTitleTextView;
    private TextView playerHighScoreTextView;
    private ImageView tournamentPictureImageView;
    private ProgressBar spinner;
    private TextView globalTournamentPrizeTextView;
    private TextView globalTournamentScoreToBeatTextView;
    private TextView buddiesTournamentPrizeTextView;
    private TextView buddiesTournamentScoreToBeatTextView;
    private View enterImageButton;
    private TextView enterTextView;
    private TextView countdownTextView;
    /**
     * Repeating one-second refresh timer; it is non-null only while the fragment is resumed and is
     * always cancelled through clearTimer.
     */
    private Timer timer;
    private TournamentController tournamentController = TournamentController.getInstance();
    /**
     * Snapshot taken on each setupTournamentUI call and read by updateEnter, so both see the same
     * tournament within one refresh.
     */
    private TournamentDto currentTournament;

    /**
     * Created lazily by getShadeViewPromptController and released in onDestroyView.
     */
    ShadeViewPromptController shadeViewPromptController = null;
    /**
     * Inflated root, kept so the shade controller can be built on it when it is a RelativeLayout.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TournamentController tournamentController = TournamentController.getInstance();
        TournamentDto tournament = tournamentController.getCurrentTournament();

        // The entry price is logged only when a tournament exists; a missing entry cost is logged
        // as 0.
        Params params = new Params();
        if (tournament != null) {
            params.put("price", tournament.getMyEntryCost() == null ? 0 : tournament.getMyEntryCost().getQuantity());
        }
        Application.getAnalytics().log(Analytics.TOURNAMENT_standings_enter, params);

        root = inflater.inflate(R.layout.new_tournaments_standings_fragment, null);

        // Every view is cached in a field here, and setupTournamentUI and the listeners read these
        // fields from onViewCreated onward.
        tournamentInfoImageButton = (ImageButton) root.findViewById(R.id.tournamentInfoImageButton);
        tournamentTitleTextView = (TextView) root.findViewById(R.id.tournamentTitleTextView);
        playerHighScoreTextView = (TextView) root.findViewById(R.id.playerHighScoreTextView);
        tournamentPictureImageView = (ImageView) root.findViewById(R.id.tournamentPictureImageView);
        spinner = (ProgressBar) root.findViewById(R.id.spinner);
        globalTournamentPrizeTextView = (TextView) root.findViewById(R.id.globalTournamentPrizeTextView);
        globalTournamentScoreToBeatTextView = (TextView) root.findViewById(R.id.globalTournamentScoreToBeatTextView);
        buddiesTournamentPrizeTextView = (TextView) root.findViewById(R.id.buddiesTournamentPrizeTextView);
        buddiesTournamentScoreToBeatTextView = (TextView) root.findViewById(R.id.buddiesTournamentScoreToBeatTextView);
        enterImageButton = root.findViewById(R.id.enterImageButton);
        enterTextView = (TextView) root.findViewById(R.id.enterTextView);
        countdownTextView = (TextView) root.findViewById(R.id.countdownTextView);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the first render, so the enter button is wired even while
        // updateEnter keeps it disabled.
        setOnClickListeners();

        // Renders once right away so the screen is filled before the first timer tick, which comes
        // one second after onResume.
        setupTournamentUI();

        // The Handler is created on the UI thread here, so setupFlows runs there 500 ms later;
        // setupFlows catches the FragmentException raised when no usable activity is available.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupFlows();
            }
        }, 500);
    }

    private void setOnClickListeners() {
        if (tournamentInfoImageButton != null) {
            tournamentInfoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens tournament info through an action-based intent from Intents.Builder,
                    // with a slide transition.
                    Intents.Builder builder = new Intents.Builder("tournamentInfo.VIEW");
                    startActivity(builder.toIntent());
                    getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
                }
            });
        }

        enterImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The activity is captured once, so the deferred runnable enters with the same
                // activity that FlowManager receives.
                final Activity a = getActivity();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        TournamentController.getInstance().enterTournament((BaseActivity) a, Enums.StartContext.TournamentStandings);
                    }
                };
                // Entry is passed to FlowManager together with the runnable instead of calling
                // enterTournament here; what runs, and when, is decided at the
                // TournamentFragmentOnEnterPressed injection point.
                FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnEnterPressed, runnable, a);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {
        // Stopping the timer while paused keeps its background thread from posting UI updates to a
        // hidden screen.
        clearTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the refresh each time the fragment becomes visible; together with clearTimer in
        // onPause, at most one timer runs.
        setupTimer();
        super.onResume();
    }

    private void setupTimer() {
        // Cancelling first keeps repeated onResume calls from leaving a second timer running.
        clearTimer();
        timer = new Timer();
        // First tick after one second, then every second, so the countdown text advances once per
        // second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so views are touched only through
                // runOnUiThread; a detached fragment has no activity and that tick is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupTournamentUI();
                        }
                    });
                }
            }
        }, 1000L, 1000L);
    }

    private void clearTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field lets the next setupTimer or onPause see that no timer is running.
            timer = null;
        }
    }

    private void setupTournamentUI() {

        // Exactly one of the spinner and the tournament picture is visible, depending on whether
        // the controller is updating.
        if (tournamentController.isUpdating()) {
            spinner.setVisibility(View.VISIBLE);
            tournamentPictureImageView.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            tournamentPictureImageView.setVisibility(View.VISIBLE);
        }

        // Re-read on every call, so a tournament change in the controller shows within one tick.
        currentTournament = tournamentController.getCurrentTournament();

        if (currentTournament != null) {
            tournamentTitleTextView.setText(currentTournament.getName());
            StandingsDto standings = currentTournament.getStandings();
            // Player stats
            {
                // A high score of 0 is treated as not entered, so a real score of zero also shows
                // the not-entered text.
                int playerHighScore = standings.getPlayerHighScore();

                playerHighScoreTextView.setText(playerHighScore == 0 ?
                        Application.getContext().getString(R.string.tournament_not_entered) : playerHighScore + "");

                String iconUrl = currentTournament.getIconUrl();
                // With no icon URL, the picture keeps whatever image it had from a previous
                // render.
                if (iconUrl != null) {
                    setTournamentPictureImageViewImageResource(iconUrl);
                }
            }
            // Global stats
            {
                int grandPrize = currentTournament.getGrandPrize();
                // Prizes of 1000 or more are shown in whole thousands by integer division, so 2500
                // becomes 2k and 999 stays 999; a prize of 0 shows a dash.
                String formattedGrandPrize = grandPrize >= 1000 ? grandPrize / 1000 + "k" : grandPrize + "";
                globalTournamentPrizeTextView.setText(grandPrize == 0 ? "-" : formattedGrandPrize);

                int grandPrizeScore = standings.getGrandPrizeScore();
                // A grand prize score of 0 is shown as a dash instead of a number.
                globalTournamentScoreToBeatTextView.setText(grandPrizeScore == 0 ? "-" : grandPrizeScore + "");
            }
            // Buddies stats
            {
                BuddiesStandingsDto buddiesStandings = currentTournament.getBuddiesStandings();
                if (buddiesStandings != null) {
                    int buddyPrize = buddiesStandings.getBuddyPrize();
                    // Same thousands rule as the grand prize: 1999 becomes 1k.
                    String formattedBuddyPrize = buddyPrize >= 1000 ? buddyPrize / 1000 + "k" : buddyPrize + "";
                    buddiesTournamentPrizeTextView.setText(buddyPrize == 0 ? "-" : formattedBuddyPrize);

                    int topScore = buddiesStandings.getTopScore();
                    buddiesTournamentScoreToBeatTextView.setText(topScore == 0 ? "-" : topScore + "");
                } else {
                    // Both buddies fields are reset in this branch.
                    buddiesTournamentPrizeTextView.setText("-");
                    buddiesTournamentScoreToBeatTextView.setText("-");
                }
            }
        } else {
            tournamentTitleTextView.setText(R.string.tournament_no_current_tournament);
            tournamentPictureImageView.setImageResource(R.drawable.unknown_user);
            playerHighScoreTextView.setText(R.string.tournament_not_entered);
            globalTournamentPrizeTextView.setText("-");
            globalTournamentScoreToBeatTextView.setText("-");
            buddiesTournamentPrizeTextView.setText("-");
            buddiesTournamentScoreToBeatTextView.setText("-");
        }

        // Runs on every refresh, so the enter button and countdown follow the clock even when the
        // tournament data has not changed.
        updateEnter();
    }

    private void updateEnter() {
        Date now = new Date();
        // Entry is open only for an enterable tournament, strictly after its start and before its
        // last entry time; the else branch covers a missing tournament as well as one not started,
        // closed or not enterable.
        if (currentTournament != null && currentTournament.isEnterable() && currentTournament.getStart().before(now) && now.before(currentTournament.getLastEntry())) {
            setEnterImageButtonEnabled(true);
            long difference = currentTournament.getLastEntry().getTime() - now.getTime();
            // Remaining milliseconds become whole seconds for formatElapsedTime; for example,
            // 3,725,000 ms gives 3725 s, shown as 1:02:05.
            countdownTextView.setText(Application.getContext().getString(R.string.tournament_last_entry_in_str, DateUtils.formatElapsedTime(difference / 1000)));
        } else {
            setEnterImageButtonEnabled(false);
            TournamentDto nextEnterableTournament = tournamentController.getNextEnterableTournament();
            if (nextEnterableTournament != null) {
                // Counts down to the start of the next enterable tournament, using the same
                // millisecond-to-second conversion as above.
                long difference = nextEnterableTournament.getStart().getTime() - now.getTime();
                countdownTextView.setText(Application.getContext().getString(R.string.tournament_next_tournament_in_str, DateUtils.formatElapsedTime(difference / 1000)));
            } else {
                // With neither an open nor an upcoming tournament, the countdown is replaced by a
                // check-back message.
                countdownTextView.setText(R.string.check_back_later_);
            }

        }
    }

    private void setTournamentPictureImageViewImageResource(String url) {
        Avatars.setAvatar(tournamentPictureImageView, url);
    }

    private void setEnterImageButtonEnabled(boolean enabled) {
        // The label follows the enabled state, so the disabled button reads as coming soon.
        enterImageButton.setEnabled(enabled);
        if (enabled) {
            enterTextView.setText(R.string.tournament_enter_now);
        } else {
            enterTextView.setText(R.string.tournament_coming_soon);
        }
    }

    private ShadeViewPromptController getShadeViewPromptController() {
        // Built lazily and only when the inflated root is a RelativeLayout; for any other root
        // this returns null.
        if (shadeViewPromptController==null && root instanceof RelativeLayout) {
            int color = Application.getContext().getResources().getColor(R.color.prompt_shade_color);
            shadeViewPromptController = new ShadeViewPromptController((RelativeLayout) root, color);
        }
        return shadeViewPromptController;
    }

    /**
     * Shows the guided prompt for the enter button: it shades the surrounding view, then
     * configures the activity's overlay to point at the button and show the entry dialog.
     */
    private void promptEnterButton(Activity activity) {
        // Without a current tournament, the enter-pressed injection point is run with no runnable
        // and no activity, and no prompt is shown.
        if (tournamentController.getCurrentTournament() == null) {
            FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnEnterPressed, null, null);
            return;
        }

        if (activity == null) return; // don't have a context to display the prompt

        // The shade controller and overlay target come from the fragment found in the given
        // activity, first by container id and then by TAG; nothing is shown if neither lookup
        // finds one.
        NewStandingsFragment tournamentFragment = getCurrentNewStandingsFragment(activity);
        if (tournamentFragment == null) {
            return;
        }
        ShadeViewPromptController thisShadeViewPromptController = tournamentFragment.getShadeViewPromptController();
        thisShadeViewPromptController.addShadesToPromptView(enterImageButton);

        BaseActivity containingActivity;
        try {
            // getCheckedActivity throws FragmentException when there is no usable activity; the
            // prompt then stops with only the shades added.
            containingActivity = tournamentFragment.getCheckedActivity();
        } catch (FragmentException e) {
            return;
        }
        OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(containingActivity);
        // Configured in order on this activity's overlay: reset, block all UI events, re-enable
        // only the enter button, point at it from the north, then show the entry dialog at the
        // bottom.
        overlayManager
                .reset()
                .consumeAllUiEvents()
                .enable(tournamentFragment.enterImageButton)
                .pointerTo(tournamentFragment.enterImageButton.getId(), OverlayManager.Direction.NORTH)
                .dialog(new Dialog(R.layout.nued_prompt_tournament_entry_dialog).setPosition(OverlayManager.Position.BOTTOM))
        ;
    }

    /**
     * Removes the shades added by promptEnterButton; when the root is not a RelativeLayout there
     * is no controller and nothing to remove.
     */
    private void removePromptForEnterButton() {
        ShadeViewPromptController sc = getShadeViewPromptController();
        if (sc != null) sc.removeShades();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The controller was built on the destroyed root view, so it is released and cleared; a
        // recreated view gets a new one lazily.
        if (shadeViewPromptController != null) {
            shadeViewPromptController.destroy();
            shadeViewPromptController = null;
        }
    }

    /**
     * Runs the flows registered for fragment creation; onViewCreated calls this after a 500 ms
     * delay.
     */
    public void setupFlows() {
        try {
            FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnCreate, null, getCheckedActivity());
        } catch (FragmentException e) {
            // No usable activity; skip the flows.
        }
    }

    /**
     * Flow step that shows the enter-button prompt; it is non-static, so it acts on the fragment
     * instance that created it.
     */
    public class PromptTournamentEntryFlowStep extends FlowStep {
        @Override
        public void execute(final Activity activity) {
            promptEnterButton(activity);
        }
    }

    /**
     * Flow step for the player choosing to enter: it clears the prompt shades, then enters the
     * current tournament with the standings start context.
     */
    public class TournamentEntrySelectedFlowStep extends FlowStep {
        @Override
        public void execute(final Activity activity) {
            if (activity == null) return; // we can't do anything without an activity
            removePromptForEnterButton();
            TournamentController tc = TournamentController.getInstance();
            tc.enterTournament((BaseActivity) activity, Enums.StartContext.TournamentStandings);
        }
    }

    /**
     * Looks up through BaseActivity by the container id first, then by TAG; returns null if
     * neither finds the fragment.
     */
    private NewStandingsFragment getCurrentNewStandingsFragment(Activity activity) {
        BaseActivity a = (BaseActivity) activity;
        NewStandingsFragment fragment;
        fragment = (NewStandingsFragment) a.findFragmentById(R.id.newStandingsFragment);
        if (fragment == null) fragment = (NewStandingsFragment) a.findFragmentByTag(TAG);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // Only the history action is handled here, opening the player's tournament list; other
        // items go to the superclass, and its result is returned.
        if (id == R.id.action_history) {
            Intents.Builder builder = new Intents.Builder("myTournaments.VIEW");
            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
