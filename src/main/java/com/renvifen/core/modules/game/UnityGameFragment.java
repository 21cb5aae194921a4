/*
 * Hosts the application-wide Unity player view in a game fragment and ties the player's pause,
 * resume and quit to the fragment lifecycle. A static switch lets other code suspend these calls.
 * Pausing is deferred by half a second, so a quick resume cancels it. If pausing or quitting
 * fails, the user is sent home and the activity is finished. While its view exists, the fragment
 * listens on the event bus and hides the loading overlay once a scene loads.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import timber.log.Timber;

/**
 * Fragment that contains the UnityPlayer view
 */
public class UnityGameFragment extends GameFragment {

  /**
   * Static, so one switch covers every instance; it starts enabled.
   */
  private static boolean performUnityLifecycleCalls = true;
  public static void enableUnityLifecycleCalls() {
    performUnityLifecycleCalls = true;
  }
  public static void disableUnityLifecycleCalls() {
    performUnityLifecycleCalls = false;
  }

  @Override public void onResume() {
    super.onResume();
    // Cancelling comes before the switch check. A pause followed by a resume within 500 ms
    // therefore never pauses the player, even while the calls are disabled.
    handler.removeCallbacks(delayUnityPause);

    if(!performUnityLifecycleCalls) return;

    Application.getUnityPlayer().resume();
  }

  @Override public void onPause() {
    super.onPause();

    if(!performUnityLifecycleCalls) return;

    handler.postDelayed(delayUnityPause, 500L);
  }

  private Handler handler = new Handler();
  private Runnable delayUnityPause = new Runnable() {
    @Override public void run() {
      buttonUpUnity();
    }
  };

  private Runnable goHome = new Runnable() {
    @Override public void run() {
      if(getActivity() != null) {
        getActivity().startActivity(new Intents.Builder("home.VIEW").toIntent());
      }
    }
  };

  /**
   * An IllegalArgumentException from pause, or any exception from quit, marks a failure. If the
   * hosting activity is finishing, the player is quit and the bridge is reported down. On any
   * failure the home screen is started and the activity is finished.
   */
  public void buttonUpUnity() {
    boolean skipActivityDestroy = false;
    try {
      Application.getUnityPlayer().pause();
    } catch(IllegalArgumentException e ) {
      Timber.e(e, "exception pausing unity");
      skipActivityDestroy = true;
    }
    Activity activity = getActivity();
    if(activity == null) return; // fragment is no longer attached
    if(activity.isFinishing()) {
      try {
        Application.getUnityPlayer().quit();
      } catch(Exception e) {
        Timber.e(e, "Caught exception quitting unity");
        skipActivityDestroy = true;
      }
      BridgeGameController.getInstance().onBridgeDown();
    }
    if(skipActivityDestroy) {
      goHome.run();
      activity.finish();
    }
  }

  /**
   * The pending pause is cancelled first so it cannot run after teardown. The bridge is reported
   * down even when quitting the player throws.
   */
  @Override public void onDestroy() {
    handler.removeCallbacks(delayUnityPause);
    super.onDestroy();
    try {
      Application.getUnityPlayer().quit();
    } catch (Exception e) {
      Timber.e(e, "Caught exception quitting unity");
      // if we get here, fall through to set bridge down anyway
    }
    BridgeGameController.getInstance().onBridgeDown();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Focus is requested so input reaches the player view. The event bus registration here is
    // paired with the unregister in onDestroyView.
    View playerView = Application.getUnityPlayer().getView(getActivity());
    playerView.requestFocus();
    Application.getEventBus().register(this);

    return playerView;
  }

  @Override public void onDestroyView() {
    Application.getEventBus().unregister(this);

      super.onDestroyView();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    // The loading overlay is shown only for SKEEBALL and only while the bridge is not ready.
    // Activities that are not Overlayable get no overlay.
    if(Config.GAME == Enums.Games.SKEEBALL) {
      if(!BridgeGameController.getInstance().isBridgeReady()) {
        try {
          ((Overlayable) activity).setOverlay(new UnityOverlayView(activity, R.layout.unity_loading_activity));
        } catch (ClassCastException e) {
          // Activity parent does not support overlays.
        }
      }
    }

    super.onActivityCreated(savedInstanceState);
  }

  @EventBusCallable
  public void onEventMainThread(BridgeGameController.SceneLoadedEvent sceneLoadedEvent) {
    FragmentActivity activity = getActivity();
    // The overlay is hidden only when the activity is an OverlayableActivity and is still
    // attached.
    if( activity != null && activity instanceof OverlayableActivity) {
      OverlayableActivity overlayableActivity = (OverlayableActivity) activity;
      overlayableActivity.hideOverlay();
    }
  }
}
