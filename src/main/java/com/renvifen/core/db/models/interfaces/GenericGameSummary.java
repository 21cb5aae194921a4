/*
 * Declares the read contract for one game's summary, which can be sorted and shown as a game list
 * entry. It exposes ids, players, score, an int status code, version, turn and end-of-game state,
 * plus setters for the version, the overlay flag and the last nudge date.
 */
package com.renvifen.core.db.models.interfaces;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;

import java.util.Date;

public interface GenericGameSummary extends Comparable<GenericGameSummary>, GameListEntry {
    /**
     * Status codes for getStatus; EMPTY is negative, so it never equals any of the positive codes
     * from REQUESTED (1) to EXPIRED (7).
     */
    public static final int EMPTY = -1;
    public static final int REQUESTED = 1;
    public static final int REJECTED = 2;
    public static final int PLAYING = 3;
    public static final int WON = 4;
    public static final int TIED = 5;
    public static final int RESIGNED = 6;
    public static final int EXPIRED = 7;

    String getId();

    String getGameId();

    String getTournamentId();

    String getLastMove();

    String getPhantomUserId();

    long getPlayer1Id();

    int getPlayer1Score();

    String getPlayer2Name();

    int getStatus();

    long getVersion();

    boolean isLocal();

    /**
     * The opponent lookups take the caller's user id as a parameter, and getOpponentUserId also
     * has a no-argument overload.
     */
    String getOpponentName(long userId);

    String getOpponentPictureUrlMedium(long userId);
    
    long getOpponentUserId();

    PhantomUserType getPhantomUserType();

    long getResigningPlayerId();

    long getWinningPlayerId();

    int getUnreadMessageCount();

    void setShowEndOfGameOverlay(boolean showEndOfGameOverlay);

    boolean shouldShowEndOfGameOverlay();

    void setVersion(long version);

    Enums.DeviceGameStatus getDeviceGameStatus();
    Date getCreatedDate();
    Date getLastMoveDate();
    long getOpponentUserId(long userId);
    boolean isGameOver();
    boolean isTournament();
    boolean isPhantom();
    boolean isTheirTurn();
    boolean isTheirTurn(long userId);
    boolean isReallyYourTurn(long userId);
    void setLastNudge(Date lastNudge);
    Date getLastNudge();
}
