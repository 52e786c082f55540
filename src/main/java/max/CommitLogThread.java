/*
 * Runs a background thread that flushes logs through the current crash handler on request.
 * submitTask records one pending entry under the shared lock, starts the thread on first use or
 * wakes it otherwise, and can block until that entry is marked done. run takes and clears the
 * entry under the lock, flushes outside it, then marks the entry done and wakes waiters.
 * Submissions made before run takes the entry merge into it, so one flush serves them all.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class CommitLogThread extends Thread {
    public static final TaggedLogger LOG = new TaggedLogger(CommitLogThread.class);
    /**
     * Guards pendingTask and every done flag, and is the monitor for every wait and notify here.
     */
    public final Object lock;
    /**
     * At most one request waits here. submitTask sets it and run takes it back to null.
     */
    public TaskEntry pendingTask;

    public enum TaskPriority {
        LOW_PRIORITY,
        HIGH_PRIORITY
    }

    public CommitLogThread(Object obj) {
        super("Commit Log Thread");
        Intrinsics.checkNotNullParameter(obj, "lock");
        this.lock = obj;
    }

    public final void submitTask(TaskPriority taskPriority, boolean z) {
        Intrinsics.checkNotNullParameter(taskPriority, "newTask");
        synchronized (this.lock) {
            // A high request upgrades an existing entry rather than replacing it and raises the
            // thread to priority 10. A low request only creates an entry when none exists, so it
            // never downgrades a pending high one.
            if (taskPriority == TaskPriority.HIGH_PRIORITY) {
                if (this.pendingTask == null) {
                    this.pendingTask = new TaskEntry(taskPriority);
                } else {
                    TaskEntry taskEntry = this.pendingTask;
                    Intrinsics.checkNotNull(taskEntry);
                    Intrinsics.checkNotNullParameter(taskPriority, "<set-?>");
                    taskEntry.task = taskPriority;
                }
                setPriority(10);
            } else if (this.pendingTask == null) {
                this.pendingTask = new TaskEntry(TaskPriority.LOW_PRIORITY);
            }
            TaskEntry taskEntry2 = this.pendingTask;
            // A thread can only be started once, so the first submission starts it and later ones
            // notify the waiting loop instead.
            if (getState() == State.NEW) {
                start();
            } else {
                this.lock.notifyAll();
            }
            if (z) {
                // Block until the commit thread has flushed this entry
                try {
                    while (true) {
                        Intrinsics.checkNotNull(taskEntry2);
                        if (taskEntry2.done) {
                            break;
                        }
                        // wait releases the lock so run can mark the entry done; the loop
                        // re-checks done after every wakeup.
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                    LOG.errorWithStack("Interrupted waiting for task to complete", e);
                }
            }
        }
    }

    @Override
    public void run() {
        TaskEntry taskEntry;
        while (true) {
            try {
                synchronized (this.lock) {
                    // With nothing pending, the thread drops to priority 1 and waits in one-hour
                    // slices until a request arrives.
                    if (this.pendingTask == null) {
                        setPriority(1);
                        while (this.pendingTask == null) {
                            this.lock.wait(3600000L);
                        }
                    }
                    TaskEntry taskEntry2 = this.pendingTask;
                    if (taskEntry2 != null) {
                        Intrinsics.checkNotNull(taskEntry2);
                        // Only a low entry lowers the priority before flushing; a high entry keeps
                        // the 10 set by submitTask.
                        if (taskEntry2.task == TaskPriority.LOW_PRIORITY) {
                            setPriority(1);
                        }
                    } else {
                        setPriority(1);
                    }
                    taskEntry = this.pendingTask;
                    this.pendingTask = null;
                }
                // The flush runs outside the commit lock so callers can keep submitting. A request
                // that arrives now creates a new entry for the next pass.
                CrashHandler crashHandler;
                synchronized (CrashHandler.instanceLock) {
                    crashHandler = CrashHandler.instance;
                }
                if (crashHandler != null) {
                    crashHandler.flushLogs();
                } else {
                    LOG.error("No logger tracker instance present");
                }
                synchronized (this.lock) {
                    if (taskEntry != null) {
                        taskEntry.done = true;
                        this.lock.notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                LOG.errorWithStack("Logging thread interrupted", e);
            }
        }
    }

    // A pending flush request; done is set once the logs have been flushed
    public static final class TaskEntry {
        public boolean done;
        public TaskPriority task;

        @Override
        public final boolean equals(Object obj) {
            if (this != obj) {
                return (obj instanceof TaskEntry) && Intrinsics.areEqual(this.task, ((TaskEntry) obj).task);
            }
            return true;
        }

        @Override
        public final int hashCode() {
            TaskPriority taskPriority = this.task;
            if (taskPriority != null) {
                return taskPriority.hashCode();
            }
            return 0;
        }

        @Override
        public final String toString() {
            StringBuilder newStringBuilder = CommonUtils.newStringBuilder("TaskEntry(task=");
            newStringBuilder.append(this.task);
            newStringBuilder.append(")");
            return newStringBuilder.toString();
        }

        public TaskEntry(TaskPriority taskPriority) {
            Intrinsics.checkNotNullParameter(taskPriority, "task");
            this.task = taskPriority;
        }
    }
}
