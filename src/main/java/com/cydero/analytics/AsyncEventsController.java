/*
 * Turns EventsController calls into messages for a dedicated HandlerThread, where a
 * SyncEventsController does the work one message at a time. One looper handles every message in
 * arrival order, so the INIT posted by the constructor runs before any queue, flush or purge sent
 * afterwards. The delegate is only called from handleMessage, so it is never used from two threads
 * at once.
 */
package com.cydero.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;

import org.jetbrains.annotations.NotNull;

class AsyncEventsController implements EventsController {

  /**
   * Message codes matched in handleMessage; only their being distinct matters there.
   */
  private static final int INIT = 666;
  private static final int QUEUE_EVENT = 420;
  private static final int FLUSH_EVENTS = 777;
  private static final int PURGE = 888;

  private final EventsHandler eventsHandler;
  private final SyncEventsController delegate;

  public AsyncEventsController(@NotNull Settings settings, @NotNull DeviceTokenProvider deviceTokenProvider, @NotNull AnalyticsApi api, DeviceStatus deviceStatus, SequenceCounter sequenceCounter) {

    delegate = new SyncEventsController(settings, deviceTokenProvider, api, deviceStatus, sequenceCounter);
    // Started here and not quit anywhere in this class; getLooper waits until the thread has
    // prepared its looper.
    HandlerThread handlerThread = new HandlerThread("TitanLooper");
    handlerThread.start();
    Looper looper = handlerThread.getLooper();

    eventsHandler = new EventsHandler(looper);
    eventsHandler.obtainMessage(INIT).sendToTarget();
  }

  @Override
  public void queue(EventDto dto) {
    eventsHandler.obtainMessage(QUEUE_EVENT, dto).sendToTarget();
  }

  @Override
  public void flush() {
    eventsHandler.obtainMessage(FLUSH_EVENTS).sendToTarget();
  }

  @Override
  public void purge() {
    eventsHandler.obtainMessage(PURGE).sendToTarget();
  }

  @Override
  public int size() {
    // Queue size is not tracked asynchronously
    return 0;
  }

  private final class EventsHandler extends Handler {

    public EventsHandler(@NotNull Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(@NotNull Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case INIT:
          delegate.internalInit();
          break;

        case QUEUE_EVENT:
          final EventDto dto = (EventDto) msg.obj;
          // A QUEUE_EVENT message without a payload is dropped without reaching the delegate.
          if (dto == null) {
            return;
          }
          delegate.internalQueue(dto);
          break;

        case FLUSH_EVENTS:
          delegate.internalFlush();
          break;

        case PURGE:
          delegate.internalPurge();
          break;
      }
    }
  }
}
