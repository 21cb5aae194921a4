/*
 * Builds a filtered view of the store's commodities. Each with* call appends one predicate to a
 * shared list. Both the immediate get() path and the fetch() callback path run the commodities
 * through getConjunctionPredicate() and then through the single post-process endomorphism. Most
 * filters come from addProjectionInCollectionPredicate, which maps a commodity to one field and
 * tests that field against the given values. The builder methods return this so they chain, and
 * disjoin merges several configured fetchers into a new one.
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CommodityFetcher {
    private static final String TAG = CommodityFetcher.class.getCanonicalName();

    /**
     * Receives results from the fetch() path. It is read when the callback arrives, so it must be
     * set through withListener before then; if it is still null, the results are dropped.
     */
    private StoreListener listener;
    /**
     * Applied after filtering. withPostProcess replaces it, so only the last post-process set is
     * used; the default is FP.IDENTITY_FUNCTION.
     */
    private Endomorphism<List<StoreCommodity>> endomorphism = FP.IDENTITY_FUNCTION;
    /**
     * Every filter added here is kept: calling a with* method again adds another predicate instead
     * of replacing the earlier one.
     */
    private List<Predicate<StoreCommodity>> predicates = new ArrayList<Predicate<StoreCommodity>>();

    public CommodityFetcher() {
    }

    /**
     * Seeds the list with one predicate; disjoin uses this to wrap its combined predicate.
     */
    public CommodityFetcher(Predicate<StoreCommodity> predicate) {
        predicates.add(predicate);
    }

    public CommodityFetcher withListener(StoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Hands fetcherListener to StoreHelper.getItems, so results reach listener only after
     * fetcherListener's filtering and post-processing.
     */
    public void fetch() {
        StoreHelper.getItems(fetcherListener);
    }

    /**
     * Reads the commodities StoreHelper currently returns, filters them, then applies the
     * post-process endomorphism to the filtered list.
     */
    public List<StoreCommodity> get() {
        return endomorphism.evaluate(applyPredicates(StoreHelper.getCommodities()));
    }

    public CommodityFetcher withCommodityKeys(CommodityKey... commodityKeys) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityKey>() {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity element) {
                return element.getCommodityKey();
            }
        }, commodityKeys);
        return this;
    }

    /**
     * Tests the commodity's denomination key, the same field that
     * withPurchasableWith(CommodityKey...) tests.
     */
    public CommodityFetcher withDenominations(CommodityKey... commodityKeys) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityKey>() {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity element) {
                return element.getDenominationCommodityKey();
            }
        }, commodityKeys);
        return this;
    }

    public CommodityFetcher withSkus(String... skus) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<String>() {
            @Override
            public String imageForStoreCommodity(StoreCommodity element) {
                return element.getSku();
            }
        }, skus);
        return this;
    }

    public CommodityFetcher withPriceCategories(Integer... priceCategories) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<Integer>() {
            @Override
            public Integer imageForStoreCommodity(StoreCommodity element) {
                return element.getPriceCategory();
            }
        }, priceCategories);
        return this;
    }

    public CommodityFetcher withPostProcess(Endomorphism<List<StoreCommodity>> endomorphism) {
        this.endomorphism = endomorphism;
        return this;
    }

    public CommodityFetcher withDisplayable() {
        Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>() {
            // The parser is looked up once, when withDisplayable is called, so the Application
            // instance must already provide it at that point.
            StoreCommodityParser parser = Application.getInstance().getStoreCommodityParser();
            public boolean apply(StoreCommodity element) {
                return parser.isDisplayable(element);
            }
        };
        predicates.add(predicate);
        return this;
    }

    public CommodityFetcher withBundle(final boolean showBundles) {
        final Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>() {
            public boolean apply(StoreCommodity element) {
                // Keeps only bundles when showBundles is true and only non-bundles when it is
                // false.
                return element.isBundle() == showBundles;
            }
        };
        predicates.add(predicate);
        return this;
    }

    public CommodityFetcher withCommodityCategoryKeys(final CommodityCategoryKey... commodityCategoryKeys) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityCategoryKey>() {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity element) {
                return element.getCategoryKey();
            }
        }, commodityCategoryKeys);
        return this;
    }

    public CommodityFetcher withPurchasableWith(CommodityKey... commodityKeys) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityKey>() {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity element) {
                return element.getDenominationCommodityKey();
            }
        }, commodityKeys);
        return this;
    }

    /**
     * Unlike the CommodityKey overload, this one matches on the denomination's category key.
     */
    public CommodityFetcher withPurchasableWith(CommodityCategoryKey... commodityCategoryKeys) {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityCategoryKey>() {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity element) {
                return element.getDenominationCommodityCategoryKey();
            }
        }, commodityCategoryKeys);
        return this;
    }

    private List<StoreCommodity> applyPredicates(List<StoreCommodity> storeCommodities) {
        return FP.filter(getConjunctionPredicate(), storeCommodities);
    }

    public Predicate<StoreCommodity> getConjunctionPredicate() {
        return FP.conjunctionPredicate(predicates);
    }

    /**
     * Filters and post-processes the full list from StoreHelper the same way get() does, then
     * forwards it.
     */
    private StoreListener fetcherListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> allCommodities) {
            List<StoreCommodity> commodities = endomorphism.evaluate(applyPredicates(allCommodities));
            if (listener != null) {
                listener.onCommoditiesLoaded(commodities);
            }
        }
    };

    @Nullable
    public StoreCommodity getSingle() {
        // Returns the first element of get(), so the post-process order decides which commodity is
        // returned; returns null when nothing passes the filters.
        List<StoreCommodity> storeCommodities = get();
        if (!storeCommodities.isEmpty()) {
            return storeCommodities.get(0);
        }
        return null;
    }

    /**
     * Maps a commodity to the single field that a filter compares against.
     */
    private static interface StoreCommodityProjection<T> {
        public T imageForStoreCommodity(StoreCommodity element);
    }

    /**
     * Wraps values in a list with Arrays.asList, then adds a predicate that projects each
     * commodity and tests the projected value with FP.isInCollectionPredicate over that list. The
     * list is backed by the values array, so later writes to that array change what the filter
     * matches.
     */
    private <T> void addProjectionInCollectionPredicate(final StoreCommodityProjection<T> storeCommodityProjection, T... values) {
        final Predicate<T> tPredicate = FP.isInCollectionPredicate(Arrays.asList(values));
        final Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>() {
            public boolean apply(StoreCommodity storeCommodity) {
                final T image = storeCommodityProjection.imageForStoreCommodity(storeCommodity);
                return tPredicate.apply(image);
            }
        };
        predicates.add(predicate);
    }

    /**
     * Builds a fresh fetcher whose one predicate is FP.disjunctionPredicate over each input's
     * getConjunctionPredicate(). The inputs' listeners and post-process steps are not carried
     * over.
     */
    public static CommodityFetcher disjoin(CommodityFetcher... fetchers) {
        return new CommodityFetcher(FP.disjunctionPredicate(FP.map(new Function<CommodityFetcher, Predicate<StoreCommodity>>() {
            @Override
            public Predicate<StoreCommodity> evaluate(CommodityFetcher fetcher) {
                return fetcher.getConjunctionPredicate();
            }
        }, Arrays.asList(fetchers))));
    }
}
