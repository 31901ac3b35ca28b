/*
 * Builds the SDK's shared services for one GalnofenContext and hands them out through getters.
 * Callbacks and API answers reach the main thread through the handler. ApiManager's queued calls
 * run on the executor, and its retries are timed by the scheduler, which is built on that same
 * executor. Some services receive this instance or the callback center while construction is still
 * under way.
 */
package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.concurrent.UnboundedThreadpoolExecutor;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.downloadManager.DownloadManager;

/**
 * The SDK's shared services: the main-thread handler (where answers and callbacks are delivered),
 * the background executor and scheduler, the callback center, the API machinery, the activity
 * tracker, the method handlers and the download cache.
 */
public class GalnofenServices {
	/**
	 * Bound to the main looper, so posted Runnables run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UnboundedThreadpoolExecutor executor = new UnboundedThreadpoolExecutor(4, 4, 30, TimeUnit.SECONDS);
	/**
	 * Field initializers run in textual order, so the executor must stay declared above; moving it
	 * below would pass null here.
	 */
	private final TaskScheduler taskScheduler = new TaskScheduler(executor);
	private final CallbackCenter callbackCenter = new CallbackCenter();
	private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
	/**
	 * Likewise depends on callbackCenter being initialized above it.
	 */
	private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler(callbackCenter);
	/**
	 * Receives this before apiManager and downloadManager are assigned, so its constructor must
	 * not read them.
	 */
	private final MessageHandlerRegistry messageHandlerRegistry = new MessageHandlerRegistry(this);
	private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
	private final ApiManager apiManager;
	private final DownloadManager downloadManager;

	public GalnofenServices(GalnofenContext galnofenContext) {
		apiManager = new ApiManager(galnofenContext, this);
		downloadManager = new DownloadManager(galnofenContext.getContext(), this);
	}

	public Handler getHandler() {
		return handler;
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return executor;
	}

	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	public CallbackCenter getCallbackCenter() {
		return callbackCenter;
	}

	public ApiHandlerRegistry getApiHandlerRegistry() {
		return apiHandlerRegistry;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}

	public ActivityLifecycleHandler getActivityLifecycleHandler() {
		return activityLifecycleHandler;
	}

	public MessageHandlerRegistry getMessageHandlerRegistry() {
		return messageHandlerRegistry;
	}

	public MethodHandlerRegistry getMethodHandlerRegistry() {
		return methodHandlerRegistry;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Stops the scheduler and the executor's threads.
	 */
	public void shutdown() {
		// The scheduler is cancelled before the executor, so pending delayed tasks such as API
		// retries stop first; shutdownNow then interrupts running calls.
		taskScheduler.cancel();
		executor.shutdownNow();
	}
}
