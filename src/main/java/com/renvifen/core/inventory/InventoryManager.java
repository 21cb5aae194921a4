/*
 * Keeps the app's in-memory inventory as one shared instance: a map of line items keyed by
 * commodity key, a separate map of gifts, and the time of the last successful load. Server
 * responses, including those to credit requests, go through one response handler; when a response
 * carries inventory data, the handler clears and rebuilds both maps, queues content pre-downloads
 * and posts a change event. Local adjustments edit the map at once and post change events without
 * waiting for the server. A countdown timer forces a refresh at the earliest recharge time found
 * in the last item list.
 */
package com.renvifen.core.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Pair;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.utils.io.FileUtils;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.inventory.metadata.GenericDownloadableMetadata;
import com.renvifen.core.skins.SkinManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Flags;
import com.renvifen.core.util.config.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Provides access to the inventory of in-game commodities.
 */
public class InventoryManager {
    /**
     * Each call to getCommodityWithHandler invokes exactly one of these methods:
     * onMissingInventory before the first load, onMissingCommodity when the key is absent,
     * otherwise onSuccess.
     */
    public interface GetCommodityHandler {
        void onSuccess(InventoryLineItem commodity);
        void onMissingCommodity();
        void onMissingInventory();
    }
    /**
     * getQuantityWithHandler delivers the same three outcomes as GetCommodityHandler, with
     * onSuccess carrying only the item's quantity.
     */
    public interface GetQuantityHandler {
        void onSuccess(int quantity);
        void onMissingCommodity();
        void onMissingInventory();
    }
    /**
     * Events are posted as anonymous instances, so subscribers tell them apart only by these
     * marker interfaces; a cancel posts a bare InventoryEvent that matches neither sub-interface.
     */
    public interface InventoryEvent {}
    public interface InventoryStoreErrorEvent extends InventoryEvent {}
    public interface InventoryChangeEvent extends InventoryEvent {}

    public interface OnAssetsCleanedListener {
        void onAssetsCleaned();
    }

    /**
     * One minute in milliseconds: populate reloads once the cache is older than this, and
     * populateFromServer uses twice this (two minutes) when a load is already running.
     */
    private static final long MAX_CACHE_AGE = 60 * 1000L;

    /**
     * Filled by downloadContentIfNecessary while a response is handled and drained from the front,
     * one download at a time, by startDownload.
     */
    List<ContentDownloader> queue = new ArrayList<ContentDownloader>();

    // Turns a (referenceId, item) pair into a commodity credit API request
    private static final Function<Pair<String, InventoryLineItem>, APIRequest>
            COMMODITY_CREDIT_REQUEST_FUNCTION =
            new Function<Pair<String, InventoryLineItem>, APIRequest>() {
                @Override
                public APIRequest evaluate(final Pair<String, InventoryLineItem> stringInventoryLineItemPair) {
                    // The id is set only when non-zero, so key-only items send no id. The ledger
                    // type follows the sign: quantity 5 gives IN_GAME_BONUS, while -3 or 0 gives
                    // IN_GAME_USE.
                    final String referenceId = stringInventoryLineItemPair.first;
                    final InventoryLineItem item = stringInventoryLineItemPair.second;
                    CommodityCreditRequest request;
                    request = new CommodityCreditRequest();
                    int commodityId = item.getCommodityId();
                    if (commodityId != 0) {
                        request.setCommodityId(commodityId);
                    }
                    request.setMemo(item.getMemo());
                    request.setQuantity(item.getQuantity());
                    request.setCommodityKey(item.getCommodityKey());
                    request.setLedgerEntryType(item.getQuantity() > 0 ? Enums.LedgerEntryType.IN_GAME_BONUS : Enums.LedgerEntryType.IN_GAME_USE);
                    request.setReferenceId(referenceId);
                    return request.toAPIRequest();
                }
            };


    /**
     * At most one recharge timer is pending: setCommodities cancels the previous timer before
     * replacing it, and onFinish clears the field.
     */
    private CountDownTimer timer;
    /**
     * Items with a null key are never stored, because setCommodity drops them.
     */
    private ConcurrentHashMap<CommodityKey, InventoryLineItem> inventory;

    /**
     * Replaced wholesale on each response that carries data, so a gift added through setGift lasts
     * only until the next refresh.
     */
    private ConcurrentHashMap<CommodityKey, InventoryLineItem> gifts = new ConcurrentHashMap<CommodityKey, InventoryLineItem>();

    private static InventoryManager instance;
    /**
     * Stays null until the first response carrying data arrives; it gates inventoryIsReady and the
     * cache-age checks.
     */
    private Date lastUpdate = null;
    /**
     * Gives the typed response handlers the full generic type for deserializing the response body.
     */
    private TypeToken<APIResponse<InventoryGetResponse>> TOKEN = new TypeToken<APIResponse<InventoryGetResponse>>() {};

    private InventoryManager() {
        inventory = new ConcurrentHashMap<CommodityKey, InventoryLineItem>();
        setDummyItems();
    }

    /**
     * A gift with the same key as an existing one replaces it.
     */
    public void setGift(final InventoryLineItem gift) {
        gifts.put(gift.getCommodityKey(), gift);
    }

    /**
     * Gets the singleton instance of the manager, refreshing the inventory from the server
     * when credentials are available and the cached copy is stale.
     *
     * @return the manager instance
     */
    public static InventoryManager getInstance() {
        // Every call, not only the first, may start a network load, because populate(false) runs
        // whenever credentials exist; it sends a request only when the cache is stale.
        if(instance == null) {
            instance = new InventoryManager();
        }
        if (Preferences.haveCredentials()) {
            instance.populate(false);
        }
        return instance;
    }

    private void setDummyItems() {
        // Runs again after each server load, because the load clears the map; it therefore
        // overwrites any server item stored under the default skin key with this placeholder of
        // quantity 1.
        if (Application.getInstance().getResources().getBoolean(R.bool.skins_enabled)) {
            InventoryLineItem item = new InventoryLineItem();
            item.setCommodityKey(SkinManager.DEFAULT_KEY);
            item.setQuantity(1);
            item.setCommodityName("Default Theme");
            inventory.put(item.getCommodityKey(), item);
        }
    }

    /**
     * True only after at least one response carrying data; before then even the placeholder theme
     * counts as missing.
     */
    boolean inventoryIsReady() {
        return lastUpdate != null;
    }

    /**
     * Gets the list of commodities. If none are available,
     * returns an empty list.
     */
    public List<InventoryLineItem> getCommodities() {
        // Returns a snapshot list, so later map changes don't alter it, but the items in it are
        // the same objects the map holds.
        Collection<InventoryLineItem> values = inventory.values();
        try {
            return new ArrayList<InventoryLineItem>(values);
        } catch (NoSuchElementException exception) {
            return new ArrayList<InventoryLineItem>();
        }
    }

    /**
     * Never returns null: an absent key yields a fresh item carrying only that key, and that item
     * is not stored in the map.
     */
    public InventoryLineItem getCommodity(@NotNull final CommodityKey commodityKey) {
        InventoryLineItem item = inventory.get(commodityKey);
        if (item == null) {
            item = new InventoryLineItem();
            item.setCommodityKey(commodityKey);
        }
        return item;
    }

    /**
     * Filters the live values; an item with a null category never matches.
     */
    public List<InventoryLineItem> getCommoditiesForCategory(@NotNull final CommodityCategoryKey categoryKey) {
        return FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(final InventoryLineItem inventoryLineItem) {
                return categoryKey.equals(inventoryLineItem.getCategoryKey());
            }
        }, inventory.values());
    }

    /**
     * Uses the same fallback as getCommodity, but on the gift map.
     */
    public InventoryLineItem getGift(@NotNull final CommodityKey commodityKey) {
        InventoryLineItem item = gifts.get(commodityKey);
        if (item == null) {
            item = new InventoryLineItem();
            item.setCommodityKey(commodityKey);
        }
        return item;
    }

    @Deprecated
    public InventoryLineItem getCommodity(int commodityId) {
        // Linear scan in the map's iteration order, which ConcurrentHashMap doesn't fix, so when
        // two items share an id either may be returned. The fallback item has an id but no key, so
        // setCommodity would drop it.
        for (InventoryLineItem firstResult : inventory.values()) {
            if (firstResult.getCommodityId() == commodityId) { return firstResult; }
        }
        InventoryLineItem defaultItem = new InventoryLineItem();
        defaultItem.setCommodityId(commodityId);
        return defaultItem;
    }

    /**
     * Gets the specified {@link com.renvifen.core.inventory.api.InventoryLineItem}, using
     * the supplied {@link com.renvifen.core.inventory.InventoryManager.GetCommodityHandler}
     * to handle the outcome of the operation.
     *
     * @param commodityKey the commodity type key
     * @param getCommodityHandler the handler to be employed when the {@link com.renvifen.core.inventory.api.InventoryLineItem}
     *                            is located.
     */
    public void getCommodityWithHandler(@NotNull final CommodityKey commodityKey,
                                        @NotNull GetCommodityHandler getCommodityHandler) {
        // The annotation isn't enforced at run time, so the null check is done by hand.
        if (getCommodityHandler == null) {
            throw new IllegalArgumentException("getCommodityHandler must not be null");
        }
        if (!inventoryIsReady()) {
            getCommodityHandler.onMissingInventory();
            return;
        }
        // Unlike getCommodity, an absent key is reported to the handler rather than replaced by a
        // fresh item.
        InventoryLineItem item = inventory.get(commodityKey);
        if (item == null) {
            getCommodityHandler.onMissingCommodity();
        } else {
            getCommodityHandler.onSuccess(item);
        }
    }

    public int getQuantity(CommodityKey commodityKey) {
        // Goes through the fallback lookup, so an absent key gives the quantity of a freshly built
        // item.
        InventoryLineItem commodity = getCommodity(commodityKey);
        return commodity == null ? 0 : commodity.getQuantity();
    }

    public void getQuantityWithHandler(CommodityKey commodityKey, @NotNull final GetQuantityHandler getQuantityHandler) {
        if (getQuantityHandler == null) {
            throw new IllegalArgumentException("getQuantityHandler must not be null");
        }
        getCommodityWithHandler(commodityKey, new GetCommodityHandler() {
            @Override
            public void onSuccess(InventoryLineItem commodity) {
                int quantity = commodity.getQuantity();
                getQuantityHandler.onSuccess(quantity);
            }

            @Override
            public void onMissingCommodity() {
                getQuantityHandler.onMissingCommodity();
            }

            @Override
            public void onMissingInventory() {
                getQuantityHandler.onMissingInventory();
            }
        });
    }

    /**
     * A later item with the same key replaces the stored one; a key-less item is ignored silently.
     */
    public void setCommodity(InventoryLineItem item) {
        if(item.getCommodityKey() == null) {
            return;
        }
        inventory.put(item.getCommodityKey(), item);
    }

    /**
     * Refreshes the local inventory from the server, optionally forcing the update.
     *
     * A request is made if forced, if the inventory has never been loaded, or if the
     * cached copy is older than {@link #MAX_CACHE_AGE}.
     *
     * @param forceUpdate Force an update, if necessary
     */
    public void populate(boolean forceUpdate) {
        populate(forceUpdate, null);
    }

    public void populate(boolean forceUpdate, @Nullable OnCompleteListener onCompleteListener) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping inventory update without credentials");
            return;
        }
        // For example, a last update 90 s ago exceeds 60000 ms and triggers a load, while 30 s ago
        // does nothing unless the call is forced.
        if (forceUpdate || lastUpdate == null || new Date().getTime() - lastUpdate.getTime() > MAX_CACHE_AGE) {
            populateFromServer(onCompleteListener);
        }
    }

    /**
     * Sets the in-memory inventory as per the contents of the supplied
     * {@link com.renvifen.core.inventory.api.InventoryGetResponse}
     *
     * @param data mutable inventory response
     */
    public void setInventoryFromServer(InventoryGetResponse data) {
        // Feeds the data through the same success path as a network response with status 200, so
        // gifts and inventory are rebuilt, downloads are queued and lastUpdate is set, with no
        // listener.
        APIResponse<InventoryGetResponse> apiResponse = new APIResponse<InventoryGetResponse>();
        apiResponse.setData(data);
        getResponseHandlerForListener(null).onSuccess(200, apiResponse);
    }

    /**
     * Directly sets the current inventory and schedules a forced refresh at the
     * earliest next recharge time.
     *
     * @param commodities the commodities of which to make inventory.
     */
    public void setCommodities(List<InventoryLineItem> commodities) {
        if (commodities == null) { return; }

        // Keeps the earliest non-null recharge time: for dates of 10:05 and then 10:02 it keeps
        // 10:02. A null date met first leaves the value null until a dated item arrives.
        Date nextRechargeToSet = null;
        for (InventoryLineItem commodity : commodities) {
            Date nextRecharge = commodity.getNextRecharge();
            if (nextRechargeToSet == null || (nextRecharge != null && nextRecharge.before(nextRechargeToSet))) {
                nextRechargeToSet = nextRecharge;
            }
            // Merges into the current map without clearing it; the server path clears the map
            // before calling this.
            setCommodity(commodity);
        }
        // Posts one change event per call, after all items are stored.
        notifyInventoryChanged();

        if (nextRechargeToSet != null) {
            if (timer != null) {
                timer.cancel();
            }
            final Date finalNextRechargeToSet = nextRechargeToSet;
            // The duration is the number of milliseconds until the recharge time. A time already
            // past gives a non-positive duration, which CountDownTimer finishes at once. Ticks do
            // nothing; only onFinish matters.
            timer = new CountDownTimer(finalNextRechargeToSet.getTime() - new Date().getTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The forced load's response comes back through setCommodities and may
                    // schedule the next timer.
                    InventoryManager.this.populate(true);
                    timer = null;
                }
            };
            timer.start();
        }
    }

    /**
     * Looks up by key when there is one, otherwise by the deprecated id. A stored item is changed
     * in place: 10 plus a request of -3 gives 7. An id-only request with no match builds a
     * key-less item, which setCommodity drops, but the event is still posted.
     */
    public void adjustLocalInventory(InventoryLineItem request) {
        InventoryLineItem itemRef;
        if (request.getCommodityKey() != null) {
            itemRef = getCommodity(request.getCommodityKey());
        } else {
            itemRef = getCommodity(request.getCommodityId());
        }

        itemRef.setQuantity(itemRef.getQuantity() + request.getQuantity());
        setCommodity(itemRef);
        notifyInventoryChanged();
    }

    /**
     * Adjusts the local quantity of a commodity by the given amount.
     *
     * @param commodityKey key of the item for which we are adjusting inventory
     * @param quantityDelta the adjustment value. May be negative
     */
    public void adjustLocalInventory(CommodityKey commodityKey, int quantityDelta) {
        // An absent key becomes a new stored item whose quantity is the default plus the delta.
        InventoryLineItem itemRef = getCommodity(commodityKey);

        itemRef.setQuantity(itemRef.getQuantity() + quantityDelta);
        setCommodity(itemRef);
        notifyInventoryChanged();
    }

    /**
     * Sends nothing to local state first; local quantities change only if the last request's
     * response carries inventory data.
     */
    public void adjustInventory(final Collection<InventoryLineItem> items, final String referenceId) {
        if (items == null || items.isEmpty()) {
            Timber.w("adjustInventory called with nothing to credit");
            return;
        }
        BatchedRequestDto batchRequestDto = new BatchedRequestDto();
        // discard elements with zero quantity
        List list = FP.partialMap(
                new Predicate<InventoryLineItem>() {
                    @Override
                    public boolean apply(final InventoryLineItem inventoryLineItem) {
                        return inventoryLineItem.getQuantity() != 0;
                    }
                },
                // pair each remaining item with the reference id
                FP.functionalSplit(
                FP.CONSTANT_FUNCTION.evaluate(referenceId),
                FP.IDENTITY_FUNCTION),
                items);
        // build a credit request for each pair
        List<APIRequest> requestList = FP.map(COMMODITY_CREDIT_REQUEST_FUNCTION, list);
        // After the first request, each request is added with the id returned for the one before
        // it, which links them in order in the batch.
        UUID uuid = null;
        for (APIRequest request : requestList) {
            request.setHttpResponseHandler(DefaultHttpResponseHandler.INSTANCE);
            if (uuid == null) {
                uuid = batchRequestDto.addRequest(request);
            } else {
                uuid = batchRequestDto.addRequest(uuid, request);
            }
        }
        // When every item had quantity zero, the empty batch is discarded and nothing is sent.
        if (requestList.size() == 0) {
            return;
        }
        // Only the last request gets the inventory handler, so its response drives the refresh;
        // the earlier requests keep the default handler.
        APIRequest lastRequest = requestList.get(requestList.size() - 1);
        lastRequest.setHttpResponseHandler(getResponseHandlerForListener(null));
        APIAsyncClient.HTTP_CLIENT.enqueue(new BatchedRequest(batchRequestDto));
    }

    /**
     * Adjusts the local quantity before the server call; if the response carries inventory data,
     * it replaces the local copy.
     */
    public void adjustInventory(InventoryLineItem item, String commodityDeltaRef) {
        adjustLocalInventory(item);
        APIAsyncClient.run(COMMODITY_CREDIT_REQUEST_FUNCTION.evaluate(
                new Pair<String, InventoryLineItem>(commodityDeltaRef, item)),
                getResponseHandlerForListener(null));
    }

    /**
     * Awards Facebook incentive points to the authenticated user.
     */
    public void facebookCredit() {
        // Differs from incentivizedFacebookCredit only in where the quantity comes from: a fixed
        // integer resource here, a mutable setting there.
        final Context context = Application.getContext();
        CommodityCreditRequest request = new CommodityCreditRequest();
        request.setCommodityId(Config.CURRENCY.getCommodityId());
        request.setMemo("NUF Facebook");
        request.setQuantity(context.getResources().getInteger(R.integer.login_facebook_inventory_incentive_quantity));
        request.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        request.setReferenceId("0");
        APIAsyncClient.run(request, getResponseHandlerForListener(null));
    }

    /**
     * Awards Facebook incentive points to the authenticated user.
     */
    public void incentivizedFacebookCredit() {
        CommodityCreditRequest request = new CommodityCreditRequest();
        request.setCommodityId(Config.CURRENCY.getCommodityId());
        request.setMemo("NUF Facebook");
        request.setQuantity(Settings.getMutableInt(R.integer.ab_nuf_coin_award));
        request.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        request.setReferenceId("0");
        APIAsyncClient.run(request, getResponseHandlerForListener(null));
    }

    public void tutorialCredit() {
        final Context context = Application.getContext();
        // Uses the same mutable award setting as incentivizedFacebookCredit; analytics are
        // recorded before the request, whatever its outcome.
        final int quantity = Settings.getMutableInt(R.integer.ab_nuf_coin_award);
        Application.getAnalytics().setProperty("_initialCoinsGranted", quantity);
        Application.getAnalytics().log(Analytics.CYDERO_received_currency, new Params().put(Config.CURRENCY.getName(5), quantity));
        CommodityCreditRequest request = new CommodityCreditRequest();
        request.setCommodityId(Config.CURRENCY.getCommodityId());
        request.setMemo(context.getResources().getString(R.string.first_game_created_currency_memo));
        request.setQuantity(quantity);
        request.setLedgerEntryType(Enums.LedgerEntryType.TUTORIAL_FINISH_BONUS);
        request.setReferenceId("0");
        APIAsyncClient.run(request, getResponseHandlerForListener(null));
    }

    /**
     * Notify potential listeners that inventory has changed with an
     * {@link com.renvifen.core.inventory.InventoryManager.InventoryChangeEvent}. Listeners should
     * refresh their views using the updated inventory data.
     */
    public void notifyInventoryChanged() {
        sendInventoryChangeEvent();
    }

    /**
     * Notify potential listeners that an inventory store attempt has failed with an
     * {@link com.renvifen.core.inventory.InventoryManager.InventoryStoreErrorEvent}. Listeners should
     * refresh their views accordingly.
     */
    public void notifyInventoryChangeError() {
        sendInventoryStoreErrorEvent();
    }

    /**
     * Notify potential listeners that an inventory store attempt was cancelled; they refresh as on
     * any {@link com.renvifen.core.inventory.InventoryManager.InventoryEvent}.
     */
    public void notifyInventoryChangeCancel() {
        Application.getEventBus().post(new InventoryEvent() { });
    }

    /**
     * Submits an {@link com.renvifen.core.inventory.api.InventoryGetRequest InventoryGetRequest}
     * unless one is already running; in that case a new one is only sent when the cached inventory
     * is older than twice {@link #MAX_CACHE_AGE}.
     */
    private void populateFromServer(@Nullable OnCompleteListener onCompleteListener) {
            InventoryGetRequest request = new InventoryGetRequest();
            // When a load is already running and lastUpdate is still null, nothing is sent. When
            // running with the last update 150 s old, 150000 ms is more than 120000, so a second
            // request goes out.
            if(!APIAsyncClient.isRunning(InventoryGetRequest.class)){
                    APIAsyncClient.run(request, getResponseHandlerForListener(onCompleteListener));
            } else if((lastUpdate != null) && ((new Date().getTime() - lastUpdate.getTime())>(MAX_CACHE_AGE*2))){
                    APIAsyncClient.run(request, getResponseHandlerForListener(onCompleteListener));
            }
    }

    /**
     * A null listener, which most callers pass, still gives the full inventory update on success.
     */
    private ResponseHandler getResponseHandlerForListener(final @Nullable OnCompleteListener onCompleteListener) {
        return new ResponseHandler () {
            @Override
            public void onFailure(final APIResponse<InventoryGetResponse> mutableInventoryGetResponseAPIResponse) {
                // A failure leaves the inventory, gifts and lastUpdate untouched.
                if (onCompleteListener != null) {
                    onCompleteListener.onFailure(mutableInventoryGetResponseAPIResponse.getStatusCode());
                }
            }

            @Override
            public void onSuccess(int i, APIResponse<InventoryGetResponse> mutableInventoryGetResponseAPIResponse) {
                InventoryGetResponse data = mutableInventoryGetResponseAPIResponse.getData();
                // A response without data changes nothing, and the listener gets no callback at
                // all.
                if(data != null) {
                    List<InventoryLineItem> items = data.getItems();
                    // Valid subscriptions are appended to the response's own item list, so they
                    // are stored and checked for downloads like ordinary items.
                    for (SubscriptionItem subscription : data.getSubscriptions()) {
                            if (subscription.isValid()) {
                                // Only valid subscriptions are included in the full inventory update
                                if (subscription.getQuantity() == 0) {
                                    subscription.setQuantity(1); // If the backend sends a zero quantity for an item, we use one instead
                                }
                                items.add(subscription);
                            }
                    }
                    for (InventoryLineItem item : items) {
                        // Downloads are only queued here; the single startDownload call below
                        // starts one chain that works through them in turn.
                        downloadContentIfNecessary(item);
                    }
                    startDownload();
                    gifts.clear();
                    for (InventoryLineItem item : data.getGifts()) {
                        gifts.put(item.getCommodityKey(), item);
                    }
                    // Clearing before setCommodities drops items the server no longer lists; the
                    // placeholder is then put back, and lastUpdate is set last.
                    inventory.clear();
                    setCommodities(items);
                    setDummyItems();
                    lastUpdate = new Date();
                    if (onCompleteListener != null) {
                        onCompleteListener.onSuccess();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (onCompleteListener != null) {
                    onCompleteListener.onError(throwable);
                }
            }
        };
    }

    /**
     * Binds TOKEN so that every handler here receives InventoryGetResponse bodies.
     */
    private abstract class ResponseHandler extends TypedAsyncHttpResponseHandler<InventoryGetResponse> {
        protected ResponseHandler () {
            super(TOKEN);
        }
    }

    /**
     * Removes the head of the queue and starts it; both success and failure start the next
     * download, so a failed item is skipped and not retried. Off Wi-Fi nothing starts, and the
     * queue waits for the next call.
     */
    private void startDownload() {
        if (!queue.isEmpty() && Utils.onWifi()) {
            queue.remove(0).acquire(new ContentDownloader.ContentDownloadListener() {
                @Override
                public void onDownloading() {

                }

                @Override
                public void onFailure() {
                    startDownload();
                }

                @Override
                public void onReceived(File rawImageFile) {
                    // start the next one
                    startDownload();
                }
            });
        }
    }

    private void downloadContentIfNecessary(final InventoryLineItem inventoryLineItem) {
        GenericDownloadableMetadata metadata = inventoryLineItem.getMetadataAs(GenericDownloadableMetadata.class);
        // Queues only existing remote content, only while predownloading is enabled and content
        // has never been deleted; each downloader is set to hash with SHA-1.
        if (!Flags.getFlag(R.bool.has_deleted_content) && Settings.getMutableBoolean(R.bool.predownloading_enabled) &&
                metadata != null && metadata.exists() && metadata.isRemote()) {
            ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(metadata.getContentUrl());
            downloader.withHashingFunction(ContentDownloader.HashingFunction.SHA_1);
            queue.add(downloader);
        }
    }

    /**
     * Send a {@link com.renvifen.core.inventory.InventoryManager.InventoryChangeEvent} to
     * any listeners.
     */
    private void sendInventoryChangeEvent() {
        Object event = new InventoryChangeEvent() { };
        Application.getEventBus().post(event);
    }

    /**
     * Send a {@link com.renvifen.core.inventory.InventoryManager.InventoryStoreErrorEvent} to
     * any listeners.
     */
    private void sendInventoryStoreErrorEvent() {
        Object event = new InventoryStoreErrorEvent() { };
        Application.getEventBus().post(event);
    }

    /**
     * Delete all unzipped downloaded content stored on the device and stop further pre-downloading.
     */
    public static void cleanAllDownloads() {
        try {
            // The flag is set before the delete, so pre-downloading stays off even when the delete
            // throws.
            Flags.setFlag(R.bool.has_deleted_content, true);
            FileUtils.delete(new File(Application.getContext().getFilesDir(), "unzipped"));
        } catch (IOException e) {
            Timber.e(e, "IO exception");
        }
    }

    /**
     * The listener runs only after the positive button deletes the content; cancel just dismisses
     * the dialog.
     */
    public static void promptToCleanAllDownloads(final Context context, @Nullable final InventoryManager.OnAssetsCleanedListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_downloaded_assets)
                .setMessage(R.string.clean_all_downloads)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cleanAllDownloads();
                        if (listener != null) {
                            listener.onAssetsCleaned();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
