/*
 * Fetches content from a URL or an app asset path and keeps the raw file under remoteContent,
 * named by the URL's last path segment. That file is then unzipped into, or moved to, a folder
 * under unzipped whose name is a hash of the URL. acquire must run on a thread with a Looper: it
 * makes a Handler there, optionally shows a progress dialog, and starts a worker thread. The
 * worker reuses an existing destination or raw file before downloading anew. Every
 * ContentDownloadListener callback is posted back through that Handler, while fields such as
 * destination, downloadedFile and listener are set by acquire and read by the worker.
 */
package com.cydero.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cydero.functional.Endomorphism;
import com.cydero.utils.io.CopyUtils;
import com.cydero.utils.io.FileUtils;
import com.cydero.utils.io.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ContentDownloader
{
    public  static final String DESTINATION_FOLDER_NAME = "unzipped";
    /**
     * Filled on the first call with the Context given then, and reused for every later call.
     */
    private static       String destinationFolderAbsolutePath;

    /**
     * Chooses how the URL is turned into the destination folder name, so switching it points the
     * same URL at a different folder.
     */
    private HashingFunction hashingFunction = HashingFunction.MD5;

    private String        contentUrl;
    private File          downloadedFile;
    private File          destination;
    private Context       context;
    private Handler       handler;
    private Activity      activity;
    private CopyUtils.ProgressListener progressListener;
    private ContentDownloadListener listener;
    private boolean prompt;
    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * True only while progressListener is the one acquire built for its dialog;
     * withProgressListener clears it so that a listener given by the caller is kept.
     */
    private boolean dialogProgress;
    private final int titleResId;
    private final int downloadCanceledResId;

    public ContentDownloader(Context context, String contentUrl, int titleResId, int downloadCanceledResId)
    {
        this.contentUrl = contentUrl;
        this.context = context;
        this.titleResId = titleResId;
        this.downloadCanceledResId = downloadCanceledResId;
    }

    /**
     * The dialog is shown only if activity is not null, and it can be cancelled only if listener
     * is not null.
     */
    public ContentDownloader withProgressDialog(Activity activity, DialogInterface.OnCancelListener listener)
    {
        this.activity = activity;
        this.onCancelListener = listener;
        prompt = true;
        return this;
    }

    public ContentDownloader withProgressListener(CopyUtils.ProgressListener progressListener)
    {
        this.progressListener = progressListener;
        dialogProgress = false;
        return this;
    }

    public ContentDownloader withHashingFunction(HashingFunction hashingFunction)
    {
        setHashingFunction(hashingFunction);
        return this;
    }

    private void setHashingFunction(HashingFunction hashingFunction) {
        this.hashingFunction = hashingFunction;
    }

    public static File getDestinationFolder(Context context)
    {
        File file = new File(context.getFilesDir(), DESTINATION_FOLDER_NAME);
        if( !file.exists() )
        {
            file.mkdir();
        }

        return file;
    }

    /**
     * The same URL and hashing function always give the same path, which is what lets the worker
     * treat an existing destination as already received.
     */
    private File getDestination(String contentUrl)
    {
        String base = this.hashingFunction.hash(contentUrl);
        File folder = getDestinationFolder(context);
        return new File(folder, base);
    }

    private File getDownloadedFile(@NotNull String contentUrl)
    {
        // For a URL ending in /files/pack.zip this gives pack.zip, so two URLs with the same last
        // segment share one raw file.
        String filename = Uri.parse(contentUrl).getLastPathSegment();
        if(filename == null)
            throw new IllegalArgumentException("Invalid Url");

        File folder = new File(context.getFilesDir(), "remoteContent");
        if( !folder.exists() )
        {
            folder.mkdir();
        }

        return new File(folder, filename);
    }

    public static String getDestinationFolderAbsolutePath(Context context) {
        if( destinationFolderAbsolutePath == null )
        {
            destinationFolderAbsolutePath = getDestinationFolder(context).getAbsolutePath();
        }

        return destinationFolderAbsolutePath;
    }

    /**
     * Only the processed destination is deleted so the worker does not treat it as received; a raw
     * file still in remoteContent is reprocessed rather than fetched again.
     */
    public void redownload(ContentDownloadListener listener)
    {
        destination = getDestination(contentUrl);
        if( destination.exists() )
        {
            try
            {
                FileUtils.delete(destination);
            }
            catch( IOException e )
            {
                Timber.e(e, "Caught exception clearing downloaded file");
            }
        }

        acquire(listener);
    }

    public void acquire(ContentDownloadListener listener)
    {
        Timber.v("Downloading %s", contentUrl);
        downloadedFile = getDownloadedFile(contentUrl);
        destination = getDestination(contentUrl);

        // Checked first because the Handler below binds to the calling thread's Looper, and
        // callbacks could not be delivered without one.
        if( Looper.myLooper() == null )
        {
            throw new IllegalStateException();
        }

        handler = new Handler();
        this.listener = listener;
        DownloadProgressDialog dialog = null;
        if( prompt && activity != null )
        {
            dialog = new DownloadProgressDialog(activity, activity.getString(titleResId));
            dialog.setOnCancelListener(onCancelListener);
            // The cancel listener set here is replaced by the DownloadThread constructor with a
            // wrapper that calls it last.
            dialog.setCancelable(onCancelListener != null);

            // The dialog becomes the progress listener only if none was given. A later acquire
            // replaces it with its own dialog.
            if( progressListener == null || dialogProgress )
            {
                dialogProgress = true;
                final DownloadProgressDialog finalDialog = dialog;

                progressListener = new CopyUtils.ProgressListener()
                {
                    @Override
                    public void onUpdate(int current, int max)
                    {
                        finalDialog.update(current, max);
                    }
                };
            }

            dialog.show();
        }
        // A null dialog is passed on when no dialog was requested, and the thread then skips every
        // dialog step.
        DownloadThread thread = new DownloadThread(dialog, onCancelListener, downloadCanceledResId);
        thread.start();
    }

    public void remove()
    {
        // Only the processed destination is removed; a raw file under remoteContent stays.
        destination = getDestination(contentUrl);
        if( destination != null && destination.exists() )
        {
            try
            {
                FileUtils.delete(destination);
            }
            catch( IOException e )
            {
                Timber.e(e, "Could not delete %s", destination);
            }
        }
    }

    private void downloadFile(String url, File destination) throws IOException
    {
        InputStream inputStream;

        if(isLocal(url))
        {
            inputStream = context.getAssets().open(url);
            // Asset copies pass no progress listener, so the dialog gets no updates for local
            // content and onDownloading is not sent.
            CopyUtils.copy(inputStream, openDestination(destination, inputStream), handler);
        }
        else
        {
            if (listener != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onDownloading();
                    }
                });
            }

            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            // Gives -1 when the server sends no length; that value goes to the listener as max
            // unchanged.
            int length = connection.getContentLength();
            inputStream = connection.getInputStream();

            // progressListener is read when the copy starts, so a dialog listener installed by
            // acquire is used on this call.
            CopyUtils.copy(inputStream, openDestination(destination, inputStream), progressListener, handler, length);
        }
    }

    /**
     * Creates and opens the destination. If that fails, the already opened input is closed.
     */
    private static FileOutputStream openDestination(File destination, InputStream input) throws IOException
    {
        try
        {
            destination.createNewFile();
            return new FileOutputStream(destination);
        }
        catch( IOException e )
        {
            input.close();
            throw e;
        }
    }

    private boolean isLocal(String url)
    {
        // Any string without either scheme counts as an asset path, for example content/pack.zip.
        return !(url.contains("http://") || url.contains("https://"));
    }

    /**
     * Creates the destination, then extracts every entry in it. An entry that resolves outside the
     * destination throws IOException and stops extraction; onFailure then removes the entries
     * already written.
     */
    private File unzipFile(ZipFile zipfile, File destination) throws IOException
    {
        destination.mkdirs();
        String destinationPath = destination.getCanonicalPath();

        for( Enumeration e = zipfile.entries(); e.hasMoreElements(); )
        {
            ZipEntry entry = (ZipEntry) e.nextElement();
            // Entry names may contain .. segments, so the path is resolved before it is used.
            File file = new File(destination, entry.getName());

            // Reject entries that would be written outside the destination folder
            String filePath = file.getCanonicalPath();
            // The separator suffix keeps a sibling folder from passing the check: with a
            // destination of /x/unzipped/abc, the path /x/unzipped/abcd/f starts with the
            // destination string but not with /x/unzipped/abc/.
            if( !filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator) )
            {
                throw new IOException("Zip entry outside of destination: " + entry.getName());
            }

            if( entry.isDirectory() )
            {
                // Directory entries create only one level here, but file entries make their own
                // parent folders, so entry order does not matter.
                file.mkdir();
            }
            else
            {
                extractFile(zipfile, entry, file);
            }
        }

        return destination;
    }

    private void extractFile(ZipFile zipfile, ZipEntry entry, File destinationFile) throws IOException
    {
        // Parent folders are made first because a file entry can come before its directory entry.
        destinationFile.getParentFile().mkdirs();
        destinationFile.createNewFile();
        InputStream input = zipfile.getInputStream(entry);
        CopyUtils.copy(input, new FileOutputStream(destinationFile), handler);
    }

    private void onFailure()
    {
        Timber.e("Download Failed");

        // Both the raw file and the destination are removed so that the next acquire starts from a
        // fresh download; deleteQuietly also removes a folder tree and does not throw.
        downloadedFile.delete();
        org.apache.commons.io.FileUtils.deleteQuietly(destination);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener field is read when the Runnable runs on the handler's thread, not
                // when it was posted.
                if( listener != null )
                    listener.onFailure();
            }
        });
    }

    /**
     * Runs on the worker thread, and any IOException from unzipping or moving is turned into
     * onFailure cleanup.
     */
    private void onDownloaded(File file)
    {
        try
        {
            if( isZipFile(file) )
            {
                unzip(file, destination);
            }
            else
            {
                destination.createNewFile();
                // For non-zip content the destination is a single file holding the raw bytes, not
                // a folder.
                CopyUtils.move(file, destination);
            }
            onReceived(destination);
        }
        catch( IOException e )
        {
            Timber.e("IO Exception handling downloaded file");
            onFailure();
        }
    }

    private boolean isZipFile(File file)
    {
        String absolutePath = file.getAbsolutePath();
        // A substring test on the whole absolute path, not an extension check: a name such as
        // pack.zipped also matches.
        return absolutePath.contains(".zip");
    }

    private void unzip(File file, File destination) throws IOException
    {
        ZipFile zipFile = new ZipFile(file);
        try
        {
            unzipFile(zipFile, destination);
        }
        finally
        {
            // The ZipFile is closed even when extraction throws, and the raw archive is deleted
            // only after extraction succeeds.
            zipFile.close();
        }
        file.delete();
        Timber.v("%s deleted", file);
    }

    private void onReceived(final File file)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if( listener != null )
                    listener.onReceived(file);
            }
        });
    }

    private class DownloadThread extends Thread
    {
        private DownloadProgressDialog dialog;

        private DownloadThread(final DownloadProgressDialog dialog, final DialogInterface.OnCancelListener outerCancel, final int downloadCanceledResId)
        {
            // With no dialog the field stays null, so dismissDialog has nothing to do and no
            // cancel handling is set up.
            if( dialog == null )
            {
                return;
            }

            this.dialog = dialog;
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    // The thread is interrupted and both files are deleted, and then the caller's
                    // listener runs.
                    DownloadThread.this.interrupt();
                    destination.delete();
                    downloadedFile.delete();

                    Toast.makeText(dialog.getDialogContext(), downloadCanceledResId, Toast.LENGTH_SHORT).show();

                    if( outerCancel != null )
                    {
                        outerCancel.onCancel(dialogInterface);
                    }
                }
            });
        }

        @Override
        public void run()
        {
            // Order of checks: processed content is reused first, then a raw file left from an
            // earlier run is reprocessed, and only if neither exists is anything fetched.
            if( destination.exists() )
            {
                dismissDialog();
                onReceived(destination);
                return;
            }

            if( downloadedFile.exists() )
            {
                dismissDialog();
                onDownloaded(downloadedFile);
            }
            else
            {
                download();
            }
        }

        private void download()
        {
            try
            {
                downloadFile(contentUrl, downloadedFile);
                // The dialog is dismissed before unzipping or moving, so that step shows no
                // progress.
                dismissDialog();
                onDownloaded(downloadedFile);
            }
            catch( IOException e )
            {
                dismissDialog();
                Timber.e(e, "TEXT");
                onFailure();
            }
        }

        private void dismissDialog()
        {
            if( this.dialog != null )
            {
                this.dialog.dismiss();
            }
        }

    }

    public interface ContentDownloadListener
    {
        /**
         * Sent only before a remote fetch, never for assets or for content found already on disk.
         */
        void onDownloading();
        void onFailure();
        /**
         * Receives the destination, which is a folder for zip content and a single file otherwise.
         */
        void onReceived(File file);
    }

    public enum HashingFunction {
        MD5(new Endomorphism<String>() {
            @Override
            public @NotNull String evaluate(@NotNull String string) {
                return StringUtils.md5(string);
            }
        }),
        SHA_1(new Endomorphism<String>() {
            @Override
            public @NotNull String evaluate(@NotNull String string) {
                return StringUtils.sha1(string);
            }
        });

        Endomorphism<String> underlyingStringEndomorphism;
        HashingFunction(Endomorphism<String> underlyingStringEndomorphism) {
            this.underlyingStringEndomorphism = underlyingStringEndomorphism;
        }

        /**
         * Delegates to the endomorphism given to the constant, so MD5 and SHA_1 differ only in the
         * StringUtils method they call.
         */
        String hash(String input) {
            return underlyingStringEndomorphism.evaluate(input);
        }
    }

    public static long getDownloadedAssetsSize(Context context)
    {
        return getFolderSize(getDestinationFolder(context));
    }

    /**
     * Sums file lengths in bytes recursively; a folder that cannot be listed counts as 0. The
     * remoteContent folder is not under the folder summed by getDownloadedAssetsSize.
     */
    private static long getFolderSize(File folder)
    {
        File[] files = folder.listFiles();
        long size = 0;

        if( files == null )
        {
            return 0;
        }

        for( File file : files )
        {
            if( file.isFile() )
                size += file.length();
            else
                size += getFolderSize(file);
        }

        return size;
    }
}
