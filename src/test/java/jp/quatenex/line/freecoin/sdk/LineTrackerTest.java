/*
 * Tests LineTracker against a local StubServer that takes its conversion requests. Each test
 * points Constants.REQUEST_URL at the stub, starts the tracker on the application context and
 * stops it afterwards. A referrer reaches LineFreeCoinReceiver by a broadcast to its class. The
 * events are sent off the test thread, so the test polls each action's status until it turns DONE
 * or a set value. The stub's digests, conversions and requests show which clicks the server knows
 * and what the tracker sent.
 */
package jp.quatenex.line.freecoin.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LineTrackerStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LineTrackerTest {
	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// All requests go to the stub's "line/conversion" path unless a test points it elsewhere.
		Constants.REQUEST_URL = server.getUrl() + "line/conversion";
		context = RuntimeEnvironment.getApplication();
		LineTracker.startTracker(context);
	}

	@After
	public void tearDown() {
		LineTracker.stopTracker();
		server.stop();
	}

	/** Delivers the install-referrer broadcast to the receiver the manifest declares. */
	private void deliverReferrer(String referrer) {
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setClassName(context, LineFreeCoinReceiver.class.getName()).putExtra("referrer", referrer));
		// The broadcast is only delivered once the main looper runs, so the referrer is stored
		// before any event is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitStatus(String action, int status) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, so about ten seconds, and then asserts with the
		// action's name as the message.
		for (int i = 0; i < 100 && LineTracker.getInstance().getStatus(action) != status; i++) {
			Thread.sleep(100);
		}
		assertEquals(action, status, LineTracker.getInstance().getStatus(action));
	}

	@Test
	public void referrerInstallAndActionReachServerAndTurnDone() throws Exception {
		// The digest is known before the first request, so the install is accepted at once.
		LineTrackerStub.addDigest("LINEa1");
		deliverReferrer("LINEa1");
		LineTracker.getInstance().sendInstallEvent();
		LineTracker.getInstance().sendActionEvent("tutorial");
		awaitStatus(LineTracker.ACTION_INSTALL, LineTracker.DONE);
		awaitStatus("tutorial", LineTracker.DONE);
		// Both conversions are recorded for the referrer in the order they were sent.
		assertEquals(Arrays.asList("install", "tutorial"), Arrays.asList(LineTrackerStub.getConversions("LINEa1").toArray()));
	}

	@Test
	public void retryAnswerIsRetried() throws Exception {
		deliverReferrer("LINEb2");
		LineTracker.getInstance().sendInstallEvent();
		// Waits until the first request has reached the stub before it learns the digest.
		for (int i = 0; i < 100 && LineTrackerStub.getRequests().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// the click reaches the server after the first request: it asked for a retry
		LineTrackerStub.addDigest("LINEb2");
		awaitStatus(LineTracker.ACTION_INSTALL, LineTracker.DONE);
		// Two requests for the same referrer and action, with 0 and then 1 as their last field.
		assertEquals(Arrays.asList("LINEb2 install 0", "LINEb2 install 1"), LineTrackerStub.getRequests());
	}

	@Test
	public void answerThatIsNotJsonIsRetried() throws Exception {
		AtomicBoolean garbled = new AtomicBoolean();
		server.handle("/line/garbled", exchange -> {
			// getAndSet returns false only on the first call, so the first request gets HTML and
			// every later one gets the normal stub answer.
			if (garbled.getAndSet(true)) {
				new LineTrackerStub().handle(exchange);
			} else {
				StubServer.respond(exchange, 200, "text/html", "<html>busy</html>");
			}
		});
		// Sends the tracker to the path that first answers with HTML.
		Constants.REQUEST_URL = server.getUrl() + "line/garbled";
		LineTrackerStub.addDigest("LINEc3");
		deliverReferrer("LINEc3");
		LineTracker.getInstance().sendInstallEvent();
		awaitStatus(LineTracker.ACTION_INSTALL, LineTracker.DONE);
	}

	@Test
	public void referrerNotFromLineStopsSending() throws Exception {
		// The referrer does not start with "LINE", so no request may be sent for it.
		deliverReferrer("utm_source=other");
		LineTracker.getInstance().sendInstallEvent();
		// queued as pending, then dropped back to never sent when the worker sees no LINE referrer
		awaitStatus(LineTracker.ACTION_INSTALL, -1);
		// An action sent after the referrer was found to be foreign must not be sent either.
		LineTracker.getInstance().sendActionEvent("tutorial");
		// after a restart the stored referrer cancels sending at once
		LineTracker.stopTracker();
		LineTracker.startTracker(context);
		LineTracker.getInstance().sendInstallEvent();
		assertEquals(-1, LineTracker.getInstance().getStatus(LineTracker.ACTION_INSTALL));
		assertEquals(-1, LineTracker.getInstance().getStatus("tutorial"));
		// Neither the install nor the action ever reached the server.
		assertEquals(0, LineTrackerStub.getRequests().size());
	}
}
