package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.renvifen.core.R;
import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CyderoClientTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGameListPlacesABannerAndRemovesItWhenItGoes() throws Exception {
        ActivityController<? extends Activity> home = AdsAnalyticsStart.openGameList();
        ViewGroup bannerLayout = home.get().findViewById(R.id.homeBannerLayout);
        assertNotNull(bannerLayout);
        ViewGroup container = (ViewGroup) bannerLayout.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof MoPubView);
        home.pause().stop().destroy();
        assertEquals(0, bannerLayout.getChildCount());
    }
}
