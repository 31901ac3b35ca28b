/*
 * Gives each test a freshly initialised monetization SDK. Before each test a StubServer starts,
 * the SDK's base URL is pointed at its "nativex/" path, an activity is built, and the SDK is
 * initialised with fixed inputs and a listener that appends to results. After each test the
 * session is ended, and the fixture waits for it to close before it releases the managers and
 * stops the server. The SDK works asynchronously, so tests wait through waitFor, which
 * nextStartedActivity and redeem build on.
 */
package com.nativex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.manager.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Starts the stand-in server, points the SDK at it and initialises it for a publishing app the way
 * W3iPlugin does; SDK results are collected as "RESULT actionType".
 */
public abstract class NativexServerFixture {
	protected static final int PUBLISHER_APP_ID = 4001;

	protected StubServer server;
	protected Activity activity;
	/**
	 * Each SDK result is stored as the result, a space, then the action type, so tests compare
	 * strings such as "ACTION_COMPLETE 3".
	 */
	protected final List<String> results = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Set before initialize, so every request the SDK makes during a test goes to the server.
		ServerConfig.setBaseUrl(server.getUrl() + "nativex/");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(PUBLISHER_APP_ID);
		inputs.setApplicationName("Test game");
		inputs.setPackageName(activity.getPackageName());
		inputs.setPublisherUserId("player-1");
		MonetizationManager.initialize(activity, inputs);
		MonetizationManager.setSDKResultListener((result, actionType) -> results.add(result + " " + actionType));
	}

	@After
	public void stopServer() {
		MonetizationManager.endSession();
		// Ending the session is asynchronous, and this wait lets it finish before the managers are
		// released and the server stops.
		waitFor(() -> !SessionManager.hasSession());
		AdvertiserManager.release();
		MonetizationManager.release();
		server.stop();
	}

	/** Runs the UI thread's queue until condition holds; the SDK's requests run meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten seconds in all; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling the main looper runs the UI work posted to it, such as SDK callbacks; the
			// short sleep gives background requests time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected Intent nextStartedActivity() {
		// A one-element array lets the lambda keep the intent it polled; each poll takes one
		// started intent off Robolectric's queue, so consecutive calls return consecutive
		// launches.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	protected List<Balance> redeem() {
		List<List<Balance>> redeemed = new ArrayList<>();
		// Only the first callback's list is kept; an empty list means nothing was owed, which
		// tests assert.
		MonetizationManager.redeemCurrency(activity, balances -> redeemed.add(balances), false);
		waitFor(() -> !redeemed.isEmpty());
		return redeemed.get(0);
	}
}
