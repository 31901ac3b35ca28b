/*
 * The LINE free-coin tracker example: does the library's caller's part and no more, under
 * Robolectric, against the stand-in tracker server. Run: mvn -q test -Dtest=LineTrackerExample
 */
package lineexample;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.quatenex.line.freecoin.sdk.Constants;
import jp.quatenex.line.freecoin.sdk.LineFreeCoinReceiver;
import jp.quatenex.line.freecoin.sdk.LineTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LineTrackerStub;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineTrackerExample {
	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		// the tracker server's address is the app's setting
		Constants.REQUEST_URL = server.getUrl() + "line/conversion";
		// the user taps LINE's ad: the server hands out a digest that reaches the app as the referrer
		LineTrackerStub.addDigest("LINEexample");

		Context context = RuntimeEnvironment.getApplication();
		LineTracker.startTracker(context);
		// Google Play delivers the install referrer to the receiver in the manifest
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setClassName(context, LineFreeCoinReceiver.class.getName()).putExtra("referrer", "LINEexample"));
		// Robolectric queues the broadcast on the main looper; idling here runs the receiver, so
		// the referrer is stored before the events below are sent.
		shadowOf(Looper.getMainLooper()).idle();

		LineTracker tracker = LineTracker.getInstance();
		tracker.sendInstallEvent();
		tracker.sendActionEvent("tutorial");
		// Polls at most 100 times 100 ms, about 10 seconds, until both statuses are DONE; the
		// lines below print whatever they reached.
		for (int i = 0; i < 100 && (tracker.getStatus(LineTracker.ACTION_INSTALL) != LineTracker.DONE
				|| tracker.getStatus("tutorial") != LineTracker.DONE); i++) {
			Thread.sleep(100);
		}
		System.out.println("install status " + tracker.getStatus(LineTracker.ACTION_INSTALL));
		System.out.println("tutorial status " + tracker.getStatus("tutorial"));
		System.out.println("conversions at the server " + LineTrackerStub.getConversions("LINEexample"));
		LineTracker.stopTracker();
		server.stop();
	}
}
