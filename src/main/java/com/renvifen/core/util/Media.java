/*
 * Keeps a per-sound-resource pool of prepared MediaPlayers so a sound can start without creating a
 * player at play time. reservePlayers fills a resource's list, and play takes the oldest player,
 * sets its volume, starts it and then adds a freshly created player in its place. Every player
 * comes from getOneOffPlayerForSoundResource, which releases it when playback completes, so each
 * pooled player is started once and then discarded.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.renvifen.core.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

// support repeated, low latency play of resources :/

public class Media {
  public final static int FEEDBACK_VOLUME = 90;
  public final static int WIN_MOMENT_VOLUME = 100;
  private static HashMap<Integer, WeakReference<MediaPlayer>> players = new HashMap<>();
  private static HashMap<Integer, List<MediaPlayer>> pool = new HashMap<>();

  /**
   * Tops the list for this sound up to count players; creation failures are logged and skipped, so
   * the list can end up shorter than count.
   */
  public static void reservePlayers(int sound, int count) {
    List<MediaPlayer> list;
    if (pool.containsKey(sound)) {
      list = pool.get(sound);
    } else {
      list = new ArrayList<>();
      pool.put(sound, list);
    }

    for (int i = list.size(); i < count; i++) {
      try {
        list.add(getOneOffPlayerForSoundResource(Application.getContext(), sound));
      } catch (MediaCreateException e) {
        Timber.e(e, "failed to load media");
      }
    }
  }

  public static void play(int sound) {
    play(sound, FEEDBACK_VOLUME);
  }

  public static void play(int sound, int volume) {
    if (Preferences.soundsEnabled()) {
      // A first play reserves one player; if that creation fails the list stays empty and the
      // one-off branch below is used.
      if (!pool.containsKey(sound)) reservePlayers(sound, 1);
      List<MediaPlayer> list = pool.get(sound);
      try {
        if (list.size() > 0) {
          MediaPlayer player = list.remove(0);
          setMediaPlayerVolume(player, volume);
          player.start();
        } else {
          // This fallback player starts at its default volume, since setMediaPlayerVolume is not
          // applied to it.
          MediaPlayer player = getOneOffPlayerForSoundResource(Application.getContext(), sound);
          player.start();
        }
      } catch (IllegalStateException e) {
        Timber.e(e, "Error playing sound");
        Application.getAnalytics().log(e);
      } catch (MediaCreateException e) {
        Timber.e(e, "Error loading player");
        Application.getAnalytics().log(e);
      }
      // The pool is refilled after every play attempt, even a failed one, so a player removed
      // above is replaced for the next play.
      try {
        list.add(getOneOffPlayerForSoundResource(Application.getContext(), sound));
      } catch (MediaCreateException e) {
        Timber.e(e, "Failed to create new player");
      }
    }
  }

  /**
   * @param ctx The context used to create the MediaPlayer.
   * @param sound The ID of the sound you want a MediaPlayer for.
   * @return A MediaPlayer if all went well.
   * @throws MediaCreateException if the MediaPlayer could not be created.
   */
  public static MediaPlayer getOneOffPlayerForSoundResource(Context ctx, int sound) throws MediaCreateException {
    MediaPlayer mp = MediaPlayer.create(ctx, sound);
    if (mp == null) {
      throw new MediaCreateException();
    }

    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      // release the player once playback has finished
      public void onCompletion(MediaPlayer mp) {
        mp.release();
      }
    });
    return mp;
  }

  public static void setMediaPlayerVolume(MediaPlayer mp, int volume) {
    // Maps 0–100 onto a logarithmic gain: 90 gives 1 - ln10/ln100 = 0.5, 0 gives 0, and 99 or more
    // gives full volume 1.
    final float feedbackVolume = volume >= 100 ? 1f : (1 - (float) (Math.log(100 - volume) / Math.log(100)));
    try {
      mp.setVolume(feedbackVolume, feedbackVolume);
    } catch (IllegalStateException e) {
      Timber.e(e, "Exception setting volume");
    }
  }

}
