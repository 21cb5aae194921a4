/*
 * Base type for promo steps, plus the numeric display-type table that picks a concrete step class.
 * build maps a step DTO's displayType to a class through DisplayType, creates an instance
 * reflectively, copies the shared DTO fields, and then calls the subclass's init hook. Each step
 * reports completion through a replaceable handler that by default forwards to
 * PromoController.stepComplete. Steps with a content URL download it once into a cache file named
 * from the URL's MD5 hash, open it later as a zip, and can delete it again.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public abstract class PromoStep {
    private static final String TAG = PromoStep.class.getCanonicalName();
    
    /**
     * Each constant ties the numeric value found in a step DTO to the class that build
     * instantiates and to the string returned by getIosName.
     */
    public enum DisplayType {
        MODAL (0, PromoStepModal.class, "WBPromoStepTypeModal"),
        ALERT (1, PromoStepAlert.class, "WBPromoStepTypeAlert"),
        NEWS_BANNER (2, PromoStepNewsBanner.class, "WBPromoStepTypeNewsBanner"),
        APP_MODAL (3, PromoStepNativeModal.class, "WBPromoStepTypeNativeModal"),
        WEB_VIEW (4, PromoStepWeb.class, "WBPromoStepTypeWeb");
        
        private int value;
        private Class<? extends PromoStep> clazz;
        private String iosName;
        
        public Class<? extends PromoStep> getClazz() throws ExceptionPromo {
            // Throws rather than returning null if a constant is declared without a class.
            if (clazz == null) { throw new ExceptionPromo("Can't instantiate a DisplayType of " + this.name()); }
            return clazz;
        }

        DisplayType(int value, Class<? extends PromoStep> clazz, String iosName) {
            this.value = value;
            this.clazz = clazz;
            this.iosName = iosName;
        }
        
        /**
         * A linear scan over the constants; an unknown value such as 7 throws "Invalid DisplayType
         * value 7" instead of returning null.
         */
        public static DisplayType fromValue(int value) throws ExceptionPromo {
            for (DisplayType dt : DisplayType.values()) {
                if (dt.value == value) {
                    return dt;
                }
            }
            throw new ExceptionPromo(String.format("Invalid DisplayType value %d", value));
        }

        public String getIosName() {
            return iosName;
        }
    }

    protected String contentImageUrl;
    protected String contentUrl;
    protected int displayType;
    protected Map<String,String> modalText;
    protected String name;
    protected String soundFileName;
    protected PromoStepCompleteHandler stepCompleteHandler;
    
    public PromoStep() {
        // The default handler forwards both completion forms to PromoController;
        // setStepCompleteHandler can replace it.
        stepCompleteHandler = new PromoStepCompleteHandler() {
            @Override
            public void stepComplete(Activity activity) {
                PromoController.stepComplete(activity);
            }
            
            @Override
            public void stepComplete(Activity activity, String response) {
                PromoController.stepComplete(activity, response);
            }
        };
    }
    
    // Factory method
    public static PromoStep build(PromoMessage promoMessage, V3PromoStepDto stepDto) throws ExceptionPromo,
                IllegalAccessException, InstantiationException {
        // newInstance needs an accessible no-argument constructor in the chosen class, and
        // failures surface as IllegalAccessException or InstantiationException. The subclass
        // constructor therefore runs before any of the fields below are set.
        PromoStep promoStep = DisplayType.fromValue(stepDto.displayType).getClazz().newInstance();
        promoStep.contentImageUrl = stepDto.contentImageUrl;
        promoStep.contentUrl = stepDto.contentUrl;
        promoStep.displayType = stepDto.displayType;
        promoStep.modalText = stepDto.modalText;
        promoStep.name = stepDto.name;
        promoStep.soundFileName = stepDto.soundFileName;
        // init runs last so subclasses can read the copied fields and pull their own type-specific
        // parts of the DTO.
        promoStep.init(promoMessage, stepDto);
        return promoStep;
    }
    
    protected void init(PromoMessage promoMessage, V3PromoStepDto stepDto) throws ExceptionPromo { }
    
    public void load() throws ExceptionPromo { }
    
    /**
     * Display the promo step.
     *
     * @param promoMessage
     * @param activity
     * @throws ExceptionPromo
     */
    public abstract void run(PromoMessage promoMessage, Activity activity) throws ExceptionPromo;
    
    public abstract void verify() throws ExceptionPromo;

    public void clear() throws ExceptionPromo { }
    
    protected void verifyContentUrl() throws ExceptionPromo { }
    
    protected void loadContentUrl() throws ExceptionPromo {
        // A null URL is rejected here because the cache file name is hashed from it.
        if (contentUrl == null) { throw new ExceptionPromo("ContentUrl cannot be null"); }
        InputStream inStream = null;
        OutputStream os = null;
        File cacheFile = getContentUrlFile();
        // The download is skipped when the cache file already exists and is readable, so each URL
        // is fetched once until clearContentUrl deletes the file.
        if (cacheFile == null || (!cacheFile.exists() || !cacheFile.canRead())) {
            try {
                if (contentUrl.startsWith("test://")) {
                    String asset = String.format("%s/%s", "testassets/promo", contentUrl.substring("test://".length()));
                    inStream = Application.getContext().getAssets().open(asset);
                }
                else {
                    URL u = new URL(contentUrl);
                    URLConnection c = u.openConnection();
                    c.connect();
                    inStream = new BufferedInputStream(u.openStream());
                }
                os = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int bytesRead;
                int totalBytes = 0;
                while ((bytesRead = inStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                }
                PromoController.log(String.format("%s: %d bytes", contentUrl, totalBytes));
                os.flush();
                os.close();
                inStream.close();
            }
            catch (MalformedURLException e) {
                throw new ExceptionPromo("malformed URL: " + contentUrl);
            }
            catch (IOException ie) {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(inStream);
                // The partly written file is deleted once the output stream was opened, since the
                // existence check above would otherwise treat a truncated download as cached.
                if (os != null) { cacheFile.delete(); }
                Timber.e("IOException caching %s : %s", contentUrl, ie.getLocalizedMessage(), ie);
                throw new ExceptionPromo(contentUrl + " : " + ie.getLocalizedMessage());
            }
        }
        else {
            PromoController.log(String.format("%s: exists", contentUrl));
        }
    }

    protected void clearContentUrl() throws ExceptionPromo {
        if (contentUrl != null) {
            File cacheFile = getContentUrlFile();
            if (cacheFile != null) {
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
    }
    
    
    @Nullable
    private File getContentUrlFile() {
        File cacheDir = Application.getContext().getCacheDir();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(contentUrl.getBytes());
            byte messageDigest[] = md.digest();

            StringBuilder contentUrlHash = new StringBuilder();
            for (byte b : messageDigest) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving
                // zero-padded bytes: 0x0a becomes 266, "10a", "0a"; -1 becomes 511, "1ff", "ff".
                contentUrlHash.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }

            // cache file name is derived from the MD5 hash of the content URL
            String fileName = "wb_promo_"+contentUrlHash.toString()+".zip";
            return new File(cacheDir, fileName);
        }
        catch (NoSuchAlgorithmException e) {
            // Returns null only if the runtime has no MD5 implementation.
            Timber.e(e, "impossible?");
            return null;
        }
    }

    protected ZipFile getContentUrlZipFile() throws ExceptionPromo {
        try {
            // Opens the file written by loadContentUrl, so that method must have run first; any
            // I/O failure, including a missing file, is rethrown as ExceptionPromo carrying only
            // the message.
            return new ZipFile(getContentUrlFile());
        }
        catch (IOException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        }
    }
    
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Map<String, String> getModalText() { return modalText; }
    public void setModalText(Map<String, String> modalText) { this.modalText = modalText; }
    
    public void setStepCompleteHandler(PromoStepCompleteHandler stepCompleteHandler) {
        this.stepCompleteHandler = stepCompleteHandler;
    }
}
