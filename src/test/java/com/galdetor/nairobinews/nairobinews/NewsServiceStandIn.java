package com.galdetor.nairobinews.nairobinews;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in news service, stubs/NewsService.java, in a JVM of its own, and waits for the
 * app's background work.
 */
class NewsServiceStandIn {

    /** Returns once the service answers on port 8081. */
    static Process start() throws Exception {
        Process service = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "stubs/NewsService.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 8081)) {
                return service;
            } catch (Exception e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the UI thread. */
    static void finishBackgroundWork() throws Exception {
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
