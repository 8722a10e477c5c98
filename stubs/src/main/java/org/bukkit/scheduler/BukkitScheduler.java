// Stand-in for Paper's API, which no registry here serves: see README.md.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's one thread, between ticks. */
public final class BukkitScheduler {

    private record Task(long dueTick, Runnable runnable) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The plugin is ignored here, while Bukkit rejects a null or disabled one.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        // As in Paper, no task runs in the tick that schedules it.
        tasks.add(new Task(currentTick + Math.max(1, delay), runnable));
    }

    public void runTask(JavaPlugin plugin, Runnable runnable) {
        runTaskLater(plugin, runnable, 1);
    }

    /** One tick: runs the tasks now due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        tasks.removeIf(task -> task.dueTick() <= currentTick && due.add(task));
        due.forEach(task -> task.runnable().run());
    }
}
