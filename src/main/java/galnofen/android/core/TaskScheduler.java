package galnofen.android.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link Timer} whose tasks run either on the timer thread or on the given
 * executor. Delays and periods are given in seconds.
 */
public class TaskScheduler extends Timer {

	private ThreadPoolExecutor executor;
	private TimeUnit unit = TimeUnit.SECONDS;

	public TaskScheduler(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	/**
	 * runInExecutor chooses whether the task body runs on the executor or directly on the timer
	 * thread, where a slow task delays every later task.
	 */
	private TimerTask createTask(final Runnable runnable, final boolean runInExecutor) {
		return new TimerTask() {
			@Override
			public void run() {
				if (runInExecutor) {
					executor.execute(runnable);
				} else {
					runnable.run();
				}
			}
		};
	}

	public TimerTask schedule(Runnable runnable, long delay, boolean runInExecutor) {
		TimerTask task = createTask(runnable, runInExecutor);
		// Delay is in seconds; for example 5 becomes 5000 ms.
		schedule(task, unit.toMillis(delay));
		return task;
	}

	/**
	 * The delay argument is the period; the first run is immediate, so 10 runs at 0 s, 10 s, 20 s
	 * and so on.
	 */
	public TimerTask scheduleAtFixedRate(Runnable runnable, long delay, boolean runInExecutor) {
		TimerTask task = createTask(runnable, runInExecutor);
		scheduleAtFixedRate(task, 0, unit.toMillis(delay));
		return task;
	}

}
