/*
 * Checks that an uncaught exception on any thread in one run is reported in the next run, and in
 * no later one. The crash is reported through CrashReportCallbackProxy once a callback is added
 * after a restart.
 */
package galnofen.android;

import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private static final String PROXY = "{\"interfaces\":[{\"androidProxyClass\":"
			+ "\"galnofen.unity.androidbridge.crashreport.CrashReportCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":[]}";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** A crash in one run is reported in the next, and only there. */
	@Test
	public void aCrashIsReportedOnTheNextStart() throws Exception {
		sdk.launch(null);
		GalnofenCallbackCenterBridge.addCallback(PROXY);
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash on purpose");
			}
		});
		crashing.start();
		// Joining makes sure the uncaught exception has been handled before the check below.
		crashing.join();
		// The crash is not reported in the run where it happened.
		assertEquals(0, SdkHarness.messages("onPreviousCrashDetect").size());

		sdk.restart();
		GalnofenCallbackCenterBridge.addCallback(PROXY);
		assertEquals(1, SdkHarness.messages("onPreviousCrashDetect", "CrashReportCallback").size());

		// restart does not clear Unity's messages, so a count still at 1 after the third run means
		// that run reported nothing.
		sdk.restart();
		GalnofenCallbackCenterBridge.addCallback(PROXY);
		assertEquals(1, SdkHarness.messages("onPreviousCrashDetect").size());
	}
}
