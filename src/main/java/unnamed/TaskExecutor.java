/*
 * Keeps a shared two-thread scheduler and a list of pending or running tasks, guarded by the class
 * lock. execute schedules a task after its delay and records it in the list. Each task removes
 * itself from the list when it finishes. cancelAll cancels and drops every recorded task whose id
 * matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on background threads; tasks can be cancelled by id.
 */
public class TaskExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "TaskExecutor");
        // Daemon threads do not keep the process alive once other threads end.
        t.setDaemon(true);
        return t;
    });
    private static final List<Task> TASKS = new ArrayList<>();

    public static synchronized void execute(Task task) {
        // The removal inside waits for this method's lock, so even a task that finishes at once is
        // removed only after it was added. A negative delay runs the task at once.
        task.future = EXECUTOR.schedule(() -> {
            try {
                task.execute();
            } finally {
                synchronized (TaskExecutor.class) {
                    TASKS.remove(task);
                }
            }
        }, Math.max(0, task.delay), TimeUnit.MILLISECONDS);
        TASKS.add(task);
    }

    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            // A null id matches nothing, so nothing is cancelled.
            if (id != null && id.equals(task.id)) {
                task.future.cancel(mayInterruptIfRunning);
                it.remove();
            }
        }
    }

    public abstract static class Task {
        private final String id;
        private final long delay;
        private final String serial;
        private Future<?> future;

        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        public abstract void execute();
    }
}
