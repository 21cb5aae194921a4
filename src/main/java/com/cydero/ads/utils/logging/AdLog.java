/*
 * Collects ad events in a static in-memory list and hands each new one to every registered logger.
 * The varargs log wraps its arguments in a LogEntry stamped with the current time. dumpLog writes
 * the collected entries to a new JSON file under the app's files directory and empties the list
 * once the write succeeds.
 */
package com.cydero.ads.utils.logging;

import android.content.Context;
import android.util.Pair;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdLog {

    public static final String REASON_EXTRA_KEY = "Reason";
    /**
     * A HashSet, so a logger registered twice receives each entry once.
     */
    private static Set<AdLogger> loggers = new HashSet<>();

    private static List<LogEntry> log = new ArrayList<>();

    public static void log(SystemLayer systemLayer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        log(new LogEntry(new Date(), systemLayer, network, adType, eventType, extras));
    }

    public static void log(LogEntry entry) {
        // The entry is stored before the loggers run, so it stays in the log even if a logger
        // throws.
        log.add(entry);

        for (AdLogger logger : loggers) {
            logger.log(entry);
        }
    }

    public static void registerAdLogger(AdLogger logger) {
        loggers.add(logger);
    }

    public static void unregisterAdLogger(AdLogger logger) {
        loggers.remove(logger);
    }

    private static void dumpLog(Context context) {

        // Named by the current time in milliseconds, for example
        // "com/cydero/ads/logs/<millis>.adlog" under the app's files directory.
        String fileName = String.format("com/cydero/ads/logs/%d.adlog", new Date().getTime());
        final File dataFile = new File(context.getFilesDir(), fileName);
        // Creates the logs folders on the first dump so that the writer can open the file.
        dataFile.getParentFile().mkdirs();

        try (FileWriter fileWriter = new FileWriter(dataFile)) {

            // Field names are written in lower case with underscores, so adType appears as
            // ad_type.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();

            Type listType = new TypeToken<List<LogEntry>>() {
            }.getType();
            gson.toJson(log, listType, fileWriter);
            fileWriter.flush();

            // Cleared only after a successful write; after an IOException the entries stay for a
            // later dump.
            log.clear();

        } catch (IOException e) {
        }

    }

    public static List<LogEntry> getLog() {
        // Returns the live list, so callers see later entries and the clearing done by dumpLog.
        return log;
    }

    public static Pair<String, Object> reasonExtra(AdFailureReason reason) {
        return new Pair<>(REASON_EXTRA_KEY, reason);
    }


}
