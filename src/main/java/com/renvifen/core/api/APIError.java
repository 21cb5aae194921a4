/*
 * Maps an API error body of code, HTTP status and message, read through Gson's exposed fields, and
 * formats it as colon-separated text. It also names the error codes the client knows as int
 * constants, grouped by numeric range, so callers can compare getCode against them.
 */
package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

public class APIError {
    @Expose
	int code;
    @Expose
	private int httpCode;
    @Expose
	private String message;

    @Override
	public String toString() {
		// Joins the code, message and HTTP status in that order. Code 2001, message "taken" and
		// status 409 give "2001:taken:409", and a null message prints as "null".
		return code + ":" + getMessage() + ":" + getHttpCode();
	}

    //General Codes
	public static final int INTERNAL_SERVER_ERROR = -1;
	/**
	 * The general codes are negative, which keeps them apart from the positive domain codes
	 * further down.
	 */
	public static final int PARAMETER_VALIDATION_FAILED = -2;
	public static final int ENTITY_NOT_FOUND = -3;
	public static final int MAINTENANCE = -10;
    public static final int NETWORK_UNAVAILABLE = -100;
    public static final int JSON_PARSE_ERROR = -500;

    //Cromulant Codes
    public static final int UPGRADE_REQUIRED = -7;
    public static final int REQUEST_MUST_BE_SIGNED = -8;
    public static final int REQUEST_MUST_BE_SIGNED_AND_CLIENT_IS_UNABLE = -9;
	//Cromulant User Errors
	public static final int USERNAME_IN_USE = 2001;
	/**
	 * User account codes mostly fall between 2001 and 2008, while login and session codes use the
	 * 4xxx range.
	 */
	public static final int EMAIL_IN_USE = 2002;
	public static final int INVALID_ACCESS_TOKEN = 8001;
	/**
	 * Mixed-case constants such as this one are ordinary int codes like the upper-case ones and
	 * compare the same way.
	 */
	public static final int InvalidUsername = 2003;
	public static final int InvalidEmailAddress = 2008;
	public static final int INVALID_LOGIN = 4001;
	public static final int FACEBOOK_ACCESS_TOKEN_INVALID = 4002;
	public static final int FACEBOOK_ACCESS_TOKEN_HAS_NO_ACCOUNT = 4003;
	public static final int InvalidFacebookAccessToken = 2004;
	public static final int FacebookAccessTokenRequired = 2005;
	public static final int NoFacebookEmail = 2007;
	public static final int InvalidFacebookId = 2006;
	public static final int INVALID_GAME_ID = 1001;
	public static final int INVALID_PLAYER_ID = 1002;
	public final static int SESSION_TOKEN_REQUIRED = 4101;
	public final static int SESSION_TOKEN_DOES_NOT_MATCH_USER_ID = 4103;
	public final static int SESSION_TOKEN_INVALID = 4102;
	/**
	 * The 36xxx run covers game, chat, friend and config access failures.
	 */
	public static final int UserDoesNotHaveGame = 36001;
	public static final int UserDoesNotHaveXmppPermission = 36003;
	public static final int UserDoesNotHaveFbat = 36002;
	public static final int UserHasBlockedYou = 5103;
	public static final int ApplicationDoesNotHaveConfig = 36004;
	public static final int UnableToLoginToChat = 36005;
	public static final int UnableToGetFriends = 36006;

	public static final int YouAreNotAllowedToCreateRandomGames = 5105;
	public static final int AlreadyHaveAnActiveGameWithUser = 5104;

	public static final int EMPTY_MESSAGE = 3001;
	//Failure posting game state (6XXX)
	public static final int GameNotPlayable = 6003;
	public static final int StateVersionOutOfSync = 6004;
	public static final int NotYourGame = 5001;
	public static final int DoesntHaveGame = 5006;
	public static final int InvalidGameId = 5106;
	public static final int CannotPlaySelf = 5102;
	/**
	 * ExpectedPriceMismatch takes 25005, inside the tournament run of 25001 to 25010, so the 25xxx
	 * range is not tournament-only.
	 */
	public static final int ExpectedPriceMismatch = 25005;

	/**
	 * This value stands outside every numbered range used here.
	 */
	public static final int DiceValidationFailed = 666;
	/**
	 * ValidationFailed shares the 32xxx range with the map and level codes below.
	 */
	public static final int ValidationFailed = 32011;
	public static final int GamesMustStartWithPhantomContext = 34000;

	public static final int TournamentNotFound = 25001;
	public static final int TournamentNotAvailable = 25002;
	public static final int InvalidTournament = 25003;
	public static final int NotTournamentGame = 25004;
	public static final int ExceededEntryLimit = 25006;
	public static final int PastCutoff = 25007;
	public static final int TournamentPlayerNotFound = 25008;
	public static final int TournamentGameNotPlayable = 25009;
	public static final int TournamentGameNotFound = 25010;
	public static final int OpponentNameNotFound = 5101;

	//Achievement Errors
	public static final int NoProgressSupplied = 26001;
	public static final int InvalidAchievement = 26002;
	public static final int AchievementDoesNotHavePrice = 26003;
	public static final int AchievementAlreadyComplete = 26004;
	public static final int AchievementUnableToDebitCost = 26005;
	public static final int DailyAchievementNotActiveToday = 26006;

	//Commodity Errors
	public static final int ExternalTransactionAlreadyProcessed = 15001;
	/**
	 * Commodity codes use the 15xxx range. 15000 and 15001 concern external transactions, 15010
	 * and 15011 crediting and funds, and 15020 and 15021 quantities and debits.
	 */
	public static final int ExternalTransactionRequiredForThisPurchase = 15000;
	public static final int CannotCreditQuantity = 15010;
	public static final int CannotDebitMoreThanCurrentBalance = 15021;
	public static final int QuantityMustBeNonZero = 15020;
	public static final int InsufficientFunds = 15011;

	//30000 Errors
	public static final int UnableToCreateMap = 32000;
	public static final int MapDoesNotExist = 32003;

	public static final int LevelDoesNotExist = 32004;
	public static final int UnableToCreateLevel = 32001;
	public static final int UnableToQuery = 32002;
	public static final int UnableToCreateMapAward = 32006;
	public static final int UnableToCreateLevelAward = 32008;
	public static final int UnableToCreateLevelEntryCost = 32007;

	public static final int UnableToCreateUnlockReq = 32005;
	public static final int ParentMapDoesNotExist = 32012;
	public static final int CannotInsertTypeOfAwardTableBase = 32009;
	public static final int UnableToCreateEntryCost = 32010;

	public static final int EntryCostDoesNotExist = 32016;
	public static final int AwardDoesNotExist = 32018;
	public static final int UnableToDeleteEntryCost = 32017;
	public static final int UnableToDeleteAward = 32019;
	public static final int UnlockRequirementeDoesNotExist = 32020;
	public static final int UnableToDeleteUnlockRequirement = 32021;
	public static final int UnableToCreateCommodityForMap = 32015;
	public static final int LevelNotFound = 32101;
	public static final int YouMustChooseAnEntryCost = 32103;
	public static final int YouDoNotHaveTheEntryFee = 32104;
	public static final int ToCompleteMapDoesNotExist = 32013;
	/**
	 * Both names share the value 32013, so they match the same error. They cannot appear as
	 * separate case labels in one switch, which would not compile.
	 */
	public static final int ToCompleteLevelDoesNotExist = ToCompleteMapDoesNotExist;
	public static final int InvalidTransition = 32102;


	public static final int ValidationSubscriptionDays = 32014;


	/**
	 * Codes 6005 to 6012 continue the 6xxx game-state block above, and the nudge codes from 6010
	 * to 6012 sit at its end.
	 */
	public static final int ConcurrentUpdateFailed = 6005;
	public static final int InvalidStateTransition = 6007;
	public static final int CannotNudgeBecauseADayHasNotPassed = 6011;
	public static final int CannotNudgeBecauseYouNudgedWithinTheLastDay = 6012;
	/**
	 * You can't nudge a player if it's your turn
	 */
	public static final int CannotNudgeBecauseItIsYourTurn = 6010;

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(final int httpCode) {
		this.httpCode = httpCode;
	}

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
