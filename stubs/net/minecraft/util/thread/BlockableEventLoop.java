// Stand-in for Minecraft, which no registry here serves: work queued for a game thread.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Queues work for this side's thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work; the thread calls this each tick. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
