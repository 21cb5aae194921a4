/*
 * Holds incoming strings in a FIFO queue and releases them one per tickle call, so the caller
 * decides when each message is dispatched. Outgoing strings go only to the listener, if one is
 * set, tagged OUT.
 */
package com.renvifen.bridge;

import java.util.LinkedList;

public class QueuedResponseBridge extends Bridge {
    private static final String TAG = QueuedResponseBridge.class.getCanonicalName();

    private OnString listener;
    private LinkedList<String> queue = new LinkedList<String>();

    public interface OnString {
        void onString(IO io, String message);
    }

    public void setListener(OnString listener) {
        this.listener = listener;
    }

    @Override
    protected void sendStringAcrossBridge(String string) {
        if (listener != null)
            listener.onString(IO.OUT, string);
    }

    public void add(String string) {
        queue.add(string);
    }

    public void tickle() {
        // removeFirst throws NoSuchElementException when the queue is empty, so tickle must not
        // run more times than add.
        String string = queue.removeFirst();
        // The listener sees the message tagged IN before it is dispatched.
        if (listener != null)
            listener.onString(Bridge.IO.IN, string);
        dispatchMessageFromBridge(string);
    }
}
