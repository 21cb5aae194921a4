/*
 * Checks one purchase from start to finish under Robolectric. The app is given the billing
 * permission and a bindable billing service. The purchasing object from ServiceBinding is set up
 * with a Unity receiver object and method name, and then a purchase is made. The test reads what
 * UnityPlayer recorded and expects a single unsuccessful result addressed to that receiver. The
 * init call and the main-looper idle must come before purchase, so that the work the bind queued
 * has run first.
 */
package com.cydero.services.purchasing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;

import com.cydero.services.ServiceBinding;
import com.cydero.services.util.OnActivityResultObservableActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPurchasingTest {

    @Test
    public void purchaseReachesBillingAndTheUnpaidAnswerGoesBackToUnity() throws Exception {
        OnActivityResultObservableActivity activity = Robolectric.buildActivity(OnActivityResultObservableActivity.class).setup().get();
        // The app holds the billing permission, and Play's billing service answers the bind.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[]{"com.android.vending.BILLING"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the intent yields a plain Binder rather than a working billing implementation;
        // the assertions below expect the purchase to come back unsuccessful.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        // sentMessages is a static list that outlives single tests, so it is emptied here; index 0
        // below is then this test's own message.
        UnityPlayer.sentMessages.clear();

        IPurchasing purchasing = ServiceBinding.getInstance().getPurchasing();
        // The receiver object and method named here are the ones the result message must be
        // addressed to, as asserted below.
        purchasing.init(2, activity, activity, "StoreReceiver", "OnPurchaseResult");
        shadowOf(Looper.getMainLooper()).idle();
        purchasing.purchase("coins_100");

        // Exactly one message means init sent nothing to Unity and the purchase sent a single
        // answer.
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("StoreReceiver", message[0]);
        assertEquals("OnPurchaseResult", message[1]);
        // The third element carries the result as JSON text.
        JSONObject result = new JSONObject(message[2]);
        assertEquals(false, result.getBoolean("success"));
        assertEquals(3, result.getInt("errorType"));
        assertEquals(GooglePurchasing.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getInt("errorCode"));
    }
}
