/*
 * Builds a ContentDownloader for a URL, bound to the application context and this module's
 * downloading and canceled message strings.
 */
package com.renvifen.core.util;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.R;

public class ContentDownloaderFactory {

    public static ContentDownloader contentDownloader(String contentUrl){
        return new ContentDownloader(Application.getContext(), contentUrl, R.string.content_dl_downloading, R.string.download_canceled);
    }
}
