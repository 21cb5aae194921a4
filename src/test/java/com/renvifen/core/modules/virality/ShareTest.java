package com.renvifen.core.modules.virality;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.renvifen.core.R;
import com.renvifen.core.Social;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GameServer;

/** Share from the game list's menu: the chooser lists the apps that take the shared text and picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() throws Exception {
        Social.signOut();
        server.stop();
    }

    @Test
    public void shareMenuOpensTheChooser() throws Exception {
        Social.signIn(server, "ann");
        Activity home = Social.start(Social.launch(null));
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Send";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.example.messenger";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        assertTrue(Social.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView apps = (GridView) chooser.findViewById(R.id.gridview);
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.add(((com.renvifen.core.modules.virality.share.ShareApplication) apps.getAdapter().getItem(i)).getPackageName());
        }
        assertTrue(listed.toString(), listed.contains("com.example.messenger"));
    }
}
