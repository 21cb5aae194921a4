/*
 * Holds one process-wide analytics instance. Builder assembles it, filling each unset dependency
 * with a default built on the application context and shared preferences, and installs a logger
 * that depends on the build type. The public initialize overloads create the instance once under
 * the class lock. They then use a single background executor to track installation and make sure a
 * device token exists. Queued events go to the events controller and ask for a scheduled flush; a
 * real flush needs a stored token, so a missing token first triggers registration, and its success
 * callback flushes.
 */
package com.cydero.analytics;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.api.AnalyticsApiImpl;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.LogUtils;
import com.cydero.attribution.Attribution;
import com.cydero.errors.HockeyAppManager;
import com.cydero.experiments.ExperimentService;
import com.cydero.unity.UnitySupport;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Analytics {
  /**
   * Written only inside the initialize methods while holding the Analytics.class lock; null means
   * not initialized, which getInstance and isInitialized both test.
   */
  private static Analytics analytics;

  /**
   * One worker thread runs initialization tasks in submission order, so install tracking and token
   * checks from separate initialize calls never overlap. The thread's own handler passes any
   * escaping exception to LogUtils.logException.
   */
  private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(@NotNull Runnable r) {
      Thread thread = new Thread(r);
      thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
          LogUtils.logException(e);
        }
      });
      return thread;
    }
  });

  private AnalyticsApi api;

  private FlushScheduler flushScheduler;

  private DeviceTokenProvider deviceTokenProvider;

  private DeviceDataRepository deviceDataRepository;

  private EventsController eventsController;

  private PropertiesProvider propertiesProviderImpl;

  private Settings settings;

  private ProfilePropertiesEditor profilePropertiesEditor;

  private InstallationTrackingController installationTrackingController;

  /**
   * Listener used only when ensureToken is asked to auto-flush. On success it hands the token to
   * HockeyAppManager, then to UnitySupport or Attribution, and finally flushes. On failure it
   * reports the failure the same two ways and attempts no flush.
   */
  private final DeviceTokenListener flushOnDeviceTokenRetrieved = new DeviceTokenListener() {
    @Override
    public void onDeviceTokenRetrieved(String deviceToken) {
      HockeyAppManager.getInstance().setTitanDeviceToken(deviceToken);
      if (UnitySupport.isUnity()) {
        UnitySupport.invokeSendMessage("CyderoPlatform", "TitanDeviceTokenReceived", deviceToken);
      } else {
        Attribution.getSharedInstance().setTitanDeviceToken(deviceToken);
      }
      // With DeviceTokenProviderImpl the token is stored before this callback runs, so flushEvents
      // takes the eventsController.flush branch instead of looping back into ensureToken.
      flushEvents();
    }

    @Override
    public void onDeviceTokenFailed(Throwable throwable) {
      LogUtils.log("Analytics.onDeviceTokenFailed - Could not retrieve token");
      if (UnitySupport.isUnity()) {
        UnitySupport.invokeSendMessage("CyderoPlatform", "TitanDeviceTokenFailed", throwable.toString());
      } else {
        Attribution.getSharedInstance().setTitanDeviceTokenFailed();
      }
    }
  };

  /**
   * Private, so instances come only from Builder.build or from the anonymous no-op subclass in
   * getInstance.
   */
  private Analytics() {
  }

  /**
   * Each with* setter rejects null through checkNull, so leaving a setter uncalled is the only way
   * to get a default; settings is the one value build requires.
   */
  static class Builder {

    private AnalyticsApi api;

    private InstallationTrackingController installationTrackingController;

    private DeviceDataRepository deviceDataRepository;

    private DeviceTokenProvider deviceTokenProvider;

    private Settings settings;

    private EventsController eventsController;

    private PropertiesProvider propertiesProviderImpl;

    private FlushScheduler flushScheduler;

    private DeviceStatus deviceStatus;

    private SequenceCounter sequenceCounter;

    private ProfilePropertiesEditor profilePropertiesEditor;

    Builder withApi(AnalyticsApi api) {
      this.api = checkNull(api);
      return this;
    }

    Builder withInstallationTrackingController(InstallationTrackingController installationTrackingController) {
      this.installationTrackingController = checkNull(installationTrackingController);
      return this;
    }

    Builder withDataRepo(DeviceDataRepository dataRepository) {
      this.deviceDataRepository = checkNull(dataRepository);
      return this;
    }

    Builder withDeviceTokenProvider(DeviceTokenProvider deviceTokenProvider) {
      this.deviceTokenProvider = checkNull(deviceTokenProvider);
      return this;
    }

    Builder withSettings(Settings settings) {
      this.settings = checkNull(settings);
      return this;
    }

    Builder withEventController(EventsController eventsController) {
      this.eventsController = checkNull(eventsController);
      return this;
    }

    Builder withPropertiesProvider(PropertiesProvider propertiesProviderImpl) {
      this.propertiesProviderImpl = checkNull(propertiesProviderImpl);
      return this;
    }


    Builder withDeviceStatus(DeviceStatus deviceStatus) {
      this.deviceStatus = checkNull(deviceStatus);
      return this;
    }

    Builder withSequenceCounter(SequenceCounter sequenceCounter) {
      this.sequenceCounter = checkNull(sequenceCounter);
      return this;
    }

    Builder withFlushScheduler(FlushScheduler flushScheduler) {
      this.flushScheduler = checkNull(flushScheduler);
      return this;
    }

    Builder withOnProfilePropertiesChanged(ProfilePropertiesEditor onProfilePropertiesChanged) {
      this.profilePropertiesEditor = checkNull(onProfilePropertiesChanged);
      return this;
    }

    @NotNull
    Analytics build(Context context) {
      // use app context
      Context applicationContext = context instanceof Application ? context : context.getApplicationContext();
      if (applicationContext == null) {
        throw new NullPointerException("Cannot create analytics with null context");
      }

      // NOTE: Settings is a required argument
      if (settings == null) {
        throw new NullPointerException("Cannot create analytics with null settings");
      }

      // Fields are copied first, then the null checks below replace missing ones in dependency
      // order. The device data repository comes before the properties provider, which comes before
      // the api. The events controller and flush scheduler come before the profile properties
      // editor.
      Analytics analytics = new Analytics();
      // Setup final dependencies in this order
      analytics.api = api;
      analytics.installationTrackingController = installationTrackingController;
      analytics.settings = settings;
      analytics.deviceDataRepository = deviceDataRepository;
      analytics.deviceTokenProvider = deviceTokenProvider;
      analytics.eventsController = eventsController;
      analytics.propertiesProviderImpl = propertiesProviderImpl;
      analytics.flushScheduler = flushScheduler;
      analytics.profilePropertiesEditor = profilePropertiesEditor;

      // Create optional stuff
      if (installationTrackingController == null) {
        // Each default repository gets its own shared-preferences name, so install state, device
        // data and the stored token live in separate stores.
        analytics.installationTrackingController = new InstallationTrackingController(new SharedPrefsDataRepository(
                applicationContext, "install_repo"));
      }

      if (deviceDataRepository == null) {
        analytics.deviceDataRepository = new SharedPrefsDeviceDataRepository(applicationContext, "device_data_repo");
      }

      if (deviceTokenProvider == null) {
        analytics.deviceTokenProvider = new DeviceTokenProviderImpl(new SharedPrefsDataRepository(applicationContext,
                "general_data_repo"));
      }

      if (propertiesProviderImpl == null) {
        // Reads analytics.deviceDataRepository, which already holds the injected or default
        // repository, never the builder field that may still be null.
        analytics.propertiesProviderImpl = new PropertiesProviderImpl(analytics.deviceDataRepository,
                new DevicePropertiesProviderImpl(applicationContext), analytics.settings);
      }

      if (api == null) {
        // The default api receives the same properties provider resolved just above.
        analytics.api = new AnalyticsApiImpl(analytics.settings, analytics.propertiesProviderImpl);
      }

      // Outside PRODUCTION, plain log messages are dropped, exceptions reach the settings logger
      // if one exists, and visible logs show a long Toast and are forwarded too. In PRODUCTION the
      // settings logger is installed directly.
      if (this.settings.getBuildType() != BuildType.PRODUCTION) {
        final Logger providedLogger = settings.logger();
        final Context ourAppContext = context.getApplicationContext();
        LogUtils.setLogger(new Logger() {
          @Override
          public void log(String message) {
            // Plain log messages are not forwarded to the provided logger
          }

          @Override
          public void logException(Throwable throwable) {
            if (providedLogger != null) {
              providedLogger.logException(throwable);
            }
          }

          @Override
          public void visibleLog(String message) {
            Toast.makeText(ourAppContext, message, Toast.LENGTH_LONG).show();
            if (providedLogger != null) {
              providedLogger.visibleLog(message);
            }
          }
        });
      } else {
        LogUtils.setLogger(analytics.settings.logger());
      }
      // deviceStatus and sequenceCounter feed only the default events controller, so their
      // defaults are written back to the builder fields rather than kept on Analytics.
      if (deviceStatus == null) {
        deviceStatus = new DeviceStatusImpl(applicationContext);
      }
      if (sequenceCounter == null) {
        sequenceCounter = SequenceCounterImpl.getInstance(applicationContext);
      }

      if (eventsController == null) {
        // Built from the resolved settings, token provider and api, plus the two values defaulted
        // just above.
        analytics.eventsController = new AsyncEventsController(analytics.settings,
                analytics.deviceTokenProvider, analytics.api, deviceStatus, sequenceCounter);
      }

      if (flushScheduler == null) {
        analytics.flushScheduler = new AlarmFlushScheduler(applicationContext, analytics.settings);
      }

      if (profilePropertiesEditor == null) {
        // The change handler gets the resolved events controller and flush scheduler; an injected
        // profilePropertiesEditor skips this wiring entirely.
        ProfilePropertiesChangedImpl profilePropertiesChanged = new ProfilePropertiesChangedImpl(analytics.eventsController, analytics.flushScheduler);
        analytics.profilePropertiesEditor = new ProfilePropertiesEditorHandlerImpl(analytics.deviceDataRepository, profilePropertiesChanged);
      }

      return analytics;
    }

    @NotNull
    private static <T> T checkNull(@Nullable T object) {
      // Called by every with* setter, so passing null fails at that call with
      // IllegalStateException instead of quietly falling back to a default.
      if (object == null) {
        throw new IllegalStateException("Cannot be null");
      }

      return object;
    }
  }

  /**
   * Initialize Analytics with your API KEY
   *
   * @param context a reference to an existing {@link Context}, an {@code Application} Context works best,
   *                but just an Activity or Service Context will do
   * @param apiKey  the Cydero Api Key
   */
  public static void initialize(final Context context, final String apiKey) {
    // Supplies only the api key and the default buffer folder for the given context; every other
    // setting comes from Settings itself.
    initialize(context, new Settings() {
      @NotNull
      @Override
      public String apiKey() {
        return apiKey;
      }

      @Override
      public File bufferFolder() {
        return Settings.getDefaultBufferFolder(context);
      }
    });
  }

  public static void initialize(Context context, Settings settings) {
    // A later call keeps the first instance and ignores the new settings, but still queues another
    // install check and token check below.
    synchronized (Analytics.class) {
      if (analytics == null) {
        analytics = new Builder().withSettings(settings)
                                 .build(context);
      }
    }
    // On the single executor thread, install tracking runs before the token check.
    // ensureToken(true) flushes once a newly registered token arrives. The static field is
    // non-null here because the block above has set it.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        analytics.installationTrackingController.maybeTrackInstall();
        analytics.ensureToken(true);
      }
    });
  }

  public static void initialize(Context context, String apiKey, @Nullable Logger logger, boolean trackInstall, boolean sysAsCustomEvents) {
    // The logger is applied only when given; otherwise SimpleSettings keeps its own.
    final SimpleSettings settings = new SimpleSettings(context, apiKey).withSysAsCustomEvents(sysAsCustomEvents)
                                                                       .withInstallTracking(trackInstall);
    if (logger != null) {
      settings.withLogger(logger);
    }
    initialize(context, settings);
  }

  /**
   * Unlike the public overloads, this always replaces the current instance with one built from the
   * given builder. It skips install tracking, and its token check does not flush on success.
   */
  @VisibleForTesting
  static void initialize(Context context, @NotNull Builder builder) {
    synchronized (Analytics.class) {
      analytics = builder.build(context);
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        analytics.ensureToken(false);
      }
    });
  }

  /**
   * Get the {@link Analytics} singleton instance. Initialize before use
   */
  @NotNull
  public static Analytics getInstance() {
    final Analytics analyticsInstance;
    if (analytics != null) {
      analyticsInstance = analytics;
    } else {
      // We haven't been initialized yet, return a no-op instance
      // that logs ignored calls instead of throwing NPEs
      analyticsInstance = new Analytics() {

        @Override
        public ProfilePropertiesEditor getProfilePropertiesEditor() {
          return NoOpFactory.create(ProfilePropertiesEditor.class);
        }

        @Nullable
        @Override
        public String getDeviceToken() {
          logNoOp("getDeviceToken");
          return null;
        }

        @Override
        void queueEvent(EventDto event) {
          logNoOp("queueEvent", event);
        }

        @Override
        void flushEvents() {
          logNoOp("flushEvents");
        }

        @Override
        DeviceDataRepository getDataRepo() {
          logNoOp("getDataRepo");
          return NoOpFactory.create(DeviceDataRepository.class);
        }

        @Override
        DeviceTokenProvider getDeviceTokenProvider() {
          return NoOpFactory.create(DeviceTokenProvider.class);
        }

        @Override
        AnalyticsApi getApi() {
          return NoOpFactory.create(AnalyticsApi.class);
        }

        // A null or empty varargs array prints "no args"; otherwise Arrays.toString is used.
        // Example: queueEvent(e) logs "with  [" followed by e's text and "]".
        void logNoOp(String methodName, Object... args) {
          final boolean noArgs = args == null || args.length == 0;
          LogUtils.log("[NO-OP] Ignoring call to method %s with %s. Analytics SDK might not be initialized.",
                methodName, noArgs ? "no args" : " " + Arrays.toString(args));
        }
      };
    }

    return analyticsInstance;
  }

  /**
   * True once any initialize overload has stored an instance; a no-op instance from getInstance
   * does not count.
   */
  public static boolean isInitialized() {
    return analytics != null;
  }

  /**
   * Access ProfileProperties editor to batch updates and send events
   * for property updates
   *
   * @return the profile properties editor
   */
  public ProfilePropertiesEditor getProfilePropertiesEditor() {
    return profilePropertiesEditor;
  }

  /**
   * Retrieve the device token if one has been set
   *
   * @return the String device token
   */
  @Nullable
  public String getDeviceToken() {
    return deviceTokenProvider.getDeviceToken();
  }

  /**
   * Deliver the device token to the listener, requesting it from the api if none has been set
   *
   * @param deviceTokenListener receives the token or the failure; if null the token is only requested
   */
  public void getDeviceToken(DeviceTokenListener deviceTokenListener) {
    // A null listener only triggers ensureToken(false). That hands an already stored token to the
    // dependent services, or requests one without flushing.
    if (deviceTokenListener == null) {
      ensureToken(false);
      return;
    }
    String deviceToken = deviceTokenProvider.getDeviceToken();
    if (deviceToken != null) {
      deviceTokenListener.onDeviceTokenRetrieved(deviceToken);
    } else {
      // With no stored token, the listener goes to the provider, which reports the api's
      // registration result to it.
      deviceTokenProvider.retrieveDeviceToken(api, deviceTokenListener);
    }
  }

  /**
   * A stored token is handed to crash reporting and then to Unity, or to ExperimentService and
   * attribution. With no token, one is registered. autoFlush decides whether success also flushes
   * events.
   */
  private void ensureToken(boolean autoFlush) {
    String deviceToken = deviceTokenProvider.getDeviceToken();
    if (deviceToken != null) {
      // Hand the stored token to the dependent services
      HockeyAppManager.getInstance().setTitanDeviceToken(deviceToken);
      if (UnitySupport.isUnity()) {
        UnitySupport.invokeSendMessage("CyderoPlatform", "TitanDeviceTokenReceived", deviceToken);
      } else {
        ExperimentService.getInstance().setTitanDeviceToken(deviceToken);
        Attribution.getSharedInstance().setTitanDeviceToken(deviceToken);
      }
    } else {
      // With autoFlush false no listener is passed. DeviceTokenProviderImpl still stores the token
      // and notifies its own services; only the flush and the UnitySupport or Attribution notices
      // are skipped.
      DeviceTokenListener deviceTokenListener = autoFlush ? flushOnDeviceTokenRetrieved : null;
      deviceTokenProvider.retrieveDeviceToken(api, deviceTokenListener);
    }
  }

  /**
   * Queues the event, then asks for a scheduled flush rather than flushing at once. With
   * AsyncEventsController, queue only posts a message, so the event is handled later on its looper
   * thread.
   */
  void queueEvent(EventDto event) {
    eventsController.queue(event);
    scheduleFlush();
  }

  /**
   * Asks the flush scheduler, if any, to schedule a flush of the queued events.
   */
  void scheduleFlush() {
    // Null only in the no-op instance from getInstance, whose fields are never set.
    if (flushScheduler != null) {
      flushScheduler.schedule();
    }
  }

  void setCustomProfileProperty(String property, String value) {
    getProfilePropertiesEditor().setCustomProperty(property, value);
  }

  void setCustomProfileProperty(String property, Boolean value) {
    getProfilePropertiesEditor().setCustomProperty(property, value);
  }

  void setCustomProfileProperty(String property, Long value) {
    getProfilePropertiesEditor().setCustomProperty(property, value);
  }

  void setCustomProfileProperty(String property, Double value) {
    getProfilePropertiesEditor().setCustomProperty(property, value);
  }

  void flushEvents() {
    // Without a stored token nothing can be sent, so a token is requested with autoFlush. The
    // flush then happens in flushOnDeviceTokenRetrieved; if the request fails, no flush follows.
    if (getDeviceTokenProvider().getDeviceToken() == null) {
      ensureToken(true);
    } else {
      eventsController.flush();
    }
  }

  public Settings getSettings() {
    return settings;
  }

  public DataRepository repository() {
    return deviceDataRepository;
  }

  public PropertiesProvider getPropertiesProvider() {
    return propertiesProviderImpl;
  }

  // Used by tests
  @VisibleForTesting
  DeviceDataRepository getDataRepo() {
    return deviceDataRepository;
  }

  @VisibleForTesting
  DeviceTokenProvider getDeviceTokenProvider() {
    return deviceTokenProvider;
  }

  @VisibleForTesting
  AnalyticsApi getApi() {
    return api;
  }
}
