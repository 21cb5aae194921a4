/*
 * Picks the order in which incentivized ad providers are tried: a fixed default at first, later
 * replaced by a list of names fetched from a remote JSON config. The constructor starts an
 * asynchronous fetch that downloads and parses a JSON array of names, and stores the result as the
 * remote order when it completes. Each activity creation and each incentivized load rebuilds the
 * inherited providers list from the current order before handing off to the base mediator. A load
 * also starts a new fetch once the last request is more than a day old. Names the provider
 * repository cannot resolve are skipped and logged.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediator extends BaseMediator {
    private AdManagerConfig config;
    @Nullable
    private CopyOnWriteArrayList<String> remoteOrder;
    /**
     * Set at the start of every request attempt, even one that fails on a bad URL, so expiry
     * counts from the attempt rather than from a successful load.
     */
    private Date remoteLoadDate;
    private String packageName;
    private String deviceType;
    /**
     * The first update always uses the default order, even if a remote order has already arrived.
     */
    private boolean initialized;

    public RemoteMediator(Application application, AdManagerConfig config) {
        this.config = config;
        this.packageName = application.getPackageName();
        this.deviceType = Utils.isTablet(application.getApplicationContext()) ? "tablet" : "phone";

        // The fetch finishes asynchronously, so the remote order may be ready by the time of a
        // later update.
        requestRemoteOrder();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateProviderListIfNeeded(activity);

        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener loadListener) {
        // A refetch started here cannot affect this load; the update below still uses the order
        // already held.
        if(isRemoteConfigExpired()) {
            requestRemoteOrder();
        }

        updateProviderListIfNeeded(activity);

        super.loadIncentivized(activity, loadListener);
    }

    public void setProviderOrder(List<String> providerOrder) {
        this.remoteOrder = new CopyOnWriteArrayList<>(providerOrder);
    }

    protected void updateProviderListIfNeeded(Activity activity) {
        if(!initialized) {
            setupProviderList(activity, getDefaultProviderOrder());
            initialized = true;
        } else if(remoteOrder == null) {
            setupProviderList(activity, getDefaultProviderOrder());
        } else {
            setupProviderList(activity, remoteOrder);
        }
    }

    protected void setupProviderList(Activity activity, List<String> providerOrder) {
        // Rebuilds only when the resolved order differs, so an unchanged order keeps the existing
        // provider instances and logs nothing.
        if(!providerOrderMatches(activity, providers, providerOrder)) {
            providers.clear();
            Providers providerRepository = Providers.getInstance();

            ArrayList<String> failedNetworks = new ArrayList<>();

            // Order is kept and unknown names are dropped, e.g. ["tapjoy", "foo"] yields only the
            // tapjoy provider and logs "foo" as failed.
            for (String p : providerOrder) {
                IncentivizedAdProvider provider = providerRepository.getIncentivizedByName(activity, p);
                if(provider != null) {
                    providers.add(provider);
                } else {
                    failedNetworks.add(p);
                }
            }

            if(failedNetworks.size() > 0) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED,
                        new Pair<String, Object>("Error", String.format(Locale.US, "No networks with name(s): %s ", TextUtils.join(",", failedNetworks))));
            }

            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURED, new Pair<String, Object>("Networks", TextUtils.join(",", providers)));
        }
    }

    private void requestRemoteOrder() {
        remoteLoadDate = new Date();

        URL remoteUrl;
        try {
            // An empty control URL makes buildConfigUrl return "", which has no protocol, so this
            // throws and the request is abandoned after logging.
            remoteUrl = new URL(buildConfigUrl());
        } catch (MalformedURLException e) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED,
                    new Pair<String, Object>("Error", String.format(Locale.US, "Remote URL invalid: %s", config.getIncentivizedControlUrl())));
            return;
        }

        ConfigAsyncTask task = new ConfigAsyncTask(this);

        task.execute(remoteUrl);
    }

    private boolean providerOrderMatches(Activity activity, List<IncentivizedAdProvider> currentList, List<String> newList) {
        // Lists of different length never match; otherwise the names are resolved and compared
        // position by position.
        if(newList.size() != currentList.size()) {
            return false;
        }

        Providers providerRepository = Providers.getInstance();

        for(int i = 0; i < newList.size(); i++) {
            IncentivizedAdProvider currentProvider = currentList.get(i);
            IncentivizedAdProvider newProvider = providerRepository.getIncentivizedByName(activity, newList.get(i));

            // The new provider may be null for an unknown name, which compares unequal to any
            // current provider.
            if(!currentProvider.equals(newProvider)) {
                return false;
            }
        }

        return true;
    }

    private List<String> getDefaultProviderOrder() {
        ArrayList<String> defaultOrder = new ArrayList<>();

        defaultOrder.add("tapjoy");
        defaultOrder.add("adcolony");

        return defaultOrder;
    }

    private String buildConfigUrl() {
        String configUrl = config.getIncentivizedControlUrl();

        if(TextUtils.isEmpty(configUrl)) {
            return "";
        }

        // For a phone and a control URL "<control>", this gives "<control>/<package
        // name>/android/phone/config.json".
        String[] args = new String[] {config.getIncentivizedControlUrl(), packageName, "android", deviceType, "config.json"};

        return TextUtils.join("/", args);
    }

    // The remote order is refreshed once it is older than a day
    private boolean isRemoteConfigExpired() {
        if(remoteLoadDate == null) {
            return false;
        }

        Date now = new Date();
        long remoteConfigLifeMillis = now.getTime() - remoteLoadDate.getTime();

        // 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before it is compared
        // with the long.
        if(remoteConfigLifeMillis > 1000 * 60 * 60 * 24) {
            return true;
        }

        return false;
    }

    /**
     * The download and parse run in doInBackground on a worker thread, and onPostExecute delivers
     * the names on the main thread; a null result means nothing usable was fetched.
     */
    class ConfigAsyncTask extends AsyncTask<URL, Void, String[]> {
        RemoteMediator mediator;

        ConfigAsyncTask(RemoteMediator mediator) {
            this.mediator = mediator;
        }

        @Override
        protected String[] doInBackground(URL... urls) {
            if(urls.length < 1) {
                return null;
            }

            HttpURLConnection urlConnection;
            try {
                urlConnection = (HttpURLConnection) urls[0].openConnection();
            }
            catch(IOException e) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED,
                        new Pair<String, Object>("CONNECTION_ERROR", e.toString()));
                return null;
            }

            // Waits up to two seconds to connect and one second for each read before an
            // IOException ends the attempt.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(1000);

            String resultString = "";
            int responseCode = 0;

            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                resultString = readStream(in);
                // If reading throws, responseCode stays 0, so the 200 check below fails and null
                // is returned.
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED,
                        new Pair<String, Object>("URL_READ_ERROR", e.toString()));
            } finally {
                urlConnection.disconnect();
            }

            // Only a 200 response with a non-empty body is parsed; any other outcome returns null.
            if(responseCode == 200 && !TextUtils.isEmpty(resultString)) {
                try {
                    return parseNetworkNames(resultString);
                } catch(JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
                    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED,
                            new Pair<String, Object>("INVALID_CONFIG", resultString));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] providerNames) {
            // A null result leaves the previous order in place, so a failed refresh keeps the last
            // good list.
            if(mediator != null && providerNames != null) {
                mediator.setProviderOrder(Arrays.asList(providerNames));
            }
        }

        private String readStream(InputStream in) throws IOException {
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            while((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so multi-line JSON is joined into one string; this
                // does not change how it parses.
                stringBuilder.append(line);
            }

            return stringBuilder.toString();
        }

        private String[] parseNetworkNames(String responseString) throws JsonParseException, IllegalStateException, ClassCastException, UnsupportedOperationException {
            JsonParser parser = new JsonParser();
            // Expects a top-level array of strings, e.g. ["adcolony","tapjoy"] becomes a
            // two-element array in the same order.
            JsonArray json = parser.parse(responseString).getAsJsonArray();
            String[] names = new String[json.size()];

            for(int i = 0; i < json.size(); i++) {
                names[i] = json.get(i).getAsString();
            }

            return names;
        }
    }

}
