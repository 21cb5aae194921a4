/*
 * Keeps one Skin per domain string and restores it at start-up. The singleton's constructor reads
 * the stored CommodityKey for each known domain and replays setSkin. The default key activates the
 * built-in skin at once. Any other key is looked up among Themes commodities, its content URL is
 * downloaded, its skinmanifest.json is parsed with Gson into a Skin, and that Skin is activated.
 * setActiveSkin persists each domain's key and broadcasts SKIN_CHANGED locally, while
 * SkinLoadListener receives progress and the outcome.
 */
package com.renvifen.core.skins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cydero.utils.io.CopyUtils;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.metadata.SkinCommodityMetaData;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SkinManager {

    /**
     * This is the location that is stored away in the local storage engine in order to ensure that
     * you can always get back to the skin you last had set.
     */
    private static final String COHERENT_STORAGE_KEY = "storage.skinmanager.key";
    /**
     * Only direct children of the downloaded directory are checked for this name.
     */
    private static final String MANIFEST_NAME = "skinmanifest.json";
    public static final String SKIN_CHANGED = "com.renvifen.core.skins.SKIN_CHANGED";
    /**
     * setSkin treats this key specially: there is no download, just the built-in default skin.
     */
    public static final CommodityKey DEFAULT_KEY = new CommodityKey("default");

    /**
     * Set only by forceSkin; refresh reloads from it and reports failure while it is null.
     */
    private String currentSkinUrl;
    /**
     * Rebuilt on each parseSkin before parsing starts, because SkinResourceDeserializer reads this
     * field while that parse runs.
     */
    private Gson gson;

    public static interface SkinLoadListener {
        public void onSkinLoaded();
        public  void onSkinNotLoaded();
        public void onRemoteDownloadStart();
        public void onProgress(int progress, int total);
    }

    /**
     * Domains absent from this map get defaultSkin from getCurrentSkin, so that method never
     * returns null.
     */
    private HashMap<String, Skin> activeSkins = new HashMap<>();
    private List<String> knownDomains = new ArrayList<>();
    /**
     * Cache of Themes commodities by key; setPurchaseableSkins only adds or overwrites entries.
     */
    private HashMap<CommodityKey, StoreCommodity> purchaseableSkins = new HashMap<>();



    /**
     * Field initializers, including defaultSkin further down, run before this body, so restoring a
     * stored default key works here. A stored key is replayed with no listener, so its outcome is
     * not reported.
     */
    private SkinManager(){
        knownDomains = Application.getInstance().getKnownSkinDomains();
        CommodityKey storedKey;
        for(String domain : knownDomains){
            storedKey = Application.getStorage().get(
                    COHERENT_STORAGE_KEY + domain,
                    CommodityKey.class);
            if(storedKey != null){
                setSkin(storedKey, null, domain);
            }
        }
    }

    public static SkinManager getInstance(){
        if(ourInstance == null){
            ourInstance = new SkinManager();
        }
        return ourInstance;
    }

    public Skin getCurrentSkin(String domain) {
        Skin targetedSkin = activeSkins.get(domain);
        if(targetedSkin == null) {
            return defaultSkin;
        }
        return targetedSkin;
    }

    private Skin defaultSkin = new Skin(true);

    /**
     * Each domain is mapped, and its key is saved under the storage key plus the domain name,
     * which is what the constructor reads back. One broadcast follows, even for an empty domain
     * list.
     */
    public void setActiveSkin(Skin skin, String... domain){
        for(String d : domain) {
            this.activeSkins.put(d, skin);
            Application.getStorage().put(COHERENT_STORAGE_KEY + d, skin.getCommodityKey());
        }
        Intent notify = new Intents.Builder(SKIN_CHANGED).toIntent();
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(notify);

    }

    private static SkinManager ourInstance;


    public void setSkin(CommodityKey key, @Nullable final SkinLoadListener listener, final String... domains){
        // The default skin needs no fetch or download, and the listener is told at once.
        if(DEFAULT_KEY.equals(key)){
            setActiveSkin(defaultSkin, domains);
            if(listener != null) {
                listener.onSkinLoaded();
            }
            return;
        }
        // The Themes list is fetched on every non-default call; a key not in it returns without
        // any listener callback.
        setPurchaseableSkins();
        final StoreCommodity commodity = purchaseableSkins.get(key);
        if(commodity == null){
            return;
        }
        setSkinWithUrl(commodity.getMetadataAs(SkinCommodityMetaData.class).getContentUrl(), listener, key, domains);
    }

    /**
     * The content is downloaded again through redownload. setSkinWithUrl then acquires and parses
     * it for every known domain under the key "ForcedSkin", which is what gets persisted.
     */
    public void forceSkin(final String contentUrl, final @Nullable SkinLoadListener listener){
        currentSkinUrl = contentUrl;
        ContentDownloaderFactory.contentDownloader(contentUrl).redownload(new ContentDownloader.ContentDownloadListener() {


            @Override
            public void onFailure() {
                if(listener != null){
                    listener.onSkinNotLoaded();
                }
            }

            // No onRemoteDownloadStart is sent for this first download; setSkinWithUrl's own
            // acquire may send one.
            @Override
            public void onDownloading() {

            }

            @Override
            public void onReceived(File file) {
                setSkinWithUrl(contentUrl, listener, new CommodityKey("ForcedSkin"), knownDomains.toArray(new String[knownDomains.size()]));
            }
        });
    }

    /**
     * Progress is forwarded as bytes copied over total bytes. An IllegalArgumentException raised
     * while building the downloader or starting the acquire is reported as onSkinNotLoaded.
     */
    public void setSkinWithUrl(final String contentUrl, final @Nullable SkinLoadListener listener, final CommodityKey commodityKey,
                               final String... domains) {
        try{

            ContentDownloaderFactory.contentDownloader(contentUrl).
                withProgressListener(new CopyUtils.ProgressListener() {
                    @Override
                    public void onUpdate(int bytesCopied, int totalBytes) {
                        if (listener != null) {
                            listener.onProgress(bytesCopied, totalBytes);
                        }
                    }
                }).acquire(new ContentDownloader.ContentDownloadListener() {
                    @Override
                    public void onFailure() {
                        if(listener != null) {
                            listener.onSkinNotLoaded();
                        }
                    }

                    @Override
                    public void onDownloading() {
                        if(listener != null) {
                            listener.onRemoteDownloadStart();
                        }
                    }

                    @Override
                    public void onReceived(File file) {
                        // The skin is activated, and SKIN_CHANGED broadcast, before onSkinLoaded.
                        // An I/O error, an IllegalArgumentException such as a missing manifest, or
                        // malformed JSON ends in onSkinNotLoaded instead.
                        try{
                            setActiveSkin(parseSkin(file, commodityKey), domains);
                            if(listener != null){
                                listener.onSkinLoaded();
                            }
                        }catch(IOException e){
                            Timber.e(e, "Error trying to parse skin");
                            if(listener != null) {
                                listener.onSkinNotLoaded();
                            }
                        }catch(IllegalArgumentException e){
                            Timber.e(e, "Error trying to parse skin");
                            if(listener != null) {
                                listener.onSkinNotLoaded();
                            }
                        }catch (JsonSyntaxException e){
                            Timber.e(e, "Error in manifest JSON");
                            if(listener != null) {
                                listener.onSkinNotLoaded();
                            }
                        }

                    }
                });
        }catch(IllegalArgumentException e){
            Timber.e(e, "Error trying to load skin URL");
            if(listener != null) {
                listener.onSkinNotLoaded();
            }
            return;
        }

    }

    /**
     * Reads the downloaded skin directory. With no skinmanifest.json among its entries it throws
     * IllegalArgumentException, which setSkinWithUrl reports as onSkinNotLoaded.
     */
    private Skin parseSkin(File file, CommodityKey key) throws IOException, JsonSyntaxException {
        File manifest[] = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return MANIFEST_NAME.equals(filename);
            }
        });
        if (manifest.length == 0) {
            throw new IllegalArgumentException("File is not a skin archive");
        }
        File manifestFile = manifest[0];
        // Colors come from strings, resources from their "type" field, and commodity keys through
        // JsonParser's shared deserializer.
        gson = new GsonBuilder().registerTypeAdapter(SkinResource.class, new SkinResourceDeserializer()).
                registerTypeAdapter(Color.class, new ColorDeserializer()).
                registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonDeserializer).create();
        FileInputStream inputStream = new FileInputStream(manifestFile);
        InputStreamReader reader = new InputStreamReader(inputStream);
        // Gson fills Skin's fields by name, so the manifest's "assets" object becomes the
        // id-to-resource map.
        Skin fromJson = gson.fromJson(reader, Skin.class);
        // Directory and key are set after parsing, overwriting anything the manifest held;
        // drawables are later resolved against this directory.
        fromJson.setSkinDirectory(file);
        fromJson.setCommodityKey(key);
        return fromJson;
    }

    /**
     * Only DiceGameSummary rows are handled. The skin is player 1's when the current user id
     * equals player 1's, otherwise player 2's. Nothing changes when that skin is null or its
     * commodity is not found.
     */
    public void skinGameListEntry(final View container, GenericGameSummary v2GameSummary) {
        if(v2GameSummary instanceof DiceGameSummary) {
            DiceGameSummary summary = (DiceGameSummary) v2GameSummary;
            CommodityKey skinId = null;
            if (Preferences.getInstance().getUserId() == summary.getPlayer1Id()) {
                skinId = summary.getPlayer1Skin();
            } else {
                skinId = summary.getPlayer2Skin();
            }
            if (skinId == null) {
                return;
            }
            StoreCommodity commodity = new CommodityFetcher().withCommodityKeys(skinId).getSingle();
            if (commodity != null) {
                SkinCommodityMetaData metaData = commodity.getMetadataAs(SkinCommodityMetaData.class);
                // The background image loads asynchronously and becomes the container's background
                // when it arrives; a failed load leaves the current background.
                Picasso.with(container.getContext()).load(metaData.getBackgroundUrl()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        container.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }

    private void setPurchaseableSkins() {
        List<StoreCommodity> commodities = new CommodityFetcher().
                withCommodityCategoryKeys(CommodityCategoryKey.Themes).
                get();
        for(StoreCommodity commodity : commodities){
            purchaseableSkins.put(commodity.getCommodityKey(), commodity);
        }
    }

    /**
     * Since getCurrentSkin falls back to the default skin, a domain with no active skin yields
     * DEFAULT_KEY.
     */
    public CommodityKey getCurrentSkinId(String domain) {
        if (getCurrentSkin(domain) == null) {
            return null;
        }
        return getCurrentSkin(domain).getCommodityKey();
    }

    /**
     * listener must be non-null when no URL has been forced; otherwise the forced URL is
     * downloaded and applied to all known domains again.
     */
    public void refresh(SkinLoadListener listener) {
        if(currentSkinUrl == null){
            listener.onSkinNotLoaded();
            return;
        }
        forceSkin(currentSkinUrl, listener);
    }

    public static boolean areSkinsEnabled() {
        return Preferences.getInstance().areSkinsEnabled();
    }

    public List<String> getKnownDomains() {
        return knownDomains;
    }

    /**
     * Turns a JSON color string into a Color; parseColor throws IllegalArgumentException for
     * strings it does not recognise.
     */
    private class ColorDeserializer implements JsonDeserializer<Color> {

        @Override
        public Color deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new Color(android.graphics.Color.parseColor(json.getAsString()));
        }
    }

    /**
     * Two-step parse: the "type" member is read as a SkinResourceType, and the whole object is
     * then parsed as that type's class. An absent or unmatched type leaves skinResourceType null,
     * so getClazz throws NullPointerException.
     */
    private class SkinResourceDeserializer implements JsonDeserializer<SkinResource> {
        @Override
        public SkinResource deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject  = element.getAsJsonObject();
            JsonElement resourceType = jsonObject.get("type");
            SkinResourceType skinResourceType = gson.fromJson(resourceType, SkinResourceType.class);
            return gson.fromJson(element, skinResourceType.getClazz());
        }
    }
}
