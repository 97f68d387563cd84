// Stand-in for Minecraft's integrated server, which no registry here serves; the stand-in game runs it.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Queues work for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work; the server thread calls this each tick. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
