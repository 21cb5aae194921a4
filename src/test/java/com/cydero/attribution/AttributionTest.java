/*
 * Checks that one purchase and one login made through the shared Attribution instance reach both
 * attribution back ends with the configured tokens and amounts. Before initialize runs, a
 * recording AdjustInstance is written by reflection into Adjust's static defaultInstance field.
 * The config and events that Attribution passes to Adjust's static API then land in that
 * recorder's fields. The MobileAppTracker singleton is read afterwards through its advertiserId,
 * conversionKey and actions fields.
 */
package com.cydero.attribution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /** Takes the calls that Adjust's static API hands to its default instance. */
    static class RecordingAdjust extends AdjustInstance {
        AdjustConfig config;
        final List<AdjustEvent> events = new ArrayList<>();

        @Override
        public void onCreate(AdjustConfig adjustConfig) {
            config = adjustConfig;
        }

        @Override
        public void trackEvent(AdjustEvent event) {
            events.add(event);
        }
    }

    @Test
    public void purchaseAndLoginReachAdjustAndMat() throws Exception {
        RecordingAdjust adjust = new RecordingAdjust();
        set(Adjust.class, null, "defaultInstance", adjust);
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a device (the manifest asks for it).
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);

        Attribution attribution = Attribution.getSharedInstance();
        // With the final flag false, the test expects the sandbox environment in the config that
        // Adjust receives.
        attribution.initialize(app, new Attribution.Config("app0token012", "prop01", "user01",
                "reve01", "logi01", "leve01", "adv-id", "conv-key", false));
        // The amount is passed as 499 and is expected back as 4.99 in both back ends, so it is
        // read as hundredths of the currency unit.
        attribution.trackIap("coins", "coin_pack_1", 499, "EUR");
        attribution.trackLogin("facebook");

        assertEquals("app0token012", get(adjust.config, "appToken"));
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, get(adjust.config, "environment"));
        // Events are recorded in call order, so the purchase is at index 0 and the login at index
        // 1.
        assertEquals(2, adjust.events.size());
        AdjustEvent revenue = adjust.events.get(0);
        assertEquals("reve01", get(revenue, "eventToken"));
        assertEquals(4.99, (Double) get(revenue, "revenue"), 1e-9);
        assertEquals("EUR", get(revenue, "currency"));
        AdjustEvent login = adjust.events.get(1);
        assertEquals("logi01", get(login, "eventToken"));
        // The login type is not a field of its own: it travels as the callback parameter
        // login_type.
        assertEquals("facebook", ((Map<?, ?>) get(login, "callbackParameters")).get("login_type"));

        MobileAppTracker mat = MobileAppTracker.getInstance();
        assertEquals("adv-id", mat.advertiserId);
        assertEquals("conv-key", mat.conversionKey);
        MobileAppTracker.Action iap = mat.actions.get(0);
        assertEquals("IAP", iap.name);
        assertEquals(4.99, iap.revenue, 1e-9);
        assertEquals("EUR", iap.currency);
        assertEquals("coin_pack_1", iap.refId);
        // A single item is expected, with quantity 1, the product id as the item name and the
        // category "coins" in attribute1.
        MATEventItem item = iap.items.get(0);
        assertEquals("coin_pack_1", item.item);
        assertEquals(1, item.quantity);
        assertEquals("coins", item.attribute1);
    }

    /**
     * getDeclaredField looks only at the runtime class itself. A field declared in a superclass
     * therefore throws NoSuchFieldException here.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Takes the declaring class separately from the target, so a static field can be written with
     * a null target.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
