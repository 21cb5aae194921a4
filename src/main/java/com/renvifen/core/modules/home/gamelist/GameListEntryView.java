/*
 * A reusable row for the home game list that binds either a game summary or a suggested opponent
 * or tournament into one inflated layout, and forwards taps to an OnGameListEntryActionListener.
 * setItem picks setGame or setSuggestedUser by the item's runtime type. setGame chooses the name,
 * the last-move line and the result line, then hands control to one of bindYourTurn, bindTheirTurn
 * or bindGameOver. Those methods set the action button state and click handlers. Rows are
 * recycled, so each bind method resets the visibility, listeners and text styles that an earlier
 * bind may have left behind. Play, rematch and tournament-entry taps check the shared static
 * CreateGameDataSource.CanStartGameList flag and clear it.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Populatable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameController;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.widgets.ScalingTextView;

import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameListEntryView extends LinearLayout implements Populatable<GameListEntry>
{
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. bindTheirTurn uses it as the wait
     * after the last move or the last nudge.
     */
    public static final long NUDGE_TIMEOUT = 24 * 3600 * 1000L;
    /**
     * These patterns are built once from string resources and shared by every row. Each one is
     * formatted with a one-element argument array.
     */
    protected static final MessageFormat LAST_SEEN_X = Application.getFormatForStringResource(R.string.eoto_start_last_seen);
    protected static final MessageFormat SUGGESTED_TOURNAMENT_BOTTOM = Application.getFormatForStringResource(R.string.suggested_tournament_bottom);
    protected static final MessageFormat GAME_REQUESTED_X = Application.getFormatForStringResource(R.string.game_requested_x);
    protected static final MessageFormat LAST_TURN = Application.getFormatForStringResource(R.string.last_turn);

    protected ImageView userPicture;
    protected TextView msgCount;
    protected TextView gameStarted;
    protected ScalingTextView suggestedUserTextView;
    protected TextView gameResult;
    protected TextView gameLastMove;
    protected ScalingTextView gameOpponent;
    protected View gameClickable;
    protected LinearLayout background;
    protected GameListButton actionButton;
    protected View spinner;
    protected View pictureContainer;
    protected View gameInfoContainer;
    protected View actionButtonContainer;

    private OnGameListEntryActionListener actionListener;
    private GameController gameController;

    /**
     * Formats the creation time as an abbreviated month, the day, and a 12-hour time with an AM/PM
     * marker. The instance belongs to this view and is used only on the UI thread.
     */
    protected Format formatter = new SimpleDateFormat("MMM d, h:mm a");

    /**
     * In the layout editor, isInEditMode is true, so the constructor returns before looking up a
     * game controller. API versions above 2 use the bridge controller and all others use the V2
     * controller. setGame and setBackground read the current game from this controller.
     */
    public GameListEntryView(Context _context)
    {
        super(_context);
        if (isInEditMode())
        {
            return;
        }

        if (Config.API_VERSION > 2)
        {
            gameController = BridgeGameController.getInstance();
        }
        else
        {
            gameController = V2GameController.getInstance();
        }
    }

    /**
     * The inflation constructor chooses the controller the same way, but it does not check for
     * edit mode.
     */
    public GameListEntryView(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);
        if (Config.API_VERSION > 2)
        {
            gameController = BridgeGameController.getInstance();
        }
        else
        {
            gameController = V2GameController.getInstance();
        }
    }

    public void setActionListener(OnGameListEntryActionListener _actionListener)
    {
        actionListener = _actionListener;
    }

    /**
     * Binds a suggested user into the row. Tournament suggestions get an Enter button, and all
     * other types get a Start button. The views must already be assigned in onFinishInflate, and
     * actionListener must be set before any tap.
     */
    public void setSuggestedUser(final SuggestedUser _user)
    {
        spinner.setVisibility(GONE);
        background.setBackgroundResource(R.drawable.home_gamelist_game_suggestion_background_states);
        suggestedUserTextView.setSingleLine();
        String name = _user.getDisplayName();

        // On large tablets, setGame may have painted these texts white for the open game, so the
        // styles are restored here.
        if (Config.isLargeTablet())
        {
            gameOpponent.setTextAppearance(Application.getContext(),
                    R.style.menu_game_title);
            gameStarted.setTextAppearance(Application.getContext(),
                    R.style.menu_game_started);
            gameLastMove.setTextAppearance(Application.getContext(),
                    R.style.menu_game_move);
        }
        suggestedUserTextView.setText(name);
        gameStarted.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        msgCount.setVisibility(INVISIBLE);
        // setGame hides gameResult for an unfinished game, and bindGameOver sets a delete
        // long-press; both may be left on this reused row.
        gameResult.setVisibility(VISIBLE);
        gameClickable.setOnLongClickListener(null);

        if (_user.getType() != SuggestedUser.SuggestedUserType.Tournament)
        {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_START);

            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button is swapped for the spinner before the callback, so the row shows
                    // progress while the game is being started.
                    actionButton.setVisibility(GONE);
                    spinner.setVisibility(VISIBLE);
                    actionListener.onStartGame(_user);
                }
            };
            actionButton.setOnClickListener(clickListener);
            gameClickable.setOnClickListener(clickListener);

            gameResult.setText(Application.getContext().getString(
                    R.string.start_game_with));
            // The text is "last seen" with the relative time since the user's last login, passed
            // to TimeAgoParser along with the constant 1.2096E06.
            gameLastMove.setText(LAST_SEEN_X.format(new String[] { TimeAgoParser
                    .getFrom(_user.getLastLoginDate(),
                            1.2096E06) }));
        }
        else
        {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);

            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    actionButton.setVisibility(GONE);
                    spinner.setVisibility(VISIBLE);
                    actionListener.onEnterTournament(_user);
                }
            };
            actionButton.setOnClickListener(clickListener);
            gameClickable.setOnClickListener(clickListener);
            // If there is no current tournament, the bottom line is cleared so that a reused row
            // does not keep another row's prize text.
            TournamentDto dto = TournamentController.getInstance().getCurrentTournament();
            gameResult.setText(R.string.suggested_tournament_top);
            if (dto != null)
            {
                gameLastMove.setText(SUGGESTED_TOURNAMENT_BOTTOM.format(new Object[] { dto.getPrizeDescription() }));
            }
            else
            {
                gameLastMove.setText("");
            }
        }
        Avatars.setAvatar(userPicture, _user);
    }

    /**
     * Binds a game summary. The current user id decides whose turn it is and which result wording
     * applies. The row's state comes from isGameOver, isTournament and isReallyYourTurn.
     */
    public void setGame(final GenericGameSummary _summary)
    {
        long uid = Preferences.getInstance().getUserId();

        setBackground(_summary);

        gameOpponent.setSingleLine();
        // The opponent name is a fallback. A tournament row shows the tournament's name, or a
        // generic label if the tournament is not found, and a local game overrides both with the
        // local-game label.
        String opponentName = _summary.getOpponentName(uid);
        if (_summary.isTournament())
        {
            TournamentDto tournament = TournamentController.getInstance().getTournamentById(_summary.getTournamentId());
            if (tournament == null)
            {
                // Fall back to a generic name when the tournament is unknown
                opponentName = Application.getContext().getString(R.string.tournament);
            }
            else
            {
                opponentName = tournament.getName();
            }
        }
        if (_summary.isLocal())
        {
            opponentName = Application.getContext().getString(R.string.local_game);
        }
        // The old name must be read before setText, because the avatar step at the end compares
        // against it.
        String oldOpponentName = gameOpponent.getText().toString();
        gameOpponent.setText(opponentName);
        gameStarted.setText(Application.getContext().getString(
                R.string.game_started)
                + " " + formatter.format(_summary.getCreatedDate()));

        String lastMove = _summary.getLastMove();

        // Handle unread messages display
        if (_summary.isLocal() == false)
        {
            // Local games have no chat room, so only online games look up the unread count. For
            // example, a count of 3 shows a badge reading "3", and a count of 0 hides it.
            int unreadCount = ChatManager.getInstance().getRoomForGameSummary(_summary).getUnreadCount();
            if (unreadCount > 0)
            {
                msgCount.setVisibility(VISIBLE);
                msgCount.setText(Integer.toString(unreadCount));
            }
            else
            {
                msgCount.setVisibility(INVISIBLE);
            }
        }
        else
        {
            msgCount.setVisibility(INVISIBLE);
        }

        String lastMoveText;
        // The last-move line is chosen in this order. Status 1 gives "requested" plus the time
        // since creation. Status 7 gives an empty line. Otherwise the move text plus its age is
        // used, then "no turns" if there is no last-move date, then "last turn" plus its age.
        if (_summary.getStatus() == 1)
        {
            // Requested but not accepted yet
            lastMoveText = GAME_REQUESTED_X.format(new String[] { TimeAgoParser.getFrom(_summary.getCreatedDate(),
                    1.2096E06) });
        }
        else if (_summary.getStatus() == 7)
        {
            lastMoveText = "";
        }
        else
        {
            if (lastMove != null && lastMove.length() > 0)
            {
                lastMoveText = lastMove + ", "
                        + TimeAgoParser.getFrom(_summary.getLastMoveDate(),
                        1.2096E06);
            }
            else
            {
                // A null date and a date at epoch time 0 are both treated as "no turns played".
                if (_summary.getLastMoveDate() == null || _summary.getLastMoveDate().getTime() == 0)
                {
                    lastMoveText = Application.getContext().getString(R.string.played_noturns);
                }
                else
                {
                    lastMoveText = LAST_TURN
                            .format(new String[] { TimeAgoParser.getFrom(
                                    _summary.getLastMoveDate(),
                                    1.2096E06) });
                }
            }
        }

        // A finished non-tournament game uses a result headline based on its status, and falls
        // back to the "game over" text for any status not listed.
        if (_summary.isGameOver() && !_summary.isTournament())
        {
            String gameResultString = Application.getContext().getString(R.string.game_over_caps);
            switch (_summary.getStatus())
            {
                case 5:
                    gameResultString = Application.getContext().getString(R.string.you_tied_with);
                    break;

                case 4:
                    // Status 4 compares the winner id with the current user to pick "you beat" or
                    // "you were beaten by".
                    if (_summary.getWinningPlayerId() == uid)
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.you_beat_plain);
                    }
                    else
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.you_were_beaten_by_plain);
                    }
                    break;

                case 6:
                    if (_summary.getResigningPlayerId() == uid)
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.you_forfeited_against);
                    }
                    else
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.forfeit_by);
                    }
                    break;

                // Status 2 uses the player 1 id. If the current user is player 1 the text is
                // "declined by"; otherwise it is "you declined".
                case 2:
                    if (_summary.getPlayer1Id() == uid)
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.you_were_declined_by);
                    }
                    else
                    {
                        gameResultString = Application.getContext().getString(
                                R.string.you_declined);
                    }
                    break;

                default:
                    break;
            }

            gameResult.setText(gameResultString);
            // For finished games, the earlier last-move text is replaced by the time since the
            // last turn, or by an empty string if there is no last-move date.
            lastMoveText = _summary.getLastMoveDate() != null ? LAST_TURN
                    .format(new String[] { TimeAgoParser.getFrom(
                            _summary.getLastMoveDate(),
                            1.2096E06) }) : Application
                    .getContext().getString(R.string.empty_string);

            gameResult.setVisibility(VISIBLE);
            gameStarted.setVisibility(GONE);
            // bindGameOver runs after the visibility changes and sets the rematch or enter button,
            // the tap listener and the long-press delete listener.
            bindGameOver(_summary);
        }
        else if (_summary.isGameOver() && _summary.isTournament())
        {
            String gameResultString = Application.getContext().getString(
                    R.string.you_entered);
            gameResult.setText(gameResultString);
            lastMoveText = _summary.getLastMoveDate() != null ? LAST_TURN
                    .format(new String[] { TimeAgoParser.getFrom(
                            _summary.getLastMoveDate(),
                            1.2096E06) }) : "";

            gameResult.setVisibility(VISIBLE);
            gameStarted.setVisibility(GONE);
            bindGameOver(_summary);
        }
        else
        {
            // The long-press listener is cleared because a reused row may still carry the delete
            // long-press from bindGameOver.
            gameResult.setVisibility(GONE);
            gameStarted.setVisibility(VISIBLE);
            gameClickable.setOnLongClickListener(null);

            if (_summary.isReallyYourTurn(uid))
            {
                bindYourTurn(_summary);
            }
            else
            {
                bindTheirTurn(_summary);
            }
        }
        // The text is set only after the branches, because both game-over branches replace
        // lastMoveText.
        gameLastMove.setText(lastMoveText);

        if (Config.isLargeTablet())
        {
            // On large tablets, the row for the game currently open in the controller is drawn
            // with white text, to match the blue background chosen in setBackground.
            boolean isCurrent = gameController.getGameSummary() != null && gameController.getGameSummary().getGameId().equals(
                    _summary.getGameId());
            if (isCurrent)
            {
                gameOpponent.setTextColor(Color.WHITE);
                gameStarted.setTextColor(Color.WHITE);
                gameLastMove.setTextColor(Color.WHITE);

                // For the open game, unless the button shows Rematch, its listener is replaced
                // with one that does nothing.
                if (actionButton.getCurrentState() != GameListButton.ButtonState.BUTTON_STATE_REMATCH)
                {
                    actionButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    });
                }
            }
            else
            {
                // Other rows get their normal styles back, because a reused row may have been
                // white.
                gameOpponent.setTextAppearance(Application.getContext(),
                        R.style.menu_game_title);
                gameStarted.setTextAppearance(Application.getContext(),
                        R.style.menu_game_started);
                gameLastMove.setTextAppearance(Application.getContext(),
                        R.style.menu_game_move);
            }
        }

        // The avatar is reloaded only when the displayed name changes. A reused row that showed
        // the same opponent keeps its current picture.
        if (opponentName.equals(oldOpponentName))
        {
            return;
        }
        Avatars.setAvatar(userPicture, _summary, uid);
    }

    /**
     * Binds a game that is waiting on the opponent. Tapping the row opens the game, and the button
     * shows Nudge, enabled or not depending on how long ago the last move or nudge was.
     */
    private void bindTheirTurn(final GenericGameSummary _game)
    {
        spinner.setVisibility(GONE);
        actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_NUDGE);

        gameClickable.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {

                if (CreateGameDataSource.CanStartGameList)
                {
                    CreateGameDataSource.CanStartGameList = false;
                    actionListener.onPlay(_game);
                }
            }
        });

        // Nudging is only allowed 24 hours after the last move or the last nudge
        long currDate = new Date().getTime();
        // Example: with the last move 10 hours ago, remaining = 86,400,000 - 36,000,000 =
        // 50,400,000 ms, so the nudge stays disabled. With no last-move date, remaining stays 0
        // and the button is enabled.
        long nudgeRemaining = 0;
        if (_game.getLastMoveDate() != null)
        {
            nudgeRemaining = NUDGE_TIMEOUT - (currDate - _game.getLastMoveDate().getTime());
        }

        // The last nudge is checked only when the last move is more than a day old. For example, a
        // move 30 hours ago and a nudge 2 hours ago give 79,200,000 ms remaining.
        if (_game.getLastNudge() != null && nudgeRemaining < 0)
        {
            nudgeRemaining = NUDGE_TIMEOUT - (currDate - _game.getLastNudge().getTime());
        }

        if (nudgeRemaining > 0)
        {
            // Disable the button
            actionButton.setEnabled(false);
            // The button is disabled, but the listener still passes the positive remaining
            // milliseconds to onNudge.
            final long timeLeft = nudgeRemaining;
            actionButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View _v)
                {
                    actionListener.onNudge(_game, timeLeft);
                }
            });
        }
        else
        {
            // In this branch timeLeft is 0 or negative. After one tap the button disables itself,
            // which blocks repeat nudges from this row until it is bound again.
            final long timeLeft = nudgeRemaining;

            actionButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View _v)
                {
                    actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_NUDGE);
                    actionButton.setEnabled(false);

                    actionListener.onNudge(_game, timeLeft);
                }
            });
        }
    }

    /**
     * Binds a finished game. Tapping the row opens it, a long press asks to delete it, and the
     * button offers Enter for tournaments or Rematch otherwise.
     */
    private void bindGameOver(final GenericGameSummary _game)
    {
        spinner.setVisibility(GONE);
        // Returning true consumes the long press, so the row's click listener does not also fire.
        gameClickable.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View _v)
            {
                actionListener.onDelete(_game);
                return true;
            }
        });

        gameClickable.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {

                // The shared flag lets only one tap start an action. Clearing it makes later taps
                // on any row do nothing while it stays false.
                if (CreateGameDataSource.CanStartGameList)
                {
                    CreateGameDataSource.CanStartGameList = false;
                    actionListener.onPlay(_game);
                }
            }
        });

        if (_game.isTournament())
        {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);
            actionButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View _v)
                {
                    if (CreateGameDataSource.CanStartGameList)
                    {
                        CreateGameDataSource.CanStartGameList = false;
                        actionListener.onEnterTournament(_game);
                    }
                }
            });
        }
        else
        {
            actionButton
                    .setState(GameListButton.ButtonState.BUTTON_STATE_REMATCH);
            actionButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View _v)
                {
                    if (CreateGameDataSource.CanStartGameList)
                    {
                        CreateGameDataSource.CanStartGameList = false;
                        // The button is swapped for the spinner only after the flag check passes,
                        // so an ignored tap leaves the button visible.
                        actionButton.setVisibility(GONE);
                        spinner.setVisibility(VISIBLE);
                        actionListener.onRematch(_game);
                    }
                }
            });
        }
    }

    /**
     * Binds a game where it is the user's turn. The row and the Play button share one handler, so
     * both behave the same.
     */
    protected void bindYourTurn(final GenericGameSummary _game)
    {
        spinner.setVisibility(GONE);
        OnClickListener clickHandler = new OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                if (CreateGameDataSource.CanStartGameList)
                {
                    CreateGameDataSource.CanStartGameList = false;
                    // The progress spinner is shown unless the device is a large tablet on API
                    // version 2 or lower.
                    if (Config.API_VERSION > 2 || !Config.isLargeTablet())
                    {
                        actionButton.setVisibility(GONE);
                        spinner.setVisibility(VISIBLE);
                    }

                    actionListener.onPlay(_game);
                }
            }
        };

        gameClickable.setOnClickListener(clickHandler);

        actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_PLAY);
        actionButton.setOnClickListener(clickHandler);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Some fields point to the same views. background and gameClickable are one view, and
        // suggestedUserTextView and gameOpponent are one view. So the suggested-user name and the
        // opponent name overwrite each other on a reused row.
        background = (LinearLayout) findViewById(R.id.gameClickable);
        suggestedUserTextView = (ScalingTextView) findViewById(R.id.gameOpponent);
        actionButton = (GameListButton) findViewById(R.id.gamelistButton);
        gameClickable = background;
        gameOpponent = suggestedUserTextView;
        gameStarted = (TextView) findViewById(R.id.gameStartedText);
        gameLastMove = (TextView) findViewById(R.id.gameLastMoveText);
        gameResult = (TextView) findViewById(R.id.gameResultText);
        msgCount = (TextView) findViewById(R.id.chatMessageCount);
        userPicture = (ImageView) findViewById(R.id.gameUserPicture);
        spinner = findViewById(R.id.gamelistSpinner);
        pictureContainer = findViewById(R.id.pictureContainer);
        gameInfoContainer = findViewById(R.id.gameInfoContainer);
        actionButtonContainer = findViewById(R.id.actionButtonContainer);
    }

    /**
     * Picks the row background. The open game on a large tablet gets the blue drawable, tournament
     * games get the tournament drawable, and all others get the default drawable.
     */
    protected void setBackground(GenericGameSummary _game)
    {
        GenericGameSummary current = gameController.getGameSummary();

        if (Config.isLargeTablet() && current != null && current.getGameId().equals(_game.getGameId()))
        {
            background.setBackgroundResource(R.drawable.home_gamelist_game_background_blue);
        }
        else if (_game != null && _game.isTournament())
        {
            background.setBackgroundResource(R.drawable.home_gamelist_game_tournament_background_states);
        }
        else
        {
            background.setBackgroundResource(R.drawable.home_gamelist_game_background_states);
        }
    }

    /**
     * Callbacks for row actions. onNudge receives the remaining wait in milliseconds, which is
     * positive while nudging is still blocked.
     */
    public interface OnGameListEntryActionListener
    {
        void onPlay(GenericGameSummary gameSummary);

        void onRematch(GenericGameSummary gameSummary);

        void onDelete(GenericGameSummary gameSummary);

        void onNudge(GenericGameSummary gameSummary, long nudgeRemaining);

        void onStartGame(SuggestedUser user);

        void onEnterTournament(SuggestedUser user);

        void onEnterTournament(GenericGameSummary summary);
    }

    /**
     * Dispatches by runtime type. An item that is neither a game summary nor a suggested user
     * leaves the row unchanged.
     */
    @Override
    public void setItem(GameListEntry _item)
    {
        if (_item instanceof GenericGameSummary)
        {
            setGame((GenericGameSummary) _item);
        }
        if (_item instanceof SuggestedUser)
        {
            setSuggestedUser((SuggestedUser) _item);
        }
    }
}
