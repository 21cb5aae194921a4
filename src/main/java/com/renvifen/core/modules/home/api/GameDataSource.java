/*
 * Static entry point for home-screen game operations: each call picks a game data source by the
 * configured API version and forwards to it. getDataSource builds a new V2GameDataSource when
 * Config.API_VERSION is 2 and a V3GameDataSource otherwise, so no source instance is kept between
 * calls. Nudging splits in two. Phantom games that are v3 Game objects get a Facebook request sent
 * to the phantom user. Non-phantom games go to the data source with one shared response handler
 * that reports the outcome as a toast. Suggested users always come from the v3 source.
 */
package com.renvifen.core.modules.home.api;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.game.api.v3.UserSuggestionType;
import com.renvifen.core.modules.home.api.v2.V2GameDataSource;
import com.renvifen.core.modules.home.api.v3.V3GameDataSource;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GameDataSource {

  /**
   * Receiver for getGames results: a cached list and a fetched list arrive through separate
   * callbacks, and onFailure carries no detail.
   */
  public interface OnGetGamesListener {
    void onCachedGames(List<GenericGameSummary> games);

    void onGetGames(List<GenericGameSummary> games);

    void onFailure();
  }

  public interface OnGetSuggestedUsersListener {
    void onSuggestedUsers(List<SuggestedUser> suggestedUsers);

    void onFailure();
  }

  /**
   * Contract met by both versioned sources; the static methods below forward to whichever one
   * getDataSource returns.
   */
  public interface GenericGameDataSource {
    @Nullable
    GenericGameSummary getGameSummary(String gid);

    void getGames(OnGetGamesListener listener);

    void deleteGame(GenericGameSummary game, boolean friendlyError);

    void nudge(GenericGameSummary game, TypedAsyncHttpResponseHandler<JsonElement> responseHandler);

    void nudge(SuggestedGame game, TypedAsyncHttpResponseHandler<JsonElement> responseHandler);
  }


  @Nullable
  public static GenericGameSummary getGameSummary(String gid) {
    return getDataSource().getGameSummary(gid);
  }

  public static void getGames(OnGetGamesListener listener) {
    getDataSource().getGames(listener);
  }

  public static void deleteGame(GenericGameSummary gameSummary, boolean error) {
    getDataSource().deleteGame(gameSummary, error);
  }

  /**
   * Phantom games never reach the data source: only a v3 Game supplies the phantom user id, so a
   * phantom game of any other type gets no nudge at all.
   */
  public static void nudge(GenericGameSummary game, Activity activity) {
    if (game.isPhantom()) {
      if (game instanceof com.renvifen.core.modules.game.api.v3.Game) {
        String userId = ((com.renvifen.core.modules.game.api.v3.Game) game).getPhantomUserId();

        String requestMessage = Settings.getMutableString(R.string.facebook_request_message).replace("$userName", Preferences.getInstance().getName());
        List<String> facebookUserIds = new ArrayList<>();
        facebookUserIds.add(userId);
        // Sends the request to that single user; success and failure each show their own short
        // toast.
        FacebookHelper.getInstance().post(activity, requestMessage, facebookUserIds, new Posting.OnPostSuccessListener() {
          @Override
          public void onPostSuccess() {
            SafeToast.show(R.string.game_list_phantom_nudge_success, Toast.LENGTH_SHORT);
          }
        }, new Posting.OnPostFailureListener() {
          @Override
          public void onPostFailure() {
            SafeToast.show(R.string.game_list_phantom_nudge_failure, Toast.LENGTH_SHORT);
          }
        }, ViralityManager.PostContext.PHANTOM_NUDGE);
      }
    } else {
      getDataSource().nudge(game, nudgeResponseHandler);
    }
  }

  public static void nudge(SuggestedGame suggestedGame) {
    getDataSource().nudge(suggestedGame, nudgeResponseHandler);
  }

  /**
   * Gson needs this captured type because the generic argument of APIResponse is erased at
   * runtime.
   */
  private static final Type NUDGE_RESPONSE_TYPE = new TypeToken<APIResponse<JsonElement>> () {}.getType();

  /**
   * One instance is shared by every non-phantom nudge; it holds no per-call state and only shows a
   * toast for the outcome.
   */
  private static final TypedAsyncHttpResponseHandler<JsonElement> nudgeResponseHandler = new TypedAsyncHttpResponseHandler<JsonElement>(NUDGE_RESPONSE_TYPE) {

    @Override
    public void onSuccess(int statusCode, APIResponse<JsonElement> response) {
      SafeToast.show(R.string.nudge_sent, Toast.LENGTH_SHORT);
    }

    @Override
    public void onFailure(APIResponse<JsonElement> response) {
      // Starts from the generic retry text and replaces it only for the three nudge-timing codes
      // below; any other code, or no error object, keeps the generic text.
      String message = Application.getContext().getString(R.string.couldn_t_send_the_nudge__try_again_later);
      APIError apiError = response.getError();
      if (apiError != null) {
        // These error codes carry a server message worth showing to the user
        switch (apiError.getCode()) {
          case APIError.CannotNudgeBecauseADayHasNotPassed:
          case APIError.CannotNudgeBecauseItIsYourTurn:
          case APIError.CannotNudgeBecauseYouNudgedWithinTheLastDay:
            message = apiError.getMessage();
        }
      }
      SafeToast.show(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onError(Throwable e) {
      // With no response to inspect, a thrown error always gets the generic message.
      SafeToast.show(R.string.couldn_t_send_the_nudge__try_again_later, Toast.LENGTH_SHORT);
    }
  };

  /**
   * Any API_VERSION other than 2 selects the v3 source.
   */
  private static GenericGameDataSource getDataSource() {
    if (Config.API_VERSION == 2) {
      return new V2GameDataSource();
    } else  {
      return new V3GameDataSource();
    }
  }

  public static void getSuggestedUsers(UserSuggestionType type, final OnGetSuggestedUsersListener listener) {
    // Always uses the v3 source, bypassing getDataSource even when API_VERSION is 2.
    new V3GameDataSource().getSuggestedUsers(type, listener);
  }
}
