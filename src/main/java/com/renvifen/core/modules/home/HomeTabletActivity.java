/*
 * Runs the tablet home screen as two fragment panes: a left pane (split_left) for the game list,
 * menus, chat and store, and a right pane (split_right) for the game. Requests arriving through
 * startActivity, onNewIntent or onActivityResult all go through handleIntent, which matches the
 * target action and then swaps the left pane, forwards the intent to the game pane, or returns
 * false so the platform launches an activity. In sliding-drawer mode the left pane sits in a
 * DrawerLayout that opens after each swap, and the action bar's visibility follows the drawer
 * state. A static instance is set in onCreate and cleared in onDestroy, and the per-login refresh
 * runs from the one-time home setup and again on every home.VIEW.
 */
package com.renvifen.core.modules.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.TargetActionToFragmentInstanceFunction;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameFragment;
import com.renvifen.core.modules.game.UnityOverlayView;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.V2GameFragment;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteTabbedFragment;
import com.renvifen.core.modules.invite.InviteFragment;
import com.renvifen.core.modules.invite.RematchFragment;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.newGameMenu.SearchUserFragment;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonTestHarness;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class HomeTabletActivity extends AbstractHomeActivity implements IntentHandler {

    /**
     * Set at the end of homeSetup, so homeSetupIfNeeded runs the setup at most once per activity
     * instance.
     */
    boolean homeSetupDone = false;
    /**
     * Starts true so the launch intent is handled on the first handleIntentIfNeeded call;
     * onNewIntent sets it again for each later intent.
     */
    boolean newIntentReceived = true;
    /**
     * See {@link #showOverlay}.
     */
    private UnityOverlayView unityOverlayView;

    PlaceHolderFragment placeHolderFragment;
    private DrawerLayout drawerLayout;

    @Override
    void setContentView() {
        if (Config.USES_SLIDING_DRAWER) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.sliding_drawer_activity);
            placeHolderFragment = new PlaceHolderFragment();
            drawerLayout = (DrawerLayout) findViewById(R.id.main);

            // The drawer is pushed down by the action bar height so it opens below the bar; if the
            // attribute does not resolve, the margin stays 0 and the layout params are left
            // untouched.
            TypedValue typed_value = new TypedValue();
            int topMargin = 0;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typed_value, true)) {
                topMargin = TypedValue.complexToDimensionPixelSize(typed_value.data, getResources().getDisplayMetrics());
                ((ViewGroup.MarginLayoutParams) drawerLayout.getLayoutParams()).setMargins(0, topMargin, 0, 0);
            }
            // Ties the action bar to the drawer: shown while open, hidden on close. A closed
            // drawer also dismisses the keyboard and sets the whole layout to GONE, and it is made
            // visible again once a drag begins.
            final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (actionBar != null) {
                        actionBar.show();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (actionBar != null) {
                        actionBar.hide();
                    }

                    dismissKeyboard();
                    hideDrawerLayout();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    if (newState == DrawerLayout.STATE_DRAGGING) {
                        showDrawerLayout();
                    }
                }
            };
            drawerLayout.setDrawerListener(drawerListener);
        } else {
            setContentView(R.layout.split_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity during the
        // superclass setup and anything it triggers.
        instance = this;

        super.onCreate(savedInstanceState);
        // Because startActivity is overridden below, a pending redirect first goes through
        // handleIntent and reaches the platform only if no branch handles it.
        Intent redirectIntent = Application.takeRedirectIntent();
        if (redirectIntent != null) {
            startActivity(redirectIntent);
        }

        // The placeholder is added without a back stack entry, so it is the root of the left pane.
        // Only the dice game gets a game fragment in the right pane here.
        swapFragment(new PlaceHolderFragment(), false);
        if (Config.GAME == Enums.Games.DICE) {
            swapGameFragment(Application.getInstance().getFragmentInstance(GameFragment.class));
        }

        setLetFragmentManagerHandleBack(true);
    }

    @Override
    protected void homeSetupIfNeeded() {
        if (!homeSetupDone) {
            homeSetup();
        }
    }

    @Override
    protected void handleIntentIfNeeded() {
        // The flag is cleared before handling, so each received intent is handled once even if
        // this is called again.
        if (newIntentReceived) {
            newIntentReceived = false;
            handleIntent(getIntent());
        }
    }

    private static HomeTabletActivity instance;

    private void homeSetup() {
        if (Config.GAME == Enums.Games.DICE) {
            // For the dice game, any redirect intent still pending at setup time is launched
            // through the overridden startActivity.
            Intent redirectIntent = Application.takeRedirectIntent();
            if (redirectIntent != null) {
                Timber.d("Continuing with intent: %s", redirectIntent.getAction());
                startActivity(redirectIntent);
            }
        }

        if (Preferences.haveCredentials()) onLoginEvent();
        homeSetupDone = true;
    }

    /**
     * Refreshes per-account data: achievements when enabled, store items (writing Amazon test data
     * in test mode), inventory, and the single-player world and next level when the resource flag
     * is on.
     */
    private void onLoginEvent() {
        if (AchievementManager.achievementsEnabled()) {
            AchievementManager.getInstance().update(false);
        }

        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                if (Config.isTestMode() && Config.STORE == Enums.Store.AmazonMarketplace) {
                    AmazonTestHarness.writeAmazonTestData();
                }
            }
        });

        InventoryManager.getInstance().populate(false);

        if (HomeTabletActivity.this.getResources().getBoolean(R.bool.singleplayer_enabled)) {
            SinglePlayerManager.getWorldFromServer();
            SinglePlayerManager.getNextLevelFromServer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded to the Unity player
        Application.getUnityPlayer().configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Forwarded to the Unity player
        Application.getUnityPlayer().windowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent intent) {
        // setIntent runs first so getIntent reflects the latest request even when it is handled in
        // place and no activity is started.
        setIntent(intent);
        if (!handleIntent(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only records the intent; the actual handling is deferred to handleIntentIfNeeded.
        setIntent(intent);

        newIntentReceived = true;
    }

    @Override
    protected void onAction(String action, Bundle args) {
        // The action goes to the game pane first and then the left pane; either may be empty.
        BaseFragment f = getCurrentGameFragment();
        if (f != null) {
            f.onAction(action, args);
        }
        f = getCurrentFragment();
        if (f != null) {
            f.onAction(action, args);
        }

    }

    /**
     * Handles an intent by actually making it happen.
     *
     * @param intent Intent to be handled.
     * @return True if the target action was handled, False otherwise.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        // Captured before any swap, so every branch compares against what the left pane showed on
        // entry.
        BaseFragment currentFragment = getCurrentFragment();
        if (Intents.isTargetAction(intent, "home.VIEW")) {
            // An exit request finishes this activity and the splash activity instead of showing
            // home.
            if (intent.getBooleanExtra("home.EXIT", false)) {
                SplashActivity.kill();

                kill();
                finish();
                return true;
            }

            // Without stored credentials, home.VIEW starts the login flow instead and still counts
            // as handled.
            if (!Preferences.haveCredentials()) {
                LoginFlow.constructDefaultLoginFlow(this, null).start();
                return true;
            }

            onLoginEvent();

            // A game list already showing just receives the intent. Otherwise the stack is reset
            // to the list and the flows for this injection point run.
            if (currentFragment instanceof GameListFragment) {
                currentFragment.onNewIntent(intent);
            } else {
                popToGameList();
                FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
            }

            // Posted through runOnUiThread because handleIntent can be reached from
            // onActivityResult and startActivity, and the drawer must be opened on the UI thread.
            if (Config.useSlidingDrawer()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openDrawer();
                    }
                });
            }

            return true;
        } else if (Intents.isTargetAction(intent, "chat.VIEW")) {
            // With an empty back stack, the game list is pushed first so that back from chat
            // returns to it. Example: count 0 → list (1) → chat (2).
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), true);
            }
            swapFragment(new ChatFragment());
            return true;
        } else if (Intents.isTargetAction(intent, "game.VIEW")) {
            // For a V2 game pane, a tournament flag that differs from the fragment's mode replaces
            // the pane; this skips the local-game check. Otherwise a local game is loaded from
            // storage by id into the controller, with a toast if it is missing. Other game panes
            // just receive the intent.
            BaseFragment gameFragment = getCurrentGameFragment();
            if (gameFragment instanceof V2GameFragment) {
                boolean isTournament = false;
                if (intent.hasExtra("game.isTournament")) {
                    isTournament = intent.getBooleanExtra("game.isTournament", false);
                }
                V2GameFragment v2GameFragment = (V2GameFragment) gameFragment;
                if (v2GameFragment.isTournament() != isTournament) {
                    swapGameFragment(v2GameFragment.getInstance());
                } else if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                    DiceGame localGame = Application.getStorage().get(intent.getStringExtra("game.id"), DiceGame.class);
                    if (localGame != null) {
                        V2GameController.getInstance().setGame(localGame);
                    } else {
                        Toast.makeText(this, R.string.error_loading_game, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                gameFragment.onNewIntent(intent);
            }

            // Left-pane screens used to start a game, and the placeholder, give way to the game
            // list. An empty left pane with an empty back stack and no running flow gets the list
            // as its root.
            if (currentFragment instanceof NewGameMenuFragment ||
                    currentFragment instanceof InviteFragment ||
                    currentFragment instanceof RematchFragment ||
                    currentFragment instanceof SearchUserFragment ||
                    currentFragment instanceof IncentivizedMultiInviteTabbedFragment ||
                    currentFragment instanceof PlaceHolderFragment) {
                popToGameList();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !FlowManager.isFlowRunning() && currentFragment == null) {
                swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), false);
            }

            closeDrawer();

            return true;
        } else if (Intents.isTargetAction(intent, "tutorial.VIEW")) {
            // Dice redirects the tutorial to home. Other games send a tutorial game intent to the
            // game pane, marked as coming from help when no flow is running.
            if (Config.GAME == Enums.Games.DICE) {
                handleIntent(new Intents.Builder("home.VIEW").toIntent());
            } else {
                Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
                intentBuilder.add("game.isTutorial", true);
                intentBuilder.add("game.isTutorialFromHelp", !FlowManager.isFlowRunning());
                log(Analytics.CYDERO_tutorial_start);
                getCurrentGameFragment().onNewIntent(intentBuilder.toIntent());
            }

            if (Config.useSlidingDrawer()) {
                hideDrawerLayout();
                closeDrawer();
            }

            return true;
        } else if (Intents.isTargetAction(intent, "newGameMenu.VIEW")) {
            swapFragment(Application.getInstance().getFragmentInstance(NewGameMenuFragment.class));
            return true;
        } else if (Intents.isTargetAction(intent, "store.VIEW")) {
            // The store fragment class comes from the configured store layout. It receives the
            // intent after being swapped in.
            final BaseFragment fragment = Application.getInstance().getFragmentInstance(Config.STORE_LAYOUT.getFragment());
            swapFragment(fragment);
            fragment.onNewIntent(intent);
            return true;
        } else if (Intents.isTargetAction(intent, "settings.VIEW")) {
            // Returning false makes startActivity pass settings on to the platform.
            return false;
        } else if (Intents.isTargetAction(intent, "invite.VIEW") ||
                Intents.isTargetAction(intent, "rematch.VIEW") ||
                Intents.isTargetAction(intent, "searchUser.VIEW")) {
            // These actions always push a fresh screen, even if one of the same class is showing,
            // and store the intent as its launch intent.
            BaseFragment f = TargetActionToFragmentInstanceFunction.getSharedInstance().evaluate(intent);
            swapFragment(f);
            f.setLaunchIntent(intent);
            return true;
        } else if (TargetActionToFragmentInstanceFunction.handlesIntent(intent)) {
            BaseFragment f = TargetActionToFragmentInstanceFunction.getSharedInstance().evaluate(intent);

            // A fragment of the same class already showing is reused via onNewIntent rather than
            // stacking a duplicate; otherwise the new one is pushed.
            if (currentFragment == null || !currentFragment.getClass().equals(f.getClass())) {
                swapFragment(f);
                f.setLaunchIntent(intent);
            } else {
                currentFragment.onNewIntent(intent);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shorthand that always adds a back stack entry.
     */
    private void swapFragment(BaseFragment newFragment) {
        swapFragment(newFragment, true);
    }

    /**
     * The keyboard is dismissed before the null check, so it closes even when nothing is swapped.
     */
    private void swapFragment(Fragment newFragment, boolean addToBackStack) {
        dismissKeyboard();
        if (newFragment == null) {
            Timber.e("swapFragment newFragment == null ");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tagged and back-stack-named with the class's canonical name. Any push enables the Up
        // button.
        ft.replace(R.id.split_left, newFragment, newFragment.getClass().getCanonicalName());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            ft.addToBackStack(newFragment.getClass().getCanonicalName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity's
        // state has been saved.
        ft.commitAllowingStateLoss();

        if (Config.useSlidingDrawer()) openDrawer();
    }

    private void popToGameList() {
        // After clearing the back stack, the list is installed as a root without an entry and Up
        // is hidden, unless it is already showing.
        popToRoot();
        if (!(getCurrentFragment() instanceof GameListFragment)) {
            swapFragment(Application.getInstance().getFragmentInstance(GameListFragment.class), false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Unlike popToGameList, the placeholder is pushed with a back stack entry, through the
     * one-argument swapFragment.
     */
    private void popToPlaceholder() {
        popToRoot();
        if (!(getCurrentFragment() instanceof PlaceHolderFragment)) {
            swapFragment(new PlaceHolderFragment());
        }
    }

    private void popToRoot() {
        dismissKeyboard();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The game pane is replaced without a back stack entry or transition. It uses a plain commit,
     * which throws if called after state is saved.
     */
    private void swapGameFragment(BaseFragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.split_right, newFragment, newFragment.getClass().getCanonicalName());
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored: portrait in drawer mode, landscape otherwise.
        if (Config.useSlidingDrawer()) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    public void onBackPressed() {
        // With no back stack the game pane handles back and the fragment manager is told not to.
        // When one entry remains, Up is hidden because this pop returns to the root.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setLetFragmentManagerHandleBack(false);
            getCurrentGameFragment().onBackPressed();
        } else {
            setLetFragmentManagerHandleBack(true);
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        super.onBackPressed();
    }

    @Override
    public void onHomePressed() {
        // At the root of the left pane, home is ignored.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onHomePressed();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying the exit flag skip intent handling and go straight to the superclass.
        if (data != null && data.getBooleanExtra("home.EXIT", false)) {
            super.onActivityResult(requestCode, resultCode, data);
            return; // App exited don't do anything
        }
        handleIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * See {@link #showOverlay}.
     */
    @Override
    public void setOverlay(UnityOverlayView overlayView) {
        // No-op when the game layout is absent. The previous overlay is removed before the new one
        // is stored and added.
        RelativeLayout gameBaseLayout = (RelativeLayout) findViewById(R.id.gameBaseLayout);
        if (gameBaseLayout == null) return;

        gameBaseLayout.removeView(unityOverlayView);
        unityOverlayView = overlayView;
        gameBaseLayout.addView(unityOverlayView);
    }

    /**
     * Shows the overlay view set by {@link #setOverlay}.
     */
    @Override
    public void showOverlay() {
        // Ensure setOverlay has been called
        if (unityOverlayView == null) {
            return;
        }

        // The visibility change is posted to the UI thread because callers may be on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityOverlayView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideOverlay() {
        // Does nothing until setOverlay has stored an overlay.
        if (unityOverlayView == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityOverlayView.setVisibility(View.GONE);
            }
        });
    }

    @Nullable
    private BaseFragment getCurrentFragment() {
        // Null when the left pane is empty.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_left);
    }

    private BaseFragment getCurrentGameFragment() {
        // Unlike getCurrentFragment this is not marked nullable, but it returns null when the
        // right pane has no fragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.split_right);
    }

    @Override
    public ArrayList<BaseFragment> getFragments() {
        // Left pane first, then the game pane; empty panes are skipped, so the list holds zero to
        // two entries.
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null)
            fragments.add(fragment);

        fragment = getCurrentGameFragment();
        if (fragment != null)
            fragments.add(fragment);

        return fragments;
    }

    /**
     * Null before the first onCreate and after the current instance is destroyed.
     */
    public static HomeTabletActivity getInstance() {
        return instance;
    }

    private void hideDrawerLayout() {
        // drawerLayout is only assigned in drawer mode, so this and showDrawerLayout expect that
        // mode.
        drawerLayout.setVisibility(View.GONE);
    }

    private void showDrawerLayout() {
        drawerLayout.setVisibility(View.VISIBLE);
    }

    public void closeDrawer() {
        // Outside drawer mode, closing is a no-op.
        if (!Config.useSlidingDrawer()) return;

        actionBar.hide();
        View leftDrawer = findViewById(R.id.split_left);
        if (drawerLayout != null && leftDrawer != null) {
            drawerLayout.closeDrawer(leftDrawer);
        }
    }

    public void openDrawer() {
        if (!Config.useSlidingDrawer()) return;

        // The runnable runs inline. If the drawer layout or action bar does not exist yet, it
        // reposts itself every 200 ms until both do.
        new Runnable() {
            @Override
            public void run() {
                if (drawerLayout == null || actionBar == null) {
                    handler.postDelayed(this, 200);
                    Timber.w("Delaying openDrawer since action bar or drawer layout isn't initialized");
                    return;
                }
                actionBar.show();

                drawerLayout.setVisibility(View.VISIBLE);

                View leftDrawer = findViewById(R.id.split_left);
                if (leftDrawer != null) {
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
        }.run();
    }

    @Nullable
    public Boolean isDrawerOpen() {
        // Returns null outside drawer mode, so callers can tell "no drawer" apart from "closed".
        if (!Config.useSlidingDrawer()) return null;
        View leftDrawer = findViewById(R.id.split_left);
        return drawerLayout.isDrawerOpen(leftDrawer);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points here, so a newer instance created before this one is
        // destroyed is not lost.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
