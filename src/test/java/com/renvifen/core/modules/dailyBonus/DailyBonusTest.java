/*
 * Seeds the server's bonus schedule with three daily entries, starts a fresh bonus manager that
 * loads its state from that server, then claims the first bonus. It then checks the streak index,
 * the coin counts on the server and in the local inventory, and that an alarm was scheduled.
 * StoreFixture.waitFor bridges the manager's asynchronous fetch and claim.
 */
package com.renvifen.core.modules.dailyBonus;

import static com.renvifen.core.purchasing.StoreFixture.USER;
import static com.renvifen.core.purchasing.StoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.StoreFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** The daily bonus streak comes from the server; claiming it credits what the answer shows and schedules the reminder. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {
    final GameServer server = new GameServer();
    StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        store = StoreFixture.start(server);
        // Entry dayN credits 25 × N coins, so the schedule holds 25, 50 and 75. Only day 1's 25 is
        // claimed below, which is the number both coin checks expect.
        for (int day = 1; day <= 3; day++) {
            com.renvifen.core.Social.operator(server, "bonusSchedule", JsonParser.parseString("{Wait:'1.00:00:00',Valid:'1.00:00:00',EntryID:'day" + day
                    + "',CreditingRule:[{Weight:1,Credits:[{CommodityId:2,CommodityKey:Coins,Quantity:" + (25 * day) + "}]}]}"));
        }
        // Nulling the singleton makes getInstance below build a manager that fetches from this
        // test's server, not one still holding an earlier test's streak.
        ReflectionHelpers.setStaticField(DailyBonusManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void claimCreditsTheBonusAndSchedulesTheReminder() throws Exception {
        DailyBonusManager bonus = DailyBonusManager.getInstance();
        // The data stays null until the server's answer has landed, so the first assertions wait
        // for it.
        waitFor(() -> bonus.getDailyBonusGetData() != null);
        assertTrue(bonus.isBonusReady());
        assertEquals(0, bonus.getDailyBonusGetData().getCurrentIndex());

        bonus.claim();
        waitFor(() -> !bonus.isBonusReady());
        assertEquals(1, bonus.getDailyBonusGetData().getCurrentIndex());
        // Checking both the server's count and InventoryManager shows the claim was credited
        // remotely and applied locally from the claim's answer.
        assertEquals(25, store.quantity(USER, "Coins"));
        assertEquals(25, InventoryManager.getInstance().getQuantity(CommodityKey.Coins));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
