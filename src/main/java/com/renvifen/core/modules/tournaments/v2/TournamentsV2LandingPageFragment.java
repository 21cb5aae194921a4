/*
 * Builds the tournament landing page: a level indicator, a description of the player's standing,
 * the championship grand-prize images, and two countdowns (the standard tournament and the
 * championship). Each countdown is a CountDownTimer that rebuilds itself from the controller when
 * it finishes. Both are started in onViewCreated and again in onResume, and both are cancelled in
 * onDestroyView. The enter button goes through a FlowManager injection point instead of entering
 * directly. The inner FlowStep classes let a flow add an overlay prompt that points at the enter
 * button and later remove it.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Holder;
import com.renvifen.core.util.views.ShadeViewPromptController;
import com.renvifen.core.widgets.LevelIndicatorLayout;

import java.util.Date;

public class TournamentsV2LandingPageFragment extends BaseFragment {

    private static final String TAG = TournamentsV2LandingPageFragment.class.getCanonicalName();
    /**
     * One minute; this is how often a countdown re-checks when its computed difference is exactly
     * zero.
     */
    private static final long REFRESH_TIME_MILLISECONDS = 60000;

    /**
     * Resolved from the application context when the fragment object is constructed, not when the
     * view is created.
     */
    String endsIn = Application.getContext().getString(R.string.tournaments_v2_ends_in);
    String nextIn = Application.getContext().getString(R.string.tournaments_v2_next_tournament_in);
    String soon = Application.getContext().getString(R.string.tournament_soon);

    ShadeViewPromptController shadeViewPromptController;

    TextView tournamentDescription;
    TextView championshipCountdownTextView;
    TextView dailyCountdownTimer;
    TextView enterNowTextView;
    ImageView championshipTournamentGrandPrizeForeground;
    ImageView championshipTournamentGrandPrizeBackground;
    RelativeLayout container;
    View enterNow;
    CountDownTimer championshipTimer;
    CountDownTimer standardTimer;
    LevelIndicatorLayout levelIndicator;
    ScrollView root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ScrollView) inflater.inflate(R.layout.tournaments_v2_landing_page_fragment, null, false);
        this.container = (RelativeLayout) root.findViewById(R.id.container);
        enterNowTextView = (TextView) root.findViewById(R.id.enterNowTextView);
        championshipTournamentGrandPrizeForeground = (ImageView) root.findViewById(R.id.championshipTournamentGrandPrizeForeground);
        championshipTournamentGrandPrizeBackground = (ImageView) root.findViewById(R.id.championshipTournamentGrandPrizeBackground);
        enterNow = root.findViewById(R.id.enterNow);
        tournamentDescription = (TextView) root.findViewById(R.id.tournamentDescription);
        championshipCountdownTextView = (TextView) root.findViewById(R.id.championshipCountdownTextView);
        dailyCountdownTimer = (TextView) root.findViewById(R.id.dailyCountdownTimer);
        levelIndicator = (LevelIndicatorLayout) root.findViewById(R.id.levelWidget);

        TournamentController controller = TournamentController.getInstance();
        TournamentDto tournament = controller.getCurrentTournament();

        if (tournament != null) {
            // The stored level is shown plus one, so level 0 displays as 1.
            levelIndicator.setLevel(tournament.getLevel() + 1);
        }

        // Posted so the scroll runs after the view has been laid out; before layout there is no
        // content height to scroll to the bottom of.
        root.post(new Runnable() {
            @Override
            public void run() {
                root.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enterNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Activity activity = getActivity();
                // The enter action exists only inside this runnable, which is handed to
                // FlowManager with the injection point. Whether and when it runs is up to
                // FlowManager. The activity check is made when the runnable runs.
                Runnable enterRunnable = new Runnable() {
                    public void run() {
                        if (!(activity instanceof BaseActivity)) return;
                        TournamentController.getInstance().enterTournament((BaseActivity) activity,
                                Enums.StartContext.TournamentStandings);
                    }
                };

                FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnEnterPressed, enterRunnable, activity);
            }
        });
        TournamentController controller = TournamentController.getInstance();
        TournamentDto championshipTournament = controller.getChampionshipTournament();
        boolean grandPrizeImageAdded = false;
        int placeholder = R.drawable.tournaments_landing_grand_finale_placeholder;

        // Each metadata key whose value is a JSON primitive is loaded with Picasso, using the
        // placeholder both while loading and on error. Either image sets the flag, so the fallback
        // below runs only when neither key is usable.
        if (championshipTournament != null) {
            JsonElement metadata = championshipTournament.getMetadata();
            if (metadata != null && metadata.isJsonObject()) {
                JsonObject metadataObject = (JsonObject) metadata;
                JsonElement fgImageElement = metadataObject.get("grand_prize_foreground_image");
                if (fgImageElement != null && fgImageElement.isJsonPrimitive()) {
                    String url = fgImageElement.getAsString();
                    Picasso.with(championshipTournamentGrandPrizeForeground.getContext()).load(url)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(championshipTournamentGrandPrizeForeground);
                    grandPrizeImageAdded = true;
                }

                JsonElement bgImageElement = metadataObject.get("grand_prize_background_image");
                if (bgImageElement != null && bgImageElement.isJsonPrimitive()) {
                    String url = bgImageElement.getAsString();
                    Picasso.with(championshipTournamentGrandPrizeBackground.getContext()).load(url)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(championshipTournamentGrandPrizeBackground);
                    grandPrizeImageAdded = true;
                }


            }
        }

        // if no image has been added, fall back to the placeholder
        if (!grandPrizeImageAdded) {
            // The fallback sets only the background view; the foreground is left as inflated.
            Avatars.setAvatar(championshipTournamentGrandPrizeBackground, (String) null, placeholder);
        }

        applyDescriptionSpans();

        setupChampionshipTimer();
        setupStandardTimer();

        // run the flows after a short delay
        Handler handler = new Handler();
        // The 500 ms delay is not cancelled on view destruction; setupFlows returns quietly if
        // getCheckedActivity throws.
        handler.postDelayed(new Runnable() {
            public void run() {
                setupFlows();
            }
        }, 500);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled here so no onTick or onFinish keeps writing to the destroyed views or
        // rescheduling itself.
        if (championshipTimer != null) {
            championshipTimer.cancel();
        }
        if (standardTimer != null) {
            standardTimer.cancel();
        }
    }

    private void applyDescriptionSpans() {
        final TournamentController controller = TournamentController.getInstance();
        final TournamentDto currentTournament = controller.getCurrentTournament();

        Spanned description;
        if (currentTournament != null) {
            // The description depends on the prize category. Example for WINNERS_CIRCLE: with a
            // grand-prize score of 1500 and a player high score of 1200, the string is formatted
            // with the level plus one and 300 points.
            TournamentPrizeCategory category = TournamentPrizeCategory.getTournamentPrizeCategoryForTournament(currentTournament);
            StandingsDto standings = currentTournament.getStandings();

            int playerScore = standings.getPlayerHighScore();
            switch (category) {
                case GRAND_PRIZE:
                    description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_grand_prize).toUpperCase());
                    break;
                case WINNERS_CIRCLE:
                    description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_place_prize, currentTournament.getLevel() + 1,
                            standings.getGrandPrizeScore() - playerScore).toUpperCase());
                    break;
                case HONORABLE_MENTION:
                    description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_place_prize, currentTournament.getLevel() + 1,
                            standings.getPlaceScore() - playerScore).toUpperCase());
                    break;
                case DID_NOT_PLACE:
                    description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_not_qualified_for_prizes,
                            standings.getHonorableMentionScore() - playerScore).toUpperCase());
                    break;
                default:
                    description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_not_entered_description).toUpperCase());
                    break;
            }
        } else {
            // With no current tournament, the "no tournament" text is shown.
            description = Html.fromHtml(getString(R.string.tournament_v2_landing_page_no_tournament).toUpperCase());
        }

        this.tournamentDescription.setText(description);
    }

    /**
     * onViewCreated has already run these three calls, so the first display sets them up twice.
     * Each setup cancels its previous timer, which keeps only one timer of each kind running.
     */
    public void onResume() {
        super.onResume();
        applyDescriptionSpans();
        setupStandardTimer();
        setupChampionshipTimer();
    }

    /**
     * Counts down to the last entry of the current enterable tournament ("ends in"). If there is
     * none, it counts down to the start of the next enterable tournament ("next in"). The enter
     * button's enabled state and label are updated to match.
     */
    private void setupStandardTimer() {
        if (standardTimer != null) {
            standardTimer.cancel();
        }
        Date now = new Date();
        final TournamentController controller = TournamentController.getInstance();
        TournamentDto tournament = controller.getCurrentTournament();
        final Holder<String> template = new Holder<String>();

        long diff;
        if (tournament != null && TournamentDto.getIsCurrentAndEnterableTournamentDtoPredicate(now).apply(tournament)) {
            diff = tournament.getLastEntry().getTime() - now.getTime();
            template.set(endsIn);
        } else {
            // no current tournament. grab the next one.
            tournament = controller.getNextEnterableTournament();

            // No tournament at all: the button is disabled and no timer is scheduled, so this
            // state is re-checked only on the next onResume.
            if (tournament == null) {
                enterNow.setEnabled(false);
                dailyCountdownTimer.setText(R.string.tournament_unavailable_message);
                enterNowTextView.setText("");
                return;
            }

            diff = tournament.getStart().getTime() - now.getTime();
            template.set(nextIn);
        }

        // Only an exact zero takes this branch. It shows "soon", disables entry, and polls again
        // after REFRESH_TIME_MILLISECONDS.
        if (diff == 0) {
            dailyCountdownTimer.setText(soon);
            enterNowTextView.setText("");
            enterNow.setEnabled(false);

            standardTimer = new CountDownTimer(REFRESH_TIME_MILLISECONDS, 1000) {
                public void onFinish() {
                    setupStandardTimer();
                }

                public void onTick(long millisUntilFinished) {
                }
            };
            standardTimer.start();
        } else {
            enterNow.setEnabled(true);
            enterNowTextView.setText(R.string.tournament_enter_now);

            standardTimer = new CountDownTimer(diff, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Remaining time is shown in whole seconds: 3,725,000 ms becomes 3725 s, which
                    // formats as 1:02:05.
                    dailyCountdownTimer.setText(String.format(template.get(), DateUtils.formatElapsedTime(millisUntilFinished / 1000)));
                }

                public void onFinish() {
                    // Re-evaluates from scratch, which switches from the "ends in" countdown to
                    // the "next in" countdown once the current tournament closes.
                    setupStandardTimer();
                }
            };
            standardTimer.start();
        }
    }

    private void setupChampionshipTimer() {
        if (championshipTimer != null) {
            championshipTimer.cancel();
        }
        Date now = new Date();
        TournamentController controller = TournamentController.getInstance();
        TournamentDto tournament = controller.getChampionshipTournament();
        final Holder<String> template = new Holder<String>();

        long diff = 0;
        // A championship counts as current when it is enterable and now falls between its start
        // and its last entry; the countdown then runs to its end time. If neither a current nor a
        // next championship exists, diff stays 0 and the "soon" polling branch runs.
        if (tournament != null && tournament.isEnterable() && tournament.getStart().before(now) && now.before(tournament.getLastEntry())) {
            diff = tournament.getEnd().getTime() - now.getTime();

            template.set(Application.getContext().getString(R.string.tournaments_v2_enter_in));
        } else {
            tournament = controller.getNextEnterableChampionshipTournament();
            if (tournament != null) {
                diff = tournament.getStart().getTime() - now.getTime();
                template.set(Application.getContext().getString(R.string.tournaments_v2_next_tournament_in));
            }
        }

        if (diff == 0) {
            championshipCountdownTextView.setText(soon);
            championshipTimer = new CountDownTimer(REFRESH_TIME_MILLISECONDS, 1000) {
                public void onFinish() {
                    setupChampionshipTimer();
                }

                public void onTick(long millisUntilFinished) {
                }
            };
            championshipTimer.start();
        } else {
            championshipTimer = new CountDownTimer(diff, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes are dropped. Example: 200,000,000 ms is 200,000 s, which gives 2
                    // days (172,800 s) with 27,200 s left, or 7 hours.
                    int days = (int) (millisUntilFinished / 1000 / 86400);
                    int hours = (int) (millisUntilFinished / 1000 % 86400 / 3600);

                    int plurality = R.plurals.day;
                    String timeRemainingMessage = String.format(Application.getInstance().getResources().getQuantityString(plurality, days), days) +
                            " " + String.format(Application.getInstance().getResources().getQuantityString(R.plurals.hour, hours), hours);

                    championshipCountdownTextView.setText(String.format(template.get(), timeRemainingMessage));
                }

                public void onFinish() {
                    setupChampionshipTimer();
                }
            };
            championshipTimer.start();
        }
    }

    
	/*
	 * NUED methods
	 */

    ShadeViewPromptController getShadeViewPromptController() {
        // Created lazily on first use, bound to the container and the prompt shade color, and then
        // reused so shades added can later be removed by the same instance.
        if (shadeViewPromptController == null) {
            shadeViewPromptController =
                    new ShadeViewPromptController(container,
                            Application.getContext().getResources().getColor(R.color.prompt_shade_color));
        }

        return shadeViewPromptController;
    }

    /**
     * Fires the on-create injection point so any flow registered there can start; it does nothing
     * if no checked activity is available.
     */
    public void setupFlows() {
        try {
            BaseActivity activity = getCheckedActivity();
            FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnCreate, null, activity);
        } catch (FragmentException e) {
            return;
        }
    }
    
    /**
     * Acts on the landing fragment returned by the tabbed fragment, not necessarily this instance.
     * It shades that fragment's enter button, then sets an overlay that consumes all UI events
     * except on the button, points south at it, and shows the prompt dialog at the top. If any
     * condition fails, it instead executes the enter-pressed injection point with no runnable and
     * no activity.
     */
    private void promptEnterButton(Activity activity) {
        TournamentController controller = TournamentController.getInstance();
        TournamentDto tournament = controller.getCurrentTournament();

        if (tournament != null && 
                activity != null && 
                activity instanceof BaseActivity) {

            TournamentsV2LandingPageFragment tabFragment = getCurrentTournamentsV2LandingPageFragment((BaseActivity) activity);
            if (tabFragment != null) {
                getShadeViewPromptController().addShadesToPromptView(tabFragment.enterNow);

                BaseActivity checkedActivity;
                try {
                    checkedActivity = tabFragment.getCheckedActivity();
                } catch (FragmentException e) {
                    return;
                }

                OverlayManager.getOrCreateOverlay(checkedActivity)
                .reset()
                .consumeAllUiEvents()
                .enable(tabFragment.enterNow)
                .pointerTo(tabFragment.enterNow.getId(), OverlayManager.Direction.SOUTH)
                .dialog(new Dialog(R.layout.nued_enter_tournament).setPosition(OverlayManager.Position.TOP));

                return;
            }
        }

        // resume flow
        FlowManager.execute(Flow.InjectionPoint.TournamentFragmentOnEnterPressed, null, null);
    }

    /**
     * Flow step that shows the enter-button prompt for the given activity.
     */
    public class EnterButtonOnlyFlowStep extends FlowStep {
        public void execute(Activity activity) {
            promptEnterButton(activity);
        }
    }

    /**
     * Flow step that clears the prompt and then enters the tournament, provided the activity is a
     * BaseActivity.
     */
    public class EnterButtonPressedFlowStep extends FlowStep {
        public void execute(Activity activity) {
            removeEnterButtonPrompt(activity);

            if (!(activity instanceof BaseActivity)) return;
            TournamentController.getInstance().enterTournament((BaseActivity) activity,
                    Enums.StartContext.TournamentStandings);
        }
    }

    /**
     * Reverses promptEnterButton under the same conditions: it removes the shades and resets the
     * overlay. Unlike the prompt, it executes no flow when the conditions fail.
     */
    private void removeEnterButtonPrompt(Activity activity) {
        TournamentController controller = TournamentController.getInstance();
        TournamentDto tournament = controller.getCurrentTournament();

        if (tournament != null && 
                activity != null && 
                activity instanceof BaseActivity) {

            TournamentsV2LandingPageFragment tabFragment = getCurrentTournamentsV2LandingPageFragment((BaseActivity) activity);
            if (tabFragment != null) {
                getShadeViewPromptController().removeShades();
                BaseActivity checkedActivity;
                try {
                    checkedActivity = tabFragment.getCheckedActivity();
                } catch (FragmentException e) {
                    return;
                }

                OverlayManager.getOverlay(checkedActivity).reset();
                return;
            }
        }
    }

    private TournamentsV2LandingPageFragment getCurrentTournamentsV2LandingPageFragment(BaseActivity activity) {
    	// The activity argument is ignored; the fragment comes from a static lookup on the tabbed
    	// fragment.
    	return TournamentsV2TabbedFragment.getTournamentsV2LandingPageFragment();
    }

    /**
     * Intentionally empty; new intents cause no change to this page.
     */
    public void onNewIntent(Intent intent) {
    }

}
