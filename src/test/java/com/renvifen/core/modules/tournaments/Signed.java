package com.renvifen.core.modules.tournaments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;



import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Shared by the achievements, stats and tournaments tests: a signed-in user and waiting for answers. */
public final class Signed {
    private Signed() {
    }

    /** A user who signed up through the server's sign-up, whose credentials the device holds; returns their id. */
    public static long user(GameServer server, String name) throws Exception {
        return com.renvifen.core.Social.signIn(server, name);
    }

    /**
     * Forgets a program singleton (its static "instance"), as a new process would: the tests share
     * one JVM, and answers meant for an earlier test's main looper never arrive.
     */
    public static void fresh(Class<?> singleton) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The request classes the HTTP client counts as waiting for an answer. */
    @SuppressWarnings("unchecked")
    private static java.util.List<Class<?>> running() throws ReflectiveOperationException {
        java.lang.reflect.Field running = com.renvifen.core.api.APIAsyncClient.class.getDeclaredField("runningRequests");
        running.setAccessible(true);
        return (java.util.List<Class<?>>) running.get(null);
    }

    /** Before a test: no request of an earlier test (whose answer went to its looper) counts as running. */
    public static void forgetRunningRequests() throws ReflectiveOperationException {
        synchronized (running()) {
            running().clear();
        }
    }

    /** After a test: lets the answers still on their way arrive, so that the next test starts clean. */
    public static void settle() throws Exception {
        await(() -> {
            try {
                synchronized (running()) {
                    return running().isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The screen laid out as on a phone, so that list rows exist. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return root;
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own threads). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
