/*
 * Drives the SDK's API path from the Unity side through GalnofenBridge against a test server, then
 * checks what reached Unity and what the server recorded. Each test launches the SDK, registers
 * handlers for the methods whose answers it wants, calls executeApi, and waits for Unity messages
 * or server calls before asserting. The server's per-method behaviour and its failNext count shape
 * the answers, and its call log gives the order in which requests arrived.
 */
package galnofen.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GalnofenApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * Lists the apiMethod of every call the server recorded, in arrival order; a call without one
	 * gives an empty string.
	 */
	private List<String> methodsCalled() {
		List<String> methods = new ArrayList<String>();
		for (JSONObject call : sdk.server.api.calls) {
			methods.add(call.optString("apiMethod"));
		}
		return methods;
	}

	/** A method registered from Unity gets its answer, or its refusal, as an api message. */
	@Test
	public void unityCallsTheApiAndGetsTheAnswer() throws Exception {
		// The server answers "deny" with a refusal, which is expected to come back to Unity as
		// handleFailure.
		sdk.server.api.methods.put("deny", params -> {
			throw new GalnofenApiStub.Refusal("NOT_ALLOWED", "DENIED", "not for you");
		});
		sdk.launch(null);
		GalnofenBridge.registerApiHanlder("echo");
		GalnofenBridge.registerApiHanlder("deny");
		GalnofenBridge.executeApi("echo", "{\"score\":42}");
		GalnofenBridge.executeApi("deny", "{\"score\":1}");
		// Only deny's answer is awaited; echo's is read below without a wait, so the test counts
		// on it having come first.
		sdk.await(() -> SdkHarness.messages("\"apiMethod\":\"deny\"").size() == 1);

		JSONObject answer = SdkHarness.messages("\"apiMethod\":\"echo\"").get(0);
		assertEquals("handleResponse", answer.getString("method"));
		assertEquals(42, answer.getJSONObject("apiPayload").getJSONObject("params").getInt("score"));
		assertFalse(answer.has("exceptions"));
		JSONObject refusal = SdkHarness.messages("\"apiMethod\":\"deny\"").get(0);
		assertEquals("handleFailure", refusal.getString("method"));
		assertEquals("DENIED", refusal.getJSONObject("apiPayload").getJSONObject("apiError").getString("subtype"));
		// The refusal's code, subtype and message are joined as code/subtype: message, here
		// NOT_ALLOWED/DENIED: not for you.
		assertEquals("NOT_ALLOWED/DENIED: not for you", refusal.getJSONArray("exceptions").getString(0));
		assertEquals(Galnofen.getDeviceId().getInstallId(), new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
		assertEquals("{}", GalnofenBridge.getCargo());
	}

	/** Init is retried for as long as it takes; calls made meanwhile follow it once, in arrival order. */
	@Test
	public void callsBeforeInitWaitAndFollowItInOrder() throws Exception {
		// The expected log below shows four failed inits followed by a fifth that succeeds.
		sdk.server.api.failNext = 4;
		sdk.launch(null);
		GalnofenBridge.registerApiHanlder("c");
		for (String method : new String[] { "a", "b", "c" }) {
			GalnofenBridge.executeApi(method, "{}");
		}
		sdk.await(() -> SdkHarness.messages("\"apiMethod\":\"c\"").size() == 1);
		// checkAppVersion runs right after the successful init, ahead of the waiting calls; a and
		// b reach the server even though only c has a handler.
		assertEquals(Arrays.asList("init", "init", "init", "init", "init", "checkAppVersion", "a", "b", "c"),
				methodsCalled());

		// a later init's answer sends none of them again
		GalnofenBridge.executeApi("init", "{}");
		sdk.await(() -> sdk.server.api.calls.size() == 10);
		// Settling after the tenth call shows that no resend of a, b or c comes later.
		sdk.settle();
		assertEquals(Arrays.asList("init", "init", "init", "init", "init", "checkAppVersion", "a", "b", "c", "init"),
				methodsCalled());
	}

	/** A call that reaches no server goes again while attempts remain, then fails. */
	@Test
	public void callsAreRetriedThenFail() throws Exception {
		sdk.launch(null);
		// Waits for init and checkAppVersion so that the failNext counts set below fall on x
		// alone.
		sdk.await(() -> sdk.server.api.calls.size() == 2);
		GalnofenBridge.registerApiHanlder("x");
		sdk.server.api.failNext = 2;
		GalnofenBridge.executeApi("x", "{\"n\":1}");
		sdk.await(() -> SdkHarness.messages("handleResponse").size() == 1);
		sdk.server.api.failNext = 3;
		GalnofenBridge.executeApi("x", "{\"n\":2}");
		sdk.await(() -> SdkHarness.messages("handleFailure").size() == 1);

		// Two failures then a success give three x calls; three failures use up the attempts and
		// give three more, so each call gets three tries.
		assertEquals(Arrays.asList("init", "checkAppVersion", "x", "x", "x", "x", "x", "x"), methodsCalled());
		JSONObject failure = SdkHarness.messages("handleFailure").get(0);
		assertTrue(failure.getJSONArray("exceptions").getString(0).contains("HTTP 503"));
		assertEquals(2, failure.getJSONObject("apiPayload").getJSONObject("params").getInt("n"));
	}
}
