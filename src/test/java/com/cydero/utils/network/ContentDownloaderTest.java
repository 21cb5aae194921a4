/*
 * Exercises ContentDownloader against a local HTTP server on a free port. The server offers four
 * archives: a normal zip with a folder entry, one without folder entries, one with a
 * "../outside.txt" entry, and bytes that are not a zip. acquire starts a SHA-1-named download and
 * polls the listener while pumping the main looper. The tests check that the unpack folder is
 * named by the URL's SHA-1 hex and holds the file. They also check that refused archives report
 * failure and are never handed back later.
 */
package com.cydero.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContentDownloaderTest {
    private HttpServer server;
    /**
     * Filled in by startServer once the free port is known.
     */
    private String base;

    /** What the listener heard: "downloading", "failure" or the received file. */
    static class Result implements ContentDownloader.ContentDownloadListener {
        boolean downloading;
        boolean failed;
        File received;

        @Override public void onDownloading() { downloading = true; }
        @Override public void onFailure() { failed = true; }
        @Override public void onReceived(File file) { received = file; }
    }

    @Before
    public void startServer() throws Exception {
        // This archive lists the "skin/" folder entry before its file, unlike flat.zip.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("skin/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("skin/readme.txt"));
            out.write("course one".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Port 0 lets the system pick a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/content/pack.zip", zip.toByteArray());
        serve("/content/flat.zip", zip("skin/readme.txt"));
        // The last entry's name climbs above the destination folder, and it comes after two
        // entries that unpack normally, so refusal happens part way.
        serve("/content/escape.zip", zip("skin/", "skin/readme.txt", "../outside.txt"));
        serve("/content/broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A zip with these entries (a name ending in "/" is a folder), each file holding "course one". */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries carry no bytes; file entries all get the same text.
                if (!name.endsWith("/")) out.write("course one".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // A positive length sends a fixed Content-Length equal to the body size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result acquire(String url) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Result result = new Result();
        new ContentDownloader(context, url, 0, 0)
                .withHashingFunction(ContentDownloader.HashingFunction.SHA_1)
                .acquire(result);
        // Polls up to 500 times 10 ms (about 5 s), idling the main looper each round so callbacks
        // posted there are delivered. It stops early once a file arrives or a failure is reported;
        // if neither happens, the unchanged result makes the callers' assertions fail.
        for (int i = 0; i < 500 && result.received == null && !result.failed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // Masking keeps each byte in 0..255 so it prints as exactly two hex digits, e.g. -85
            // becomes 171, "ab".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void downloadsAndUnpacksZipIntoFolderNamedBySha1OfUrl() throws Exception {
        String url = base + "/content/pack.zip";
        Result result = acquire(url);

        assertTrue(result.downloading);
        // The name is the SHA-1 of the whole URL, port included, so it differs between runs.
        assertEquals(sha1Hex(url), result.received.getName());
        assertEquals("course one", new String(Files.readAllBytes(new File(result.received, "skin/readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void brokenArchiveIsRefused() throws Exception {
        String url = base + "/content/broken.zip";
        Result result = acquire(url);

        assertTrue(result.failed);
        // No folder for this URL is left in the destination after the failure.
        assertFalse(new File(ContentDownloader.getDestinationFolder(RuntimeEnvironment.getApplication()), sha1Hex(url)).exists());
    }

    @Test
    public void zipWithoutFolderEntriesIsUnpacked() throws Exception {
        Result result = acquire(base + "/content/flat.zip");

        // The file is written even though the archive never declares the "skin/" folder.
        assertEquals("course one", new String(Files.readAllBytes(new File(result.received, "skin/readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void archiveRefusedPartWayIsNotHandedBackLater() throws Exception {
        String url = base + "/content/escape.zip";
        // The first attempt unpacks "skin/" and its file, then fails on the escaping entry.
        assertTrue(acquire(url).failed);

        // The partly unpacked folder is gone, so the next acquire tries again (and is refused again).
        Result again = acquire(url);
        // A second attempt fails again instead of returning the partly filled folder from the
        // first.
        assertTrue(again.failed);
        assertNull(again.received);
    }
}
