// Stand-in for the Bukkit API: runs delayed tasks on one server thread, a tick being 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "Server thread");
		thread.setDaemon(true);
		return thread;
	});
	private final Object lock;
	private int lastTaskId;

	/** Tasks run holding lock, as the server's commands do. */
	public BukkitScheduler(Object lock) {
		this.lock = lock;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		executor.schedule(() -> {
			synchronized (lock) {
				task.run();
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
		return ++lastTaskId;
	}

	/** Runs the tasks still waiting, then stops. */
	public void finish() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.DAYS);
	}
}
