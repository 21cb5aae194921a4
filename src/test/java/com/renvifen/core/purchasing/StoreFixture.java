package com.renvifen.core.purchasing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;
import standin.server.StoreEndpoints;

/** Shared by the store, inventory, daily bonus and scratcher tests: a signed-in user on the server stand-in, and a test-only Play store. */
public final class StoreFixture {
    /** The signed-in player and a buddy, as the server's sign-up gave their ids; the player's session. */
    public static long USER, BUDDY;
    public static String SESSION;

    private StoreFixture() {}

    /** Starts the server (waiting while another run on this machine holds the port) with a signed-up player signed in. */
    public static StoreEndpoints start(GameServer server) throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server);
        JsonObject session = com.renvifen.core.Social.signUp(server, "{\"Name\":\"Player\"}");
        USER = session.get("UserId").getAsLong();
        SESSION = session.get("SessionToken").getAsString();
        BUDDY = com.renvifen.core.Social.signUp(server, "{\"Name\":\"Buddy\"}").get("UserId").getAsLong();
        // The inventory and the product cache are kept across tests in this JVM: start each from the server's.
        ReflectionHelpers.setStaticField(InventoryManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StoreHelper.class, "cacheDate", null);
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, "" + USER);
        credentials.putString(Preferences.SESSION_TOKEN, SESSION);
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        com.renvifen.core.Social.operator(server, "commodities", "{\"" + Config.CURRENCY.getCommodityId() + "\":\"" + Config.CURRENCY.getCommodityKey().getKey() + "\"}");
        return StoreEndpoints.of(server);
    }

    /** The operators put the product on sale (the catalog GET /v3/iap hands out). */
    public static void sell(GameServer server, JsonObject product) throws Exception {
        com.renvifen.core.Social.operator(server, "products", product.toString());
    }

    /** The server credits the session's player with a quantity of the commodity, as a client's credit (POST /v3/inventory) does. */
    public static void credit(GameServer server, String session, String key, int commodityId, int quantity) throws Exception {
        JsonObject credit = new JsonObject();
        credit.addProperty("CommodityKey", key);
        if (commodityId != 0) credit.addProperty("CommodityId", commodityId);
        credit.addProperty("Quantity", quantity);
        JsonObject answer = com.renvifen.core.Social.send(server, "POST", "/v3/inventory/MINIGOLF/?SessionToken=" + session, credit.toString());
        if (!answer.get("IsSuccess").getAsBoolean()) throw new AssertionError(answer);
    }

    public static JsonObject product(int priceId, String sku, String key, int quantity, int category, String denomination, float price) {
        JsonObject p = new JsonObject();
        p.addProperty("CommodityPriceId", priceId);
        p.addProperty("CommodityId", priceId);
        p.addProperty("IAPSku", sku);
        p.addProperty("Sku", sku);
        p.addProperty("Name", quantity + " " + key);
        p.addProperty("CommodityKey", key);
        p.addProperty("CategoryKey", key);
        p.addProperty("Quantity", quantity);
        p.addProperty("PriceCategory", category);
        p.addProperty("DenominationCommodityKey", denomination);
        p.addProperty("Price", price);
        p.addProperty("LocalizedPrice", "USD".equals(denomination) ? "$" + price : (int) price + " " + denomination);
        p.addProperty("IsConsumable", true);
        p.add("Metadata", new JsonObject());
        return p;
    }

    /** Starts the program from its launcher as Android would and returns the activity the splash opens (the player signed in). */
    public static Activity launch() throws Exception {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first view under root of the class showing the text (if not null) somewhere inside it. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || texts(root).contains(text))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Binds the billing service that the program asks Android for to the given binder. */
    public static void bindBilling(IBinder binder) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "InAppBillingService"), binder);
    }

    /** Test-only Play store that takes payment: it signs each purchase with its own key, as Google does. */
    public static class PaidPlayStore extends IInAppBillingService.Stub {
        public final KeyPair key;
        public final List<String[]> owned = new ArrayList<>();
        public final List<String> consumed = new ArrayList<>();
        /** What the server had been sent when each purchase was consumed. */
        public final List<List<String>> requestsAtConsume = new ArrayList<>();
        private final GameServer server;
        private String sku;
        private String payload;

        public PaidPlayStore(GameServer server) throws Exception {
            this.server = server;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            this.sku = sku;
            this.payload = developerPayload;
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("test.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /** The buy screen's answer once the user has paid: the signed purchase. */
        public Intent pay() throws Exception {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("orderId", "GPA." + owned.size());
            purchase.addProperty("packageName", RuntimeEnvironment.getApplication().getPackageName());
            purchase.addProperty("productId", sku);
            purchase.addProperty("purchaseState", 0);
            purchase.addProperty("developerPayload", payload);
            purchase.addProperty("purchaseToken", "token-" + owned.size());
            String data = purchase.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            owned.add(new String[]{sku, data, signature});
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), datas = new ArrayList<>(), signatures = new ArrayList<>();
            for (String[] purchase : owned) {
                skus.add(purchase[0]);
                datas.add(purchase[1]);
                signatures.add(purchase[2]);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            requestsAtConsume.add(new ArrayList<>(server.requests));
            consumed.add(purchaseToken);
            owned.removeIf(p -> p[1].contains("\"" + purchaseToken + "\""));
            return 0;
        }
    }
}
