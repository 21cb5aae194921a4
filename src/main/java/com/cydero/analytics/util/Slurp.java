/*
 * Reads an Android asset file into a single String. Lines are joined with no separators between
 * them, and null is returned after a logged IOException. Streams are always closed in the finally
 * block, and any error while closing is ignored.
 */
package com.cydero.analytics.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Slurp {

  /**
   * A private constructor, since the class offers only static helpers.
   */
  private Slurp() {}

  @Nullable
  public static String slurpAsset(@NotNull Context context, String path) {
    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;

    try {
      inputStream = context.getAssets().open(path);
      inputStreamReader = new InputStreamReader(inputStream);
      final StringBuilder sb = new StringBuilder();
      BufferedReader br = new BufferedReader(inputStreamReader);
      String line = br.readLine();

      while (line != null) {
        // readLine strips line terminators, so the text of all lines is joined without newlines.
        sb.append(line);
        line = br.readLine();
      }

      return sb.toString();
    } catch (IOException exception) {
      LogUtils.logException(exception, "Failed to retrieve file contents");
    } finally {
      // Both objects are closed, and either may still be null if open failed before it was
      // created.
      close(inputStream);
      close(inputStreamReader);
    }

    return null;
  }

  private static void close(@Nullable Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // Swallow
      }
    }
  }

}
