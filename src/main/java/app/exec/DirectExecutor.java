package app.exec;

import java.util.concurrent.Executor;

/** An Executor that runs tasks on-thread. */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute (Runnable command) {
        // Runs synchronously on the caller's thread; task exceptions propagate to the caller.
        command.run();
    }
}
