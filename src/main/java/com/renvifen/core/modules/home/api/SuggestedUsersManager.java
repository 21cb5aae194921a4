/*
 * Process-wide singleton that fetches suggested opponents through GameDataSource and keeps three
 * separate caches: default suggestions, a NUX list and Facebook suggestions. Default requests are
 * served from cache while it is non-empty and otherwise fetched, then cut down by
 * getSuggestedUsersWithBusinessRules. The NUX list is delivered to one registered listener, either
 * when its fetch finishes or at registration if no fetch is running; those paths synchronize on
 * the manager. Facebook results are cached on success and can be announced on the application
 * event bus as contact lists.
 */
package com.renvifen.core.modules.home.api;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.game.api.v3.UserSuggestionType;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestedUsersManager {
  //Objects
  private List<SuggestedUser> cachedSuggestedUserForNuxList = new ArrayList<>();
  private List<SuggestedUser> cachedSuggestedUserForFacebookList = new ArrayList<>();
  /**
   * Holds only one NUX listener; each registration replaces the previous one.
   */
  GameDataSource.OnGetSuggestedUsersListener onGetSuggestedUsersListenerForNux = null;

  // Primitive Types
  private boolean isRequestingSuggestedUserForNuxList = false;
  private boolean isRequestingSuggestedUserForFacebookList = false;
  private boolean lastRequestForSuggestedUserForFacebookListSucceeded = false;
  /**
   * Starts false, so a listener registered before any NUX fetch has succeeded is sent onFailure.
   */
  private boolean lastRequestForSuggestedUserForNuxListSucceeded;

  /**
   * Raw DEFAULT results; since validity means non-empty, an empty fetch result makes the next
   * request fetch again.
   */
  private List<SuggestedUser> cachedSuggestedUsers = new ArrayList<>();

  private static SuggestedUsersManager ourInstance = new SuggestedUsersManager();

  /**
   * While a NUX fetch is running, this only stores the listener and the fetch callback notifies it
   * later; otherwise the last outcome is replayed at once.
   */
  public synchronized void setOnGetSuggestedUsersListenerForNux(GameDataSource.OnGetSuggestedUsersListener onGetSuggestedUsersListenerForNux) {
    this.onGetSuggestedUsersListenerForNux = onGetSuggestedUsersListenerForNux;
    if (!isRequestingSuggestedUserForNuxList) {
      if (lastRequestForSuggestedUserForNuxListSucceeded) {
        onGetSuggestedUsersListenerForNux.onSuggestedUsers(cachedSuggestedUserForNuxList);
      } else {
        onGetSuggestedUsersListenerForNux.onFailure();
      }
    }
  }

  public synchronized List<SuggestedUser> getCachedSuggestedUserForNuxList() {
    return cachedSuggestedUserForNuxList;
  }

  /**
   * A cache hit answers synchronously on the caller's thread; a miss answers when the DEFAULT
   * fetch calls back.
   */
  public void getSuggestedUsers(final GameDataSource.OnGetSuggestedUsersListener listener) {
    if (isCacheValid()) {
       listener.onSuggestedUsers(getSuggestedUsersWithBusinessRules());
    } else {
      fetchSuggestedUsers(listener);
    }
  }

  private boolean isCacheValid() {
    return !cachedSuggestedUsers.isEmpty();
  }

  public List<SuggestedUser> getCachedSuggestedUsers() {
    return cachedSuggestedUsers;
  }

  public List<SuggestedUser> getCachedSuggestedFacebookUsers() {
    return cachedSuggestedUserForFacebookList;
  }

  public void setCachedSuggestedUsers(List<SuggestedUser> list) {
    cachedSuggestedUsers = list;
  }

  public void setCachedSuggestedFacebookUsers(List<SuggestedUser> list) {
    cachedSuggestedUserForFacebookList = list;
  }

  //Singleton
  public static SuggestedUsersManager getInstance() {
    return ourInstance;
  }


  private SuggestedUsersManager() {

  }

  public static class SuggestedFacebookUsersFetchedEvent {

    private final List<FacebookContact> facebookContacts;

    public SuggestedFacebookUsersFetchedEvent(List<FacebookContact> facebookContacts) {
      this.facebookContacts = facebookContacts;
    }

    public List<FacebookContact> getFacebookContacts() {
      return facebookContacts;
    }

  }

  public static class SuggestedFacebookUsersFetchFailedEvent {
    // NOOP
  }

  //Methods

  public void fetchSuggestedUsers(final GameDataSource.OnGetSuggestedUsersListener listener) {
    // Caches the full fetched list before shaping it, so later cache hits apply the rules afresh;
    // a failure leaves the old cache in place.
    GameDataSource.getSuggestedUsers(UserSuggestionType.DEFAULT, new GameDataSource.OnGetSuggestedUsersListener() {
      @Override
      public void onSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        SuggestedUsersManager.this.setCachedSuggestedUsers(suggestedUsers);
        listener.onSuggestedUsers(getSuggestedUsersWithBusinessRules());
      }

      @Override
      public void onFailure() {
        listener.onFailure();
      }
    });
  }

  /**
   * Fetches suggested users among Facebook contacts and caches them
   */
  public void fetchSuggestedFacebookUsers(final GameDataSource.OnGetSuggestedUsersListener listener) {
    // The flag is cleared in both callbacks; a failure keeps the previous Facebook list but marks
    // the last request as failed.
    isRequestingSuggestedUserForFacebookList = true;
    GameDataSource.getSuggestedUsers(UserSuggestionType.FACEBOOK, new GameDataSource.OnGetSuggestedUsersListener() {
      @Override
      public void onSuggestedUsers(List<SuggestedUser> suggestedUserList) {
        isRequestingSuggestedUserForFacebookList = false;
        lastRequestForSuggestedUserForFacebookListSucceeded = true;
        SuggestedUsersManager.this.setCachedSuggestedFacebookUsers(suggestedUserList);
        listener.onSuggestedUsers(suggestedUserList);
      }

      @Override
      public void onFailure() {
        isRequestingSuggestedUserForFacebookList = false;
        lastRequestForSuggestedUserForFacebookListSucceeded = false;
        listener.onFailure();
      }
    });
  }

  /**
   * Event Bus Posting
   */
  public void fetchSuggestedFacebookUsersAndPostEvent() {
    // Success and failure post different event types, so subscribers tell the outcomes apart by
    // class.
    getInstance().fetchSuggestedFacebookUsers(new GameDataSource.OnGetSuggestedUsersListener() {
      @Override
      public void onSuggestedUsers(List<SuggestedUser> suggestedUser) {
        List<FacebookContact> facebookContacts = SuggestedUsersManager.getFacebookContactsFromUsers(suggestedUser);
        Application.getEventBus().post(new SuggestedFacebookUsersFetchedEvent(facebookContacts));
      }

      @Override
      public void onFailure() {
        Application.getEventBus().post(new SuggestedFacebookUsersFetchFailedEvent());
      }
    });
  }

  public void fetchSuggestedUsersForNux() {
    isRequestingSuggestedUserForNuxList = true;
    GameDataSource.getSuggestedUsers(UserSuggestionType.NUX, new GameDataSource.OnGetSuggestedUsersListener() {
      @Override
      public void onSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        // Runs under the manager's lock so it cannot interleave with listener registration; the
        // flags change before notifying.
        synchronized (SuggestedUsersManager.this) {
          isRequestingSuggestedUserForNuxList = false;
          lastRequestForSuggestedUserForNuxListSucceeded = true;
          cacheSuggestedUsersForNuxFromSuggestedUserList(suggestedUsers);
          if (onGetSuggestedUsersListenerForNux != null) {
            onGetSuggestedUsersListenerForNux.onSuggestedUsers(cachedSuggestedUserForNuxList);
          }
        }
      }

      @Override
      public void onFailure() {
        synchronized (SuggestedUsersManager.this) {
          isRequestingSuggestedUserForNuxList = false;
          lastRequestForSuggestedUserForNuxListSucceeded = false;
          if (onGetSuggestedUsersListenerForNux != null) {
            onGetSuggestedUsersListenerForNux.onFailure();
          }
        }
      }
    });
  }

  private List<SuggestedUser> getSuggestedUsersWithBusinessRules() {
    // Works on a copy so shuffling and inserting leave the cached list's order untouched.
    List<SuggestedUser> cachedSuggestedUsers = new ArrayList<>(getCachedSuggestedUsers());

    if (cachedSuggestedUsers.isEmpty()) {
      return cachedSuggestedUsers;
    }

    // Any mode other than 1 shows a single shuffled suggestion, preferring a free tournament
    if (Settings.getMutableInt(R.integer.suggested_users_mode) != 1) {
      // Example: cache [A, B, C] may shuffle to [C, A, B]; with an enterable free-entry tournament
      // T it becomes [T, C, A, B] and the result is [T], otherwise [C].
      Collections.shuffle(cachedSuggestedUsers);
      if (TournamentController.tournamentsEnabled()) {
        TournamentDto tournament = TournamentController.getInstance().getCurrentTournament();
        if (tournament != null && tournament.hasFreeEntry() && tournament.isEnterable()) {
          cachedSuggestedUsers.add(0, SuggestedUser.fromTournament(tournament));
        }
      }
      return cachedSuggestedUsers.subList(0,1);
    }

    return cachedSuggestedUsers;
  }


  /**
   * Synchronized like getCachedSuggestedUserForNuxList, so readers see the swapped list.
   */
  private synchronized void cacheSuggestedUsersForNuxFromSuggestedUserList(List<SuggestedUser> suggestedUsers) {
    cachedSuggestedUserForNuxList = getSuggestedUsersForNuxFromSuggestedUserList(suggestedUsers);
  }

  /**
   * Keeps every non-tournament suggestion in order; an empty input gives an empty list.
   */
  private List<SuggestedUser> getSuggestedUsersForNuxFromSuggestedUserList(List<SuggestedUser> suggestedUsers) {
    List<SuggestedUser> suggestedUsersForNux = new ArrayList<>();
    for (SuggestedUser su:suggestedUsers) {
      if (su.getType() != SuggestedUser.SuggestedUserType.Tournament) {
        suggestedUsersForNux.add(su);
      }
    }
    return suggestedUsersForNux;
  }

  public static List<FacebookContact> getFacebookContactsFromUsers(List<SuggestedUser> suggestedUser) {
    List<FacebookContact> facebookContacts = new ArrayList<>();
    for (SuggestedUser su:suggestedUser) {
      FacebookContact facebookContact = new FacebookContact();
      facebookContact.setName(su.getName());
      // Each user's id goes through Long.valueOf before it is set on the contact.
      facebookContact.setFacebookUid(Long.valueOf(su.getFacebookUserId()));
      facebookContacts.add(facebookContact);
    }
    return facebookContacts;
  }

  public boolean isRequestingSuggestedUserForFacebookList() {
    return isRequestingSuggestedUserForFacebookList;
  }

  public boolean hasLastRequestForSuggestedUserForFacebookListSucceeded() {
    return lastRequestForSuggestedUserForFacebookListSucceeded;
  }
}
