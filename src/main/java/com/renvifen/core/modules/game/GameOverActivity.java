/*
 * Shows the end-of-game result screen. onCreate reads the game id from the intent extras, and the
 * loader for the configured API version fills the shared player fields from the cached game
 * summary: names, scores, pictures, victor flags, forfeit id and opponent id. setupScores,
 * setBanner, setupFacebookBrag and playSounds all read those fields, so a loader must set them
 * before calling these. The buttons close the screen, create a rematch against opponentId, replay
 * the same game or post a brag. A sign-in success event triggers at most one leaderboard
 * submission of the user's own score.
 */
package com.renvifen.core.modules.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cydero.core.EventBusCallable;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.StoreCommodityQuantityPairListView;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.googleGameCenter.GameHelper;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.ItemQuantityPairListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * GameOverActivity modal controller that displays the results at the end of a game.
 */
public class GameOverActivity extends BaseActivity {
  
  private long opponentId;
  
  /**
   * Stays -1 until a loader sets it; didITie treats both -1 and 0 as no resignation.
   */
  private long forfeitUserId = -1;
  
  /**
   * Grouping is switched on in onCreate, so a score of 12345 shows as "12,345" under a US-style
   * locale.
   */
  private NumberFormat formatter = new DecimalFormat();
  
  /**
   * Selects which of the player1 and player2 fields count as the user; setupScores, the brag text
   * and the leaderboard score all branch on it.
   */
  private boolean isUserPlayer1;
  /**
   * When both victor flags are false the game counts as a tie, unless a forfeit is recorded.
   */
  private boolean isPlayer1Victor;
  private boolean isPlayer2Victor;

  private String gameId;
  
  private TextView yourNameText;
  private ImageView yourPicture;
  private TextView yourScoreText;

  private TextView opponentNameText;
  private ImageView opponentPicture;
  private TextView opponentScoreText;

  private TextView inventoryTextView;
  private View prizesView;

  private ImageButton bragButton;

  private String player1;
  private String player2;
  private int player1Score;
  private int player2Score;
  
  private String player1Picture;
  private String player2Picture;
  
  private long userId;

  private FacebookHelper fbHelper;
  private List<InventoryLineItem> awards = new ArrayList<InventoryLineItem>();
  /**
   * Stays empty unless loadV3Game parses a machine type from the last move text; only the
   * leaderboard submission reads it.
   */
  private String machineType = "";
  
  private static final String TAG = GameOverActivity.class.getCanonicalName();
  
  private ImageView banner;
  /**
   * Set by onEvent after its first attempt, so later sign-in events do not submit again.
   */
  private boolean scorePosted = false;

  /**
   * The helper that signs in (GoogleAuthActivity's), whose success event this screen listens for.
   */
  private static GameHelper sharedGameHelper;
  /**
   * Fetched lazily from the sign-in screen's helper and kept once it is non-null; while it is
   * null, each call asks again.
   */
  public static GameHelper getSharedGameHelper() {
      if(sharedGameHelper == null) {
          sharedGameHelper = com.renvifen.core.modules.login.GoogleAuthActivity.getSharedGameHelper();
      }

      return sharedGameHelper;
  }

  private StoreCommodityQuantityPairListView storeCommodityQuantityPairListView;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstances) {
    // Android only accepts window features before content is set, and setContentView runs later
    // inside loadGame.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstances);
    final Bundle extras = getIntent().getExtras();
    // Without extras there is no game id, so the screen closes before anything is loaded.
    if (extras == null) {
      finish();
      return;
    }
    gameId = extras.getString("game.id");
    // The stored user id is compared against each player's user id and against the resigning
    // player id to decide who "you" are and what the banner shows.
    userId = Preferences.getInstance().getUserId();
    formatter.setGroupingUsed(true);

    fbHelper = FacebookHelper.getInstance();
    // Inflates the layout and fills every field and view; the scratcher check below runs only
    // after this.
    loadGame(gameId);

    ScratcherManager scratcherManager = ScratcherManager.getInstance();
    if(scratcherManager.shouldShowScratcher()) {
      scratcherManager.fetchAndShow(this, getPurchasingManager(), "PVP");
    }
  }

  /**
   * Must run before any setup method, since those write into the views bound here. prizesView and
   * the commodity list are bound only for SKEEBALL and stay null otherwise, which setBanner
   * checks. The replay button is wired only for MINIGOLF, and even then it starts hidden.
   */
  private void populateLayout() {
    setContentView(R.layout.game_over_modal);
    yourNameText = (TextView) findViewById(R.id.yourNameText);
    yourPicture = (ImageView) findViewById(R.id.yourPicture);
    yourScoreText = (TextView) findViewById(R.id.yourScoreText);

    opponentNameText = (TextView) findViewById(R.id.opponentNameText);
    opponentPicture = (ImageView) findViewById(R.id.opponentPicture);
    opponentScoreText = (TextView) findViewById(R.id.opponentScoreText);
    inventoryTextView = (TextView) findViewById(R.id.inventoryFontTextView);

    bragButton = (ImageButton) findViewById(R.id.fbBragButton);
    bragButton.setVisibility(View.GONE); // revealed later when appropriate
    ImageButton rematchButton = ((ImageButton) findViewById(R.id.rematchButton));
    rematchButton.setOnClickListener(rematchListener);
    ImageButton closeButton = ((ImageButton) findViewById(R.id.closeButton));
    closeButton.setOnClickListener(closeListener);
    if (Config.GAME == Enums.Games.MINIGOLF) {
      ImageButton replayButton = ((ImageButton) findViewById(R.id.replayButton));
      replayButton.setOnClickListener(replayListener);
      replayButton.setVisibility(View.GONE);
    }
    
    banner = (ImageView) findViewById(R.id.banner);
    if(Config.GAME == Enums.Games.SKEEBALL) {
      prizesView = findViewById(R.id.prizesView);
      storeCommodityQuantityPairListView = (StoreCommodityQuantityPairListView) findViewById(R.id.storeCommodityQuantityPairListView);
    }
  }
  
  private void loadGame(String gameId) {
    // API version 2 uses the dice-summary loader; every other version uses the v3 loader.
    if (Config.API_VERSION == 2) {
      loadV2Game(gameId);
    } else {
      loadV3Game(gameId);
    }
  }

  /**
   * Derives the victor flags from the scores. For example, 120 against 95 makes player 1 the
   * victor, and equal scores leave both flags false, which reads as a tie.
   */
  private void loadV2Game(String gameId) {
    populateLayout();

    DiceGameSummary gameSummary = (DiceGameSummary) GameDataSource.getGameSummary(gameId);
    if (gameSummary == null) {
      finish();
      return;
    }

    // Clears the end-of-game overlay flag and writes the summary back to storage under its game
    // id, so the stored copy keeps the change.
    gameSummary.setShowEndOfGameOverlay(false);
    Application.getStorage().put(gameSummary.getGameId(), gameSummary);


    player1 = gameSummary.getPlayer1().getName();
    player2 = gameSummary.getPlayer2().getName();
    player1Score = gameSummary.getPlayer1().getScore();
    player2Score = gameSummary.getPlayer2().getScore();

    player1Picture = gameSummary.getPlayer1().getPictureUrlMedium();
    player2Picture = gameSummary.getPlayer2().getPictureUrlMedium();

    forfeitUserId = gameSummary.getResigningPlayerId();
    isUserPlayer1 = gameSummary.getPlayer1().getUserId() == userId;
    isPlayer1Victor = player1Score > player2Score;
    isPlayer2Victor = player1Score < player2Score;

    // The opponent is whichever player is not the user.
    opponentId = (isUserPlayer1 ? gameSummary.getPlayer2() : gameSummary.getPlayer1()).getUserId();

    setupFacebookBrag();
    setupScores();
  }
  
  private void loadV3Game(String gameId) {
    populateLayout();

    Game gameSummary = (Game) GameDataSource.getGameSummary(gameId);
    if (gameSummary == null) {
      finish();
      return;
    }

    // Takes the machine type from the text after the first "on " up to one character before
    // "Machine". For "Played on Classic Machine", "on" is at 7, so the start is 10; "Machine" is
    // at 18, and substring(10, 17) gives "Classic". An earlier "on" anywhere in the text moves the
    // start.
    String lastMove = gameSummary.getLastMove();
    if (lastMove != null) {
      int startIndexOfMachineType = lastMove.indexOf("on");
      int endIndexOfMachineType = lastMove.indexOf("Machine");
      if(startIndexOfMachineType != -1 && endIndexOfMachineType != -1) {
        startIndexOfMachineType += 3; // skip "on" and the following space
        if (startIndexOfMachineType < lastMove.length() && endIndexOfMachineType < lastMove.length()) {
          machineType = lastMove.substring(startIndexOfMachineType, endIndexOfMachineType - 1);
        }
      }
    }
    
    // For game over screen, players will always be GenericPlayers.
    GenericPlayer player1 = gameSummary.getPlayers().get(0);
    // The game is expected to hold at least two players, read as indices 0 and 1.
    GenericPlayer player2 = gameSummary.getPlayers().get(1);

    player1Score = player1.getScore();
    player2Score = player2.getScore();
    
    // Unlike the v2 path, victory comes from the winning player id rather than the scores. If
    // neither player id matches, both flags are false.
    isPlayer1Victor = gameSummary.getWinningPlayerId() == player1.getPlayerId();
    isPlayer2Victor =gameSummary.getWinningPlayerId() == player2.getPlayerId();

    gameSummary.setShowEndOfGameOverlay(false);
    
    // Cached User records are keyed by the user id as a string. When a record is missing, the name
    // falls back to the player name and the picture to null.
    User p1 = Application.getStorage().get(String.valueOf(player1.getUserId()), User.class);
    User p2 = Application.getStorage().get(String.valueOf(player2.getUserId()), User.class);
    this.player1 = p1 == null ? player1.getPlayerName() : p1.getDisplayName();
    this.player2 = p2 == null ? player2.getPlayerName() : p2.getDisplayName();
    
    player1Picture = p1 == null ? null : p1.getPictureUrlMedium();
    player2Picture = p2 == null ? null : p2.getPictureUrlMedium();
    Application.getStorage().put(gameSummary.getGameId(), gameSummary);

    forfeitUserId = gameSummary.getResigningPlayerId();
    isUserPlayer1 = player1.getUserId() == userId;
    opponentId = isUserPlayer1 ? player2.getUserId() : player1.getUserId();
    // Only this loader fills awards and plays sounds; setupAwards reads the device player's award
    // list set here.
    awards = gameSummary.getDevicePlayer().getAwards();

    setupAwards();

    setupFacebookBrag();
    setupScores();
    playSounds();
  }

  /**
   * Submits only when Play Game Services is enabled, the user is signed in, the client is
   * connected, and the parsed machine type is CLASSIC. The score sent is the user's own score.
   */
  private void sendToGoogleLeaderboard() {
    if(!Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
      // Leaderboards dependent on Play Game Services.
      return;
    }

    if(getSharedGameHelper().isSignedIn()) {
      GoogleApiClient googleApiClient = getSharedGameHelper().getGamesClient();

      if(googleApiClient != null && googleApiClient.isConnected()) {
          Enums.MachineType type = Enums.MachineType.fromString(machineType);
          if(type == Enums.MachineType.CLASSIC) {
              // Submits to the leaderboard id carried by the machine type enum.
              Games.Leaderboards.submitScore(googleApiClient, type.getLeaderboardId(),
                  isUserPlayer1 ? this.player1Score : this.player2Score);
          }
      }
    }
  }

  /**
   * Needs both the Play Game Services switch and the client leaderboard switch. scorePosted is set
   * after the first attempt even when sendToGoogleLeaderboard returns without submitting, so the
   * screen tries at most once.
   */
  @EventBusCallable
  public void onEvent(GameHelper.GooglePlusAuthenticationSuccessEvent event) {
      if (!Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
          // Leaderboards dependent on Play Game Services.
          return;
      }

      if (!Settings.getMutableBoolean(R.bool.google_play_client_leaderboard_enabled)) {
          // Leaderboards are dependent on client feature switch.
          return;    
      }

      if (scorePosted) {
          return;
      }

      sendToGoogleLeaderboard();
      scorePosted = true;
  }


  /**
   * Outside SKEEBALL, only coin items are summed. For example, awards of 10 coins, 5 coins and one
   * other commodity give 15. The count is passed to getName as well, so the currency label can
   * depend on it.
   */
  private void setupAwards() {
    if(Config.GAME == Enums.Games.SKEEBALL) {
      setupAwardsList();
    } else {
      int coins = 0;
      for (InventoryLineItem item : awards) {
        if (item.getCommodityId() == Enums.CurrencyType.COINS.getCommodityId()) {
          coins += item.getQuantity();
        }
      }

      inventoryTextView.setText(getString(R.string.game_over_modal_inventory_text, coins, Enums.CurrencyType.COINS
          .getName(coins)));

    }
  }

  private void setupAwardsList() {
    if(Config.GAME != Enums.Games.SKEEBALL) return;
    // Maps each award to a pair of its commodity key and quantity by applying the two getter
    // functions to the same item.
    List awardPairs =
            FP.map(FP.functionalSplit(InventoryLineItem.GET_COMMODITY_KEY_FUNCTION, InventoryLineItem.GET_QUANTITY_FUNCTION), awards);

    storeCommodityQuantityPairListView.setLayoutStyle(ItemQuantityPairListView.LayoutStyle.BELOW_PLUS);
    storeCommodityQuantityPairListView.setCommodityKeyQuantityPairList(awardPairs);
  }

  /**
   * Shows the user on the "your" side whichever player slot they hold. The user's avatar is keyed
   * by userId and the opponent's by opponentId. The banner is chosen last, from the same flags.
   */
  private void setupScores() {
    if (isUserPlayer1) {
      yourNameText.setText(player1);
      setFieldToFormattedNumber(yourScoreText, player1Score);

      opponentNameText.setText(player2);
      setFieldToFormattedNumber(opponentScoreText, player2Score);
      
      Avatars.setAvatar(yourPicture, player1Picture, userId);
      Avatars.setAvatar(opponentPicture, player2Picture, opponentId);
    } else {
      yourNameText.setText(player2);
      setFieldToFormattedNumber(yourScoreText, player2Score);

      opponentNameText.setText(player1);
      setFieldToFormattedNumber(opponentScoreText, player1Score);
      
      Avatars.setAvatar(yourPicture, player2Picture, userId);
      Avatars.setAvatar(opponentPicture, player1Picture, opponentId);
    }
    setBanner();
  }
  
  private void setBanner() {
    // The user's own forfeit is checked first, so it shows the forfeit banner even if the scores
    // would say won. The prizes view is hidden only when it was bound, which happens for SKEEBALL.
    if (forfeitUserId == userId) {
      banner.setImageResource(R.drawable.banner_forfeit);
      if (prizesView == null)
        return;
      prizesView.setVisibility(View.GONE);
    } else if (didIWin()){
      banner.setImageResource(R.drawable.banner_won);
    } else if (didITie()) {
      banner.setImageResource(R.drawable.banner_tied);
    } else {
      banner.setImageResource(R.drawable.banner_lost);
    }
  }

  private View.OnClickListener closeListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  };

  private View.OnClickListener rematchListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Asks for confirmation. On yes, it creates a game against opponentId while a spinner is
      // shown.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameOverActivity.this);

      Application.getAnalytics().log(Analytics.GAME_gameover_brag_click);
      // Add the buttons
      dialogBuilder.setMessage(R.string.eoto_rematch).setCancelable(true)
          .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              SpinnerHelper.showSpinner(GameOverActivity.this);
              CreateGameDataSource.createGame(opponentId, true, new CreateGameDataSource.GameCreateListener() {
                @Override
                public void onGameCreated(String gameId) {
                  SpinnerHelper.hideSpinner();
                  Intents.Builder builder = new Intents.Builder("game.VIEW");
                  builder.add("game.id", gameId);
                  // On large tablets the new game id goes back to the caller as the result and
                  // this screen closes. Elsewhere the game screen is started on top of this one.
                  if(Config.isLargeTablet()) {
                    setResult(RESULT_OK, builder.toIntent());
                    finish();
                  } else {
                    startActivity(builder.toIntent());
                  }
                }

                // On failure the spinner is removed and a long toast reports the error; the screen
                // stays open.
                @Override public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                  SpinnerHelper.hideSpinner();
                  SafeToast.show(R.string.error_loading_game, Toast.LENGTH_LONG);
                }
              }, Enums.StartContext.PostGameRematch);
            }
          }).setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
            // Choosing "maybe later" only dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
          });

      // Create the AlertDialog
      AlertDialog dialog = dialogBuilder.create();
      dialog.show();
    }
  };

  /**
   * Picks names and scores from the user's point of view. The format arguments go in the order:
   * user name, opponent name, user score, opponent score.
   */
  private View.OnClickListener bragListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Application.getAnalytics().log(Analytics.GAME_gameover_brag_click);
      String personName;
      String opponentName;
      int personsScore;
      int opponentsScore;
      if (isUserPlayer1) {
        personName = player1;
        personsScore = player1Score;
        opponentName = player2;
        opponentsScore = player2Score;
      } else {
        personName = player2;
        personsScore = player2Score;
        opponentName = player1;
        opponentsScore = player1Score;
      }
      String postMessage;
      // The message template comes from remote settings, with the bundled string as the default.
      // If the remote template's placeholders do not fit the arguments, the bundled string is used
      // instead.
      try {
        postMessage = String.format(
            Settings.getString("facebook_brag_message", getString(R.string.facebook_brag_message)), personName,
            opponentName, personsScore, opponentsScore);
      } catch (IllegalFormatException e) {
        postMessage = String.format(getString(R.string.facebook_brag_message), personName, opponentName,
            personsScore, opponentsScore);
      }
      // Facebook friend ids for the opponent are looked up in the contact cache so the post can
      // include them.
      List<String> selectedFacebookFriendIdList = ContactManager.getInstance().findCachedFriend(opponentId);

      fbHelper.post(GameOverActivity.this, postMessage, selectedFacebookFriendIdList,
          new Posting.OnPostSuccessListener() {

            @Override
            public void onPostSuccess() {
              // Brag achievement progress is tracked only when the post succeeds; a failed post is
              // ignored.
              AchievementManager.getInstance().track(new ProgressDto("Brag"));
            }
          }, new Posting.OnPostFailureListener() {

            @Override
            public void onPostFailure() {
            }
          }, ViralityManager.PostContext.MULTI_PLAYER_BRAG_POPUP);
    }
  };

  /**
   * Reopens the same game id in the game screen without closing this one.
   */
  private View.OnClickListener replayListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intents.Builder builder = new Intents.Builder("game.VIEW");
      builder.add("game.id", gameId);
      startActivity(builder.toIntent());
    }
  };

  /**
   * A user who resigned never wins; otherwise the result is the victor flag for the user's player
   * slot.
   */
  private boolean didIWin() {
    if (forfeitUserId == userId) {
      return false;
    }
    if (isUserPlayer1) {
      return isPlayer1Victor;
    } else {
      return isPlayer2Victor;
    }
  }

  private boolean didITie() {
    // A tie needs no recorded resignation (-1 or 0) and no victor. A game the opponent resigned
    // with neither victor flag set is therefore not a tie.
    return (forfeitUserId == -1 || forfeitUserId == 0) && !isPlayer1Victor && !isPlayer2Victor;
  }

  /**
   * Does nothing if the screen is finishing or the button was never bound. The click listener is
   * always attached, but the button becomes visible only on a win.
   */
  private void setupFacebookBrag() {
    if (!isFinishing() && bragButton != null) {
      if (fbHelper == null) {
        fbHelper = FacebookHelper.getInstance();
      }
      if (didIWin()) {
        bragButton.setVisibility(View.VISIBLE);
      }
      bragButton.setOnClickListener(bragListener);
    }
  }

  /**
   * The int scores are widened to double. Whole numbers format without fraction digits, so 1500
   * shows as "1,500".
   */
  private void setFieldToFormattedNumber(TextView textView, double number) {
    textView.setText(formatter.format(number));
  }

  /**
   * Plays a sound for a win or a loss; a tie stays silent.
   */
  private void playSounds() {
    if (didIWin()) {
      Media.play(R.raw.game_win);
    } else if (!didITie()) {
      Media.play(R.raw.game_lose);
    }
  }

}
