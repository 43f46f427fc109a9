/*
 * Gives the tests one shared local transit server, plus helpers that tap views, read texts and
 * wait for the app's background answers. The first call to start launches the server process and
 * records its address in the standin.url property. Every call to start then copies that address
 * into bustime.url. waitFor, nextStarted and searchThenClose idle the main looper so that posted
 * results get delivered.
 */
package com.ralvelix.busservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in transit server (java stubs/TransitServer.java PORT) once for all tests,
 * points the app at it through bustime.url, and drives the app's tasks.
 */
public class StandIn {

    public static void start() throws Exception {
        // The property marks the server as running, so later calls in the same JVM reuse it.
        if (System.getProperty("standin.url") == null) {
            int port;
            // Binding port 0 and then closing the socket yields a free port to hand to the server.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The server source file is run with the current JVM's java launcher, and its output
            // goes to target/transit-server.log.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TransitServer.java", "" + port)
                    .redirectErrorStream(true).redirectOutput(new File("target/transit-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Connection attempts repeat every 100 ms until one succeeds. The loop fails after 60
            // seconds or as soon as the process has exited.
            long deadline = System.currentTimeMillis() + 60000;
            while (true) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    if (System.currentTimeMillis() > deadline || !server.isAlive()) {
                        fail("the stand-in server did not start");
                    }
                    Thread.sleep(100);
                }
            }
            System.setProperty("standin.url", "http://127.0.0.1:" + port);
        }
        // This is copied on every call, so a test that points bustime.url elsewhere restores it by
        // calling start again.
        System.setProperty("bustime.url", System.getProperty("standin.url"));
    }

    /** Runs the main looper, where the tasks' results arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each looper pass, every 10 ms, for up to 30 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Taps search, closes the screen before the request runs, then lets its answer arrive. */
    public static void searchThenClose(ActivityController<? extends Activity> screen) {
        List<Runnable> requests = new ArrayList<>();
        // Tasks are collected instead of run, so the screen can be destroyed before its request
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        click(screen.get(), R.id.searchImage);
        screen.pause().stop().destroy();
        // The first queued request runs on this thread. The looper is then idled so that anything
        // the request posts runs after the screen is gone.
        requests.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent in the queue during the wait, and get then removes it.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of a drawn row: its first TextView, or the row itself. */
    public static CharSequence rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText();
        }
        // Children are searched depth first. A leaf that is not a TextView gives null, and the
        // search moves on to the next child.
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            CharSequence text = rowText(((ViewGroup) row).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The screen the home screen's shortcut opens. */
    public static Intent shortcut(int id) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, id);
        return shadowOf(home).getNextStartedActivity();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
