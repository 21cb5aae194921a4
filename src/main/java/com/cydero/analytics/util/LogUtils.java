/*
 * Routes SDK log output to one swappable Logger, with Logger.NONE as the default that turns every
 * call into a no-op. Each method checks for NONE first, so no message formatting or stack-trace
 * capture happens while logging is off. instantiateLogger builds a Logger from a class name by
 * reflection. It does not install the new logger; its result has to be passed to setLogger.
 */
package com.cydero.analytics.util;

import com.cydero.analytics.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogUtils {

  /**
   * Never null: setLogger maps null to NONE, so callers compare by identity instead of
   * null-checking.
   */
  @NotNull private static Logger logger = Logger.NONE;

  public static void setLogger(@Nullable Logger logger) {
    if (logger == null) {
      LogUtils.logger = Logger.NONE;
    } else {
      LogUtils.logger = logger;
    }
  }

  public static void log(String message) {
    if (logger != Logger.NONE) {
      logger.log(message);
    }
  }

  public static void log(String format, Object... args) {
    if (logger != Logger.NONE) {
      // The message is used as a String.format pattern, so a literal percent sign in it must be
      // written as %%.
      logger.log(String.format(format, args));
    }
  }

  public static void visibleLog(String format, Object... args) {
    if (logger != Logger.NONE) {
      logger.visibleLog(String.format(format, args));
    }
  }

  public static void logException(Throwable t, String format, Object... args) {
    if (logger != Logger.NONE) {
      // The formatted message is logged with an ERROR prefix first, and then the throwable's stack
      // trace and the throwable itself.
      logger.log(String.format("ERROR: %s", String.format(format, args)));
      logException(t);
    }
  }

  public static void logException(@Nullable Throwable t) {
    if (logger != Logger.NONE) {
      if (t == null) {
        return;
      }

      // The stack trace is captured into a string so it goes through the logger, not to standard
      // error.
      StringWriter errors = new StringWriter();
      t.printStackTrace(new PrintWriter(errors));
      logger.log(errors.toString());
      logger.logException(t);
    }
  }

  @Nullable
  public static Logger instantiateLogger(String className) {
    try {
      // Any failure from the strict version is printed and turned into a null return.
      return instantiateLoggerOrDie(className);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  private static Logger instantiateLoggerOrDie(String className) {
    Class<?> loggerClass;

    try {
      loggerClass = Class.forName(className);

      if (loggerClass == null) {
        throw new NullPointerException("Class does not exist " + className);
      }
    } catch (Exception e) {
      throw new RuntimeException("Could not load logger implementation", e);
    }

    // Rejects interfaces and any class that does not implement Logger, before a constructor is
    // searched.
    if (loggerClass.isInterface() || !Logger.class.isAssignableFrom(loggerClass)) {
      throw new RuntimeException(loggerClass + " must implement " + Logger.class);
    }

    @SuppressWarnings("unchecked") final Constructor<?>[] constructor = loggerClass.getDeclaredConstructors();
    Constructor<?> loggerConstructor = null;

    // Takes the first declared constructor with no parameters, whatever its visibility.
    for (Constructor<?> c : constructor) {
      if (c.getParameterTypes().length == 0) {
        loggerConstructor = c;
        break;
      }
    }

    if (loggerConstructor == null) {
      throw new RuntimeException("Logger must have a non-args constructor");
    }

    Logger logger;

    try {
      // setAccessible lets a private or package-private no-arg constructor be used.
      loggerConstructor.setAccessible(true);
      logger = (Logger) loggerConstructor.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Can't instantiate logger implementation", e);
    }

    if (logger == null) {
      throw new RuntimeException("Unicorns: instantiation didn't fail but logger was null  for " + className);
    }

    return logger;
  }
}
