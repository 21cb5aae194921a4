package com.renvifen.core.util;

import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.config.Settings;

import timber.log.Timber;

public class UrlShortener {
    private static String TAG = UrlShortener.class.getCanonicalName();

    public interface UrlShortenListener {
        /**
         * <p>May be called from a *background* thread. If you want to do something on the UI thread,
         * then you'll need to handle that yourself.</p>
         *
         * @param url the shortened url
         */
        public void onSuccess(String url);

        /**
         * <p>Called from a *background* thread. If you want to do something on the UI thread,
         * then you'll need to handle that yourself.</p>
         */
        public void onFailure();
    }

    /**
     * Results are cached in storage keyed by the long url. A cache hit calls onSuccess right away
     * on the caller's thread, with no background thread.
     */
    public static void shortenUrl(final String url, final UrlShortenListener listener) {
        String cachedUrl = Application.getStorage().get(url, String.class);
        // Already shortened, just hit the callback:
        if (cachedUrl != null) {
            listener.onSuccess(cachedUrl);
        } else { // kick off an async processor:
            // A cache miss starts a new thread for every call, so concurrent requests for the same
            // url each reach Bitly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Url jUrl = Bitly.as(
                                Settings.getMutableString(R.string.bitly_user),
                                Settings.getMutableString(R.string.bitly_api_key))
                                .call(Bitly.shorten(url));
                        final String shortUrl = jUrl.getShortUrl();

                        // The result is stored before the callback, so it stays cached even if the
                        // listener throws.
                        Application.getStorage().put(url, shortUrl);

                        listener.onSuccess(shortUrl);
                    } catch (Exception e) {
                        Timber.e(e, "Error while shortening url: %s", url);
                        listener.onFailure();
                    }
                }
            }).start();
        }
    }
}
