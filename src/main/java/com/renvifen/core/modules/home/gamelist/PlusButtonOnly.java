/*
 * A flow step that darkens the game list and shows a tutorial overlay pointing at the header's
 * plus button. If the fragment or its shade view is not ready yet, it reposts itself every 500 ms
 * until it is. WORDWARS shows a layout dialog with a back-key handler, and other games show an
 * image dialog. On large tablets the dialog sits at the bottom; otherwise it is centered.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.overlay.overlays.ImageDialog;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class PlusButtonOnly extends FlowStep
{
    private GameListFragment gameListFragment;

    public PlusButtonOnly(GameListFragment gameListFragment)
    {
        this.gameListFragment = gameListFragment;
    }

    // Flow.runStep builds the step without arguments: it works on the game list last shown.
    PlusButtonOnly()
    {
        this(GameListFragment.instance);
    }

    @Override
    public void execute(final Activity activity)
    {
        final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
        // This check keeps retrying while either the fragment or its shade is null. The fragment
        // field is fixed when the step is built.
        if (gameListFragment == null || gameListFragment.gameListFragmentShade == null)
        {
            // Retry once the fragment views are ready
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    execute(activity);
                }
            }, 500L);
            return;
        }
        // Translucent black shade
        gameListFragment.gameListFragmentShade.setBackgroundColor(0xBF000000);
        // The alpha byte 0xBF is 191 of 255, so the shade is about 75% opaque.
        gameListFragment.gameListFragmentShade.setVisibility(View.VISIBLE);
        gameListFragment.homeBannerLayout.setVisibility(View.GONE);

        OverlayManager.Position position = Config.isLargeTablet() ? OverlayManager.Position.BOTTOM : OverlayManager.Position.CENTER;

        // Previous overlay state is cleared before the pointer and dialog are configured for this
        // step.
        overlayManager.reset();

        // Not used on the Asus Transformer (tf101)
        if (!"tf101".equals(Build.DEVICE.toLowerCase(Locale.US)))
        {
            overlayManager.consumeAllUiEvents();
        }

        if (Config.GAME == Enums.Games.WORDWARS)
        {
            // Only the plus button stays enabled, and the pointer sits north of it. The back key
            // is handed an empty runnable.
            overlayManager
                    .enable(gameListFragment.attachedHeaderView.getPlusButton())
                    .pointerTo(gameListFragment.attachedHeaderView.getPlusButton().getId(), OverlayManager.Direction.NORTH)
                    .backKey(true, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    })
                    .dialog(new Dialog(R.layout.nued_start_game_box).setPosition(position));
        }
        else
        {
            // The other games use the same pointer setup, but show a tutorial image in place of
            // the layout dialog and set no back-key handling.
            overlayManager
                    .enable(gameListFragment.attachedHeaderView.getPlusButton())
                    .pointerTo(gameListFragment.attachedHeaderView.getPlusButton().getId(), OverlayManager.Direction.NORTH)
                    .dialog(new ImageDialog(R.drawable.box_tutorial_large).setPosition(position));
        }
    }
}
