/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package push.client.accs.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs push work off the main thread, one task at a time. */
public final class ExecutorUtil {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
