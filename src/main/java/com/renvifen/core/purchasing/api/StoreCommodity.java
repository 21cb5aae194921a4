/*
 * Models one store offer, filled from JSON through Gson-annotated fields and passed around as both
 * a Parcelable and a Serializable. Most members simply expose the offer's data, while some derive
 * values here: subscription length and price display strings, discount percentages against a
 * reference offer, and bundle checks over the nested credits list. Layout, drawable, text and
 * button-state questions go to the application-wide parser, after it pre-processes this object.
 * The parcel constructor and writeToParcel must handle fields in the same order. The transient
 * JSON metadata is carried separately, both in the parcel and in Java serialization.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.android.internal.util.Predicate;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cydero.functional.FP;
import com.cydero.functional.Identifiable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.CommodityMetaData;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.config.Settings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StoreCommodity implements Comparable<StoreCommodity>, Parcelable, Serializable, Identifiable<CommodityKey>, Cloneable {

    /**
     * Items this offer grants, each itself a StoreCommodity; the bundle, gift and credit checks
     * walk this list, and null means no credits.
     */
    @Expose private List<StoreCommodity> credits;
    @Expose private CommodityCategoryKey categoryKey;
    @Expose private CommodityKey commodityKey;
    @Expose @Deprecated private int commodityId;
    @Expose private int commodityPriceId;
    /**
     * Stays -1 until set; getSubscriptionLengthDays treats exactly 0 as infinite.
     */
    @Expose private float subscriptionLengthDays = -1;
    @Expose private String name;
    @Expose private String subtitle;
    @Expose private int quantity;
    @Expose private int sortOrder;
    @Expose private String denominationCommodityName;
    @Expose private CommodityCategoryKey denominationCommodityCategoryKey;
    @Expose private CommodityKey denominationCommodityKey = CommodityKey.Dollar;
    /**
     * Starts at DENOMINATION_DOLLAR, matching the default denomination key above.
     */
    @Expose private int denominationCommodityId = DENOMINATION_DOLLAR;
    public static final int DENOMINATION_DOLLAR = 1;
    @Expose private float price;
    /// Use getIapSku(), which falls back to [sku] when this is not set.
    @Expose @SerializedName("IAPSku") private String iapSku;
    @Expose private int bannerType;
    @Expose private String bannerText;
    @Expose private boolean isOnSale;
    @Expose private Enums.CommodityItemType itemType;
    @Expose protected String sku;
    @Expose private boolean isConsumable;
    @Expose private String localizedPrice;
    @Expose private int priceCategory;
    @Expose private int priceCategoryId;

    @Expose private int rechargeAmount;
    @Expose private Duration rechargeTime;
    /**
     * Transient, so default Java serialization skips it; writeObject and readObject carry it as
     * text through jsonMetadata, and the parcel code writes it as a JSON string.
     */
    @Expose private transient JsonElement metadata;

    private int increase;
    private int discount;
    private long expirationTime;

    // This is an unexposed field so that we don't have to continually parse them every time they are accessed.
    private CommodityMetaData commodityMetaData;

    private final StoreCommodityParser storeCommodityParser;
    {
        // Runs for every constructor, the parcel one included, so the Application singleton must
        // exist before any instance is built.
        storeCommodityParser = Application.getInstance().getStoreCommodityParser();
    }

    // Serialized form of the transient metadata, used by readObject/writeObject
    private String jsonMetadata;

    public StoreCommodity(@NotNull String sku) {
        this.sku = this.iapSku = sku;
    }

    public StoreCommodity() {
    }

    /**
     * Rebuilds metadata from the JSON text that writeObject stored; when jsonMetadata is null,
     * metadata stays null.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();

        if (jsonMetadata != null) {
            metadata = new GsonBuilder().create().fromJson(jsonMetadata, JsonElement.class);
        }
    }

    /**
     * Copies metadata into jsonMetadata before the default write, because the transient field
     * itself is not written and defaultWriteObject captures jsonMetadata as it is at that moment.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        if (metadata != null) {
            jsonMetadata = new GsonBuilder().create().toJson(metadata);
        }
        aOutputStream.defaultWriteObject();
    }

    @Override
    public CommodityKey getIdentification() {
        return commodityKey;
    }

    /**
     * Shallow copy from Object.clone, so the copy shares the credits list, keys, metadata and
     * parser with this object. The class implements Cloneable, so the catch is not expected to
     * run; if it did, null would be returned.
     */
    @Override protected StoreCommodity clone() throws CloneNotSupportedException {
        StoreCommodity obj = null;
        try {
            obj = (StoreCommodity) super.clone();
        }
        catch(CloneNotSupportedException ex){
            // StoreCommodity is Cloneable, so no action is needed on exception
        }
        return obj;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other or every later field is misread. Credits are rebuilt recursively
     * through CREATOR. Fields not in the parcel, such as denominationCommodityId, priceCategory
     * and the cached metadata objects, keep their declared defaults.
     */
    public StoreCommodity(Parcel p) {
        credits = new ArrayList<StoreCommodity>();
        p.readTypedList(credits, CREATOR);
        categoryKey = p.readParcelable(CommodityCategoryKey.class.getClassLoader());
        commodityKey = p.readParcelable(CommodityKey.class.getClassLoader());

        commodityId = p.readInt();
        commodityPriceId = p.readInt();
        subscriptionLengthDays = p.readFloat();
        name = p.readString();
        subtitle = p.readString();
        quantity = p.readInt();
        sortOrder = p.readInt();

        denominationCommodityKey = p.readParcelable(CommodityKey.class.getClassLoader());
        price = p.readFloat();
        iapSku = p.readString();
        bannerType = p.readInt();
        bannerText = p.readString();
        isOnSale = p.readByte() != 0;
        itemType = p.readParcelable(Enums.CommodityItemType.class.getClassLoader());
        sku = p.readString();
        isConsumable = p.readByte() != 0;
        localizedPrice = p.readString();
        rechargeAmount = p.readInt();
        rechargeTime = p.readParcelable(Duration.class.getClassLoader());
        // Reads back the JSON text that writeToParcel wrote from metadata and parses it into a
        // JSON tree. A null string gives null metadata.
        metadata = new GsonBuilder().create().fromJson(p.readString(), JsonElement.class);
        increase = p.readInt();
        discount = p.readInt();
    }

    /**
     * Sorts ascending by sortOrder through subtraction; for example 3 against 5 gives -2, so the
     * first offer sorts earlier.
     */
    @Override public int compareTo(@NotNull StoreCommodity s2) {
        return this.getSortOrder() - s2.getSortOrder();
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public float getPrice() {
        return price;
    }

    public String getIapSku() {
        return iapSku != null ? iapSku : sku;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getBannerText() {
        return bannerText;
    }

    /**
     * Whether or not this commodity is on sale.
     */
    public boolean isOnSale() {
        return isOnSale;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Length in days. Fractions are allowed. Exactly 0 represents infinity.
     */
    public float getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    /**
     * Picks the largest unit that fits and formats it through plural resources. Traces: 45 days
     * gives 45/30 = 1 month; 14 days gives 2 weeks; 10 days gives 10/7 = 1 week, so it falls
     * through to 10 days; 1 day is not above 1 and becomes 24 hours; 0.5 gives 12 hours; exactly 0
     * gives the forever string.
     */
    public String getSubscriptionLength(){
        String toRet;
        if (subscriptionLengthDays >= 30) {
            // The cast applies before the division, so 59.9 becomes 59, and 59/30 gives 1 month.
            int months = (int)subscriptionLengthDays / 30;
            Resources resources = Application.getContext().getResources();
            toRet = resources.getQuantityString(R.plurals.month, months, months);
        } else if (subscriptionLengthDays > 1 ) {
            int weeks = (int)subscriptionLengthDays/7;
            if(weeks > 1) {
                Resources resources = Application.getContext().getResources();
                toRet = resources.getQuantityString(R.plurals.week, weeks, weeks);
            } else {
                Resources resources = Application.getContext().getResources();
                toRet = resources.getQuantityString(R.plurals.day, (int)subscriptionLengthDays, (int)subscriptionLengthDays);
            }
        } else if (subscriptionLengthDays == 0) {
            toRet = Application.getContext().getResources().getString(R.string.forever);
        } else { // at day or less
            int hours = (int)(24 * subscriptionLengthDays);
            Resources resources = Application.getContext().getResources();
            toRet = resources.getQuantityString(R.plurals.hour, hours, hours);
        }
        return toRet;
    }

   public void setName(String name) {
       this.name = name;
   }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public TitleSubtitle getTitle() {
        return new TitleSubtitle(getName(), getSubtitle());
    }

    public TitleSubtitle getQuantityText() {
        // Like the other parser-backed getters, this hands the parser whatever preProcessCommodity
        // returns for this object.
        return storeCommodityParser.getQuantityText(storeCommodityParser.preProcessCommodity(this));
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    // Sets the discount and increase percentages relative to another store commodity with the same commodity key.
    public void setDiscountReference(@NotNull StoreCommodity discountReference) {
        // Offers for a different commodity key are ignored, and discount and increase stay
        // unchanged.
        if (!discountReference.getCommodityKey().equals(this.getCommodityKey())) {
            return;
        }
        // Compares price per item. Example: a reference of 6 for 8 items costs 0.75 each, and this
        // offer of 4 for 4 costs 1.0 each. Then discount = 1 - 0.75/1.0 = 25% and increase =
        // (1/0.75)/(1/1.0) - 1 ≈ 0.3333, which gives 33%. The int casts truncate toward zero, and
        // a zero quantity makes the float division give infinity or NaN instead of throwing.
        float avgDollarsPerItem = discountReference.getPrice() / discountReference.getQuantity();
        float normalDollarsPerItem = getPrice() / getQuantity();
        float percentDiscount = (1 - avgDollarsPerItem / normalDollarsPerItem);
        float percentIncrease = (1 / avgDollarsPerItem / (1 / normalDollarsPerItem) - 1);
        discount = (int)(percentDiscount * 100);
        increase = (int)(percentIncrease * 100);
    }

    public int getIncrease() {
        return increase;
    }

    public String getIncreaseText() {
        // Puts the whole-number increase, such as 33 from the setDiscountReference example, into
        // the percent_more string resource.
        return Application.getContext().getString(R.string.percent_more, getIncrease());
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    public CommodityMetaData getCommodityMetaData() {
        // Parsed from metadata on the first call and reused afterward; setMetadata does not reset
        // this cached value.
        if(commodityMetaData == null) {
            commodityMetaData = getMetadataAs(CommodityMetaData.class);
        }
        return commodityMetaData;
    }

    public <T> T getMetadataAs(Class<T> classOfT) {
        // Converts the raw metadata tree into any class with the shared deserializing Gson
        // instance, and parses again on each call.
        return JsonParser.getDeserializingInstance().fromJson(getMetadata(), classOfT);
    }

    public void setMetadata(JsonElement metadata) {
        this.metadata = metadata;
    }

    public Enums.CommodityItemType getItemType() {
        return itemType;
    }

    public String getPriceText() {
        // The ab_iap_show_dollar_sign setting, true by default, decides whether a dollar sign
        // comes first. The float prints through Float.toString, so 4.99f gives "$4.99" and 5f
        // gives "$5.0".
        boolean toDoWithPriceAppearance = Settings.getBoolean("ab_iap_show_dollar_sign", true);
        return String.format("%s%s", (toDoWithPriceAppearance ? "$" : ""), getPrice());
    }

    public List<StoreCommodity> getCredits() {
        return credits;
    }

    public void setCredits(List<StoreCommodity> credits) {
        this.credits = credits;
    }

    /**
     * @return true if there are two or more credits.
     */
    public boolean isBundle() {
        return getCredits() != null && getCredits().size() > 1;
    }

    /**
     * @return true if this is a bundle with two or more {{getUniqueCredits}}
     */
    public boolean isMixedBundle() {
        return isBundle() && getUniqueCredits().size() > 1;
    }

    public List<StoreCommodity> getUniqueCredits() {
        // Keeps the first credit seen for each commodity key, in list order; for keys A, B, A it
        // returns the first A and the B. It iterates credits without a null check, and
        // isMixedBundle calls it only after isBundle has confirmed a non-null list.
        List<StoreCommodity> uniqueCredits = new ArrayList<StoreCommodity>();
        outer:
        for (StoreCommodity credit : getCredits()) {
            for (StoreCommodity uniqueCredit : uniqueCredits) {
                if (uniqueCredit.getCommodityKey().equals(credit.getCommodityKey()))
                    continue outer;
            }
            uniqueCredits.add(credit);
        }
        return uniqueCredits;
    }

    public boolean creditsCommodity(@NotNull final CommodityKey commodityKey) {
        // Matches when this offer itself is that commodity or any of its credits is. equals is
        // called on the argument, so null keys on this object or its credits simply fail to match.
        if (commodityKey.equals(this.commodityKey)) {
            return true;
        }
        if (credits == null) {
            return false;
        }
        return !FP.filter(new Predicate<StoreCommodity>() {
            @Override
            public boolean apply(StoreCommodity credit) {
                return commodityKey.equals(credit.commodityKey);
            }
        }, credits).isEmpty();
    }

    public boolean creditsCommodity(@NotNull final CommodityCategoryKey categoryKey) {
        // Same check as the key overload, but against the category keys of this offer and its
        // credits.
        if (categoryKey.equals(this.categoryKey)) {
            return true;
        }
        if (credits == null) {
            return false;
        }
        return !FP.filter(new Predicate<StoreCommodity>() {
            @Override
            public boolean apply(StoreCommodity credit) {
                return categoryKey.equals(credit.categoryKey);
            }
        }, credits).isEmpty();
    }

    @Nullable
    public StoreCommodity getUpsellCommodity() {
        // Fetches every offer for this commodity key. Only when exactly two come back is the
        // remaining one treated as the upsell candidate, and it is returned only if one of its
        // credits is a GIFT item; otherwise the result is null.
        CommodityFetcher commodityFetcher = new CommodityFetcher();
        commodityFetcher.withCommodityKeys(getCommodityKey());

        List<StoreCommodity> withUpsell = commodityFetcher.get();
        // Deliberately expecting two commodities here
        if (withUpsell.size() == 2) {
            // Remove this element from the list
            withUpsell.remove(this);

            // It's the one remaining item in the list
            StoreCommodity commodityWithUpsell = withUpsell.get(0);
            // Returns at the first GIFT credit; the candidate's credits list has to be non-null
            // here.
            for (StoreCommodity credit : commodityWithUpsell.getCredits())
                if (credit.getItemType() == Enums.CommodityItemType.GIFT) {
                    return commodityWithUpsell;
                }
        }
        return null;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public interface CommodityImageListener {
        public void onDrawableLoaded(Drawable d);
    }

    public void getDrawable(CommodityImageListener listener) {
        storeCommodityParser.getDrawable(storeCommodityParser.preProcessCommodity(this), listener);
    }

    public interface CommodityRunnableListener {
        public void onRunnableCompleted();
    }

    public int getGridLayout() {
        return storeCommodityParser.getGridLayout(storeCommodityParser.preProcessCommodity(this));
    }

    public int getRowLayout() {
        return storeCommodityParser.getRowLayout(storeCommodityParser.preProcessCommodity(this));
    }

    public int getRowVariant() {
        return storeCommodityParser.getRowVariant(storeCommodityParser.preProcessCommodity(this));
    }

    public CommodityKey getDenominationCommodityKey() {
        return denominationCommodityKey;
    }

    public int getDenominationCommodityId() {
        return denominationCommodityId;
    }

    public int getPriceCategoryId() {
        return priceCategoryId;
    }

    public int getCommodityPriceId() {
        return commodityPriceId;
    }

    public boolean isPurchasable() {
        // The checks run in order and stop at the first true one. The inventory lookup therefore
        // happens only for offers that are not power-ups, not consumable and not gift-only, and
        // such an offer is purchasable only while the owned quantity is zero or less.
        return CommodityCategoryKey.PowerUps.equals(categoryKey)
                || isConsumable
                || isGiftOnly()
                || InventoryManager.getInstance().getQuantity(getCommodityKey()) <= 0;
    }

    public boolean isGiftOnly() {
        // Null credits count as not gift-only, but an empty list counts as gift-only because the
        // loop finds nothing to reject.
        if (getCredits() == null) {
            return false;
        }
        for (StoreCommodity c : getCredits()) {
            if (!c.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public String getPurchaseButtonText() {
        return storeCommodityParser.getPurchaseButtonText(storeCommodityParser.preProcessCommodity(this));
    }

    @Nullable
    public Runnable getUnpurchaseableAction(BaseFragment fragment, CommodityRunnableListener listener) {
        return storeCommodityParser.getUnpurchaseableAction(storeCommodityParser.preProcessCommodity(this), fragment, listener);
    }

    @Nullable
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState() {
        return storeCommodityParser.getPurchaseButtonState(storeCommodityParser.preProcessCommodity(this));
    }

    @Nullable
    public View.OnClickListener getPreviewButtonAction(Activity activity) {
        return storeCommodityParser.getPreviewButtonAction(storeCommodityParser.preProcessCommodity(this), activity);
    }

    public void setCategoryKey(CommodityCategoryKey categoryKey) {
        this.categoryKey = categoryKey;
    }

    @Deprecated public int getCommodityId() {
        return commodityId;
    }

    @Deprecated public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(credits);
        dest.writeParcelable(categoryKey, flags);
        dest.writeParcelable(commodityKey, flags);
        dest.writeInt(commodityId);
        dest.writeInt(commodityPriceId);
        dest.writeFloat(subscriptionLengthDays);
        dest.writeString(name);
        dest.writeString(subtitle);
        dest.writeInt(quantity);
        dest.writeInt(sortOrder);
        dest.writeParcelable(denominationCommodityKey, flags);
        dest.writeFloat(price);
        dest.writeString(iapSku);
        dest.writeInt(bannerType);
        dest.writeString(bannerText);
        dest.writeByte((byte) (isOnSale ? 1 : 0));
        dest.writeParcelable(itemType, flags);
        dest.writeString(sku);
        dest.writeByte((byte) (isConsumable ? 1 : 0));
        dest.writeString(localizedPrice);
        dest.writeInt(rechargeAmount);
        dest.writeParcelable(rechargeTime, flags);
        // Metadata travels as JSON text, and null metadata as a null string.
        dest.writeString(metadata == null ? null : new GsonBuilder().create().toJson(metadata));
        dest.writeInt(increase);
        dest.writeInt(discount);
    }


    /**
     * Also used by the parcel constructor to rebuild the credits list recursively.
     */
    public static Creator<StoreCommodity> CREATOR = new Creator<StoreCommodity>() {
        @Nullable @Override public StoreCommodity createFromParcel(Parcel source) {
            return new StoreCommodity(source);
        }

        @Override public StoreCommodity[] newArray(int i) {
            return new StoreCommodity[i];
        }
    };

    public CommodityCategoryKey getDenominationCommodityCategoryKey() {
        return denominationCommodityCategoryKey;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public long getExpirationTime() {
        // Recomputed on each call from the cached metadata and stored in the field; with no
        // metadata or no expiration date it is 0.
        if (getCommodityMetaData() != null && getCommodityMetaData().getExpirationDate() != null) {
            expirationTime = getCommodityMetaData().getExpirationDate().getTime();
        } else {
            expirationTime = 0;
        }
        return expirationTime;
    }
}
