package com.renvifen.core.modules.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.Social;
import com.renvifen.core.modules.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.GameServer;
import standin.server.SocialEndpoints;

/** An app-entry promo from the inbox runs its alert step at start, and its link action opens a screen. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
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
    public void appEntryAlertRunsItsLinkAndReports() throws Exception {
        SocialEndpoints.promos.add(JsonParser.parseString("{PromoId: 5, MessageId: 'm5', CampaignName: 'spring', DisplayPoint: 10,"
                + " Steps: [{Name: 'ask', DisplayType: 1, Alert: {Title: 'Spring', Message: 'See your settings?',"
                + "   Buttons: [{Text: 'No', ResponseKey: 'no'}, {Text: 'Go', ResponseKey: 'go'}]}}],"
                + " Responses: [{ActionType: 10, ResponseKey: 'go', ActionParams: {AndroidTargetUrl: 'minigolf://settings'}},"
                + "   {ActionType: 0, ResponseKey: 'no'}]}").getAsJsonObject());
        Social.signIn(server, "ann");
        Activity home = Social.start(Social.launch(null));
        assertTrue(Social.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("See your settings?", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Social.await(() -> !SocialEndpoints.promoReports.isEmpty()));
        JsonObject update = SocialEndpoints.promoReports.get(0).getAsJsonArray("Updates").get(0).getAsJsonObject();
        assertEquals("go", update.get("ResponseKey").getAsString());
        assertEquals("m5", update.get("MessageId").getAsString());
        android.content.Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
            // the home screen may start others first
        }
        assertNotNull(next);
    }
}
