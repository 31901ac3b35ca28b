/*
 * A ThreadPoolExecutor on an unbounded LinkedBlockingQueue that acts as its own rejection handler:
 * rejected tasks are parked in a list and resubmitted ahead of the next task passed to execute.
 */
package galnofen.android.core.concurrent;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class UnboundedThreadpoolExecutor extends ThreadPoolExecutor implements
		RejectedExecutionHandler {

	/**
	 * Static, so parked rejected tasks are shared by every instance of this executor.
	 */
	private static final AtomicReference<ArrayList<Runnable>> rejectedList = new AtomicReference<ArrayList<Runnable>>(
			new ArrayList<Runnable>());

	public UnboundedThreadpoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
				new LinkedBlockingQueue<Runnable>());
		this.setRejectedExecutionHandler(this);
		this.prestartCoreThread();
	}

	@Override
	public void execute(Runnable command) {
		// Previously rejected tasks are all resubmitted before the new command.
		ArrayList<Runnable> rejected;
		synchronized (rejectedList) {
			// Swapping in a fresh list under the lock hands the whole batch to this caller alone.
			// A task rejected again during resubmission lands in the new list.
			rejected = rejectedList.getAndSet(new ArrayList<Runnable>());
		}
		for (Runnable task : rejected)
			super.execute(task);
		super.execute(command);
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		synchronized (rejectedList) {
			rejectedList.get().add(r);
		}
	}
}
