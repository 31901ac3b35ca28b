/*
 * Robolectric tests that drive the app state bridge the way Unity would. Each test starts the SDK
 * through the harness and registers the app state callback proxy. It then calls static bridge
 * methods, which answer with JSON result strings, and reads the callbacks Unity received as
 * "method owner" strings. The helpers share the harness, created before each test and closed after
 * it, and the field holding the params of the last callback read, which conflict() and the failure
 * checks inspect. Server behaviour is steered through the harness's API stub, whose recorded
 * setAppState calls lastBackup() reads.
 */
package galnofen.unity.androidbridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import galnofen.android.Galnofen;
import galnofen.android.SdkHarness;
import galnofen.android.core.services.AESEncryptor;
import galnofen.unity.androidbridge.appstate.AppStateBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GalnofenApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
	/**
	 * Callback registration naming the app state callback proxy; start() passes it after init on
	 * every launch or restart.
	 */
	private static final String PROXY = "{\"interfaces\":[{\"androidProxyClass\":"
			+ "\"galnofen.unity.androidbridge.appstate.AppStateCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":[]}";
	/**
	 * The exact result a successful void bridge call returns, compared as a whole string, so a
	 * change in key order or spacing in the bridge's output fails these tests.
	 */
	private static final String OK = "{\"type\":\"void\",\"shouldThrowException\":false}";
	private SdkHarness sdk;
	/** The params of the last callback events() saw. */
	private JSONObject last;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** Starts the SDK, waits for init (app state needs it) and adds Unity's app state callback. */
	private void start(JSONObject settings) throws Exception {
		// The first call launches with the given settings; later calls restart the same host,
		// which keeps its database, so a test can check what survives a restart. Settings passed
		// to a later call are not used.
		if (sdk.host == null) {
			sdk.launch(settings);
		} else {
			sdk.restart();
		}
		sdk.await(() -> Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());
		GalnofenCallbackCenterBridge.addCallback(PROXY);
	}

	/** Waits for that many app state callbacks to reach Unity; returns them as "method owner". */
	private List<String> events(int count) throws Exception {
		// After at least count messages have come, settling lets late extras arrive too, so the
		// returned list can hold more than count and the callers' equality checks would catch
		// them.
		sdk.await(() -> SdkHarness.messages("AppStateCallback").size() >= count);
		sdk.settle();
		List<String> events = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("AppStateCallback")) {
			// Each pass overwrites last, so after the loop it holds the params of the final
			// message.
			last = message.getJSONObject("params");
			events.add(message.getString("method") + " " + last.optString("owner"));
		}
		// Clearing makes the next call count from zero again.
		UnityPlayer.messages.clear();
		return events;
	}

	private static Object value(String result) throws Exception {
		// opt gives null when the result has no value key.
		return new JSONObject(result).opt("value");
	}

	private static List<String> names(String owner) throws Exception {
		// getNames answers with a JSON array encoded as a string inside value, so it is parsed
		// twice.
		JSONArray array = new JSONArray((String) value(AppStateBridge.getNames(owner)));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			names.add(array.getString(i));
		}
		// Natural ordering makes the comparison independent of the order the bridge lists names
		// in.
		names.sort(null);
		return names;
	}

	private static void set(String owner, String... pairs) {
		// Pairs run name, value, name, value; each set must succeed, then one save commits them
		// all.
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(OK, AppStateBridge.set(owner, pairs[i], pairs[i + 1]));
		}
		assertEquals(OK, AppStateBridge.save(owner));
	}

	private static void assertRefused(String result, String reason) throws Exception {
		JSONObject json = new JSONObject(result);
		// A refusal is a result flagged to throw whose value carries the message, which also
		// serves as the assert's failure text.
		assertTrue(json.getBoolean("shouldThrowException"));
		assertTrue(json.getString("value"), json.getString("value").contains(reason));
	}

	/** Sorted, so that JSON objects compare whatever their key order. */
	private static String sorted(JSONObject json) {
		// TreeMap orders the keys, so data with level before coins still prints as {coins=120,
		// level=3}; a JSON null value prints as null, as in {b=null}.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map.toString();
	}

	/** The data of the last setAppState this device sent. */
	private String lastBackup() throws Exception {
		List<JSONObject> calls = sdk.server.api.calls("setAppState");
		// Only the last recorded call is read; this throws if no setAppState was sent.
		return sorted(calls.get(calls.size() - 1).getJSONObject("params").getJSONObject("appState").getJSONObject("data"));
	}

	/** Another device puts this state on the server. */
	private void otherDevice(String owner, String data) throws Exception {
		// The data string is spliced in as raw JSON, so it must itself be a valid JSON object; the
		// header's device name, tablet, is what a conflict later shows.
		sdk.server.api.methods.get("setAppState").answer(new JSONObject("{\"owner\":\"" + owner
				+ "\",\"replace\":true,\"appState\":{\"header\":{\"deviceName\":\"tablet\"},\"data\":" + data + "}}"));
	}

	/** Restores the owner, which meets a conflict; returns the conflict's objectId. */
	private String conflict(String owner) throws Exception {
		// The restore call itself returns OK; the conflict arrives as exactly one callback whose
		// params hold the conflict object.
		assertEquals(OK, AppStateBridge.restore(owner));
		assertEquals(Arrays.asList("onAppStateConflict " + owner), events(1));
		return last.getJSONObject("appStateConflict").getString("objectId");
	}

	/** Values kept per owner, unsaved ones too; a restart keeps the saved ones, stored encrypted. */
	@Test
	public void valuesAreKeptPerOwnerAndOnlySavedOnesOutliveARestart() throws Exception {
		start(null);
		assertEquals(OK, AppStateBridge.set("p1", "coins", "120"));
		assertEquals(OK, AppStateBridge.set("p1", "level", "3"));
		assertEquals(OK, AppStateBridge.set("p2", "coins", "7"));
		assertEquals("120", value(AppStateBridge.get("p1", "coins")));
		assertEquals("7", value(AppStateBridge.get("p2", "coins")));
		assertEquals(true, value(AppStateBridge.containsName("p1", "level")));
		assertEquals(OK, AppStateBridge.unset("p1", "level"));
		assertEquals(false, value(AppStateBridge.containsName("p1", "level")));
		assertEquals(Arrays.asList("coins"), names("p1"));
		assertEquals(OK, AppStateBridge.save("p1"));
		assertEquals(OK, AppStateBridge.set("p1", "gems", "5"));
		assertEquals(Arrays.asList("coins", "gems"), names("p1"));

		// Reading the journal table directly checks that saved values are stored encrypted with
		// the API key: the stored text differs from 120 yet decrypts to it.
		String path = sdk.host.get().getDatabasePath("galnofen_appstate.db").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT value FROM journal WHERE owner = ? AND name = ?", new String[] { "p1", "coins" });
		assertTrue(cursor.moveToFirst());
		assertNotEquals("120", cursor.getString(0));
		assertEquals("120", new AESEncryptor(Galnofen.getInstance().getGalnofenContext().getApiKey()).decrypt(cursor.getString(0)));
		cursor.close();
		db.close();

		// Restarting the same host brings back the saved coins, while the unsaved gems and p2's
		// never-saved coins are gone.
		start(null);
		assertEquals("120", value(AppStateBridge.get("p1", "coins")));
		assertEquals("unsaved", Arrays.asList("coins"), names("p1"));
		assertEquals(Arrays.asList(), names("p2"));
	}

	/** The envars' limits (rows, name and value size) and reserved names come back as errors. */
	@Test
	public void limitsAndReservedNamesAreRefused() throws Exception {
		// Limits set here: two rows, names of at most five characters, values of at most four.
		start(new JSONObject("{\"plugins\":{\"appstate\":{\"limits\":{\"rowCount\":2,\"nameSize\":5,\"valueSize\":4}}}}"));
		assertEquals(OK, AppStateBridge.set("p1", "a", "1"));
		assertEquals(OK, AppStateBridge.set("p1", "b", "2"));
		assertRefused(AppStateBridge.set("p1", "c", "3"), "reach the limit 2");
		assertEquals("a row at the limit can change", OK, AppStateBridge.set("p1", "a", "4444"));
		assertRefused(AppStateBridge.set("p1", "a", "55555"), "value cannot be longer than 4");
		// Unsetting b frees a row, so c fits afterwards.
		assertEquals(OK, AppStateBridge.unset("p1", "b"));
		assertRefused(AppStateBridge.set("p1", "sixsix", "1"), "name cannot be longer than 5");
		assertEquals(OK, AppStateBridge.set("p1", "c", "3"));
		// The name galnofen, the owner Galnofen1 and a backup of owner galnofen are each refused.
		assertRefused(AppStateBridge.set("p1", "galnofen", "1"), "reserved name");
		assertRefused(AppStateBridge.set("Galnofen1", "d", "1"), "reserved name");
		assertRefused(AppStateBridge.backup("galnofen"), "reserved name");
		// The refused sets left nothing behind.
		assertEquals(Arrays.asList("a", "c"), names("p1"));
	}

	/** A backup, a restore with nothing new, then a change on the server fails the backup as a conflict. */
	@Test
	public void backupRestoreAndAChangeOnTheServer() throws Exception {
		start(null);
		set("p1", "coins", "120", "level", "3");
		// backup returns OK at once; its outcome arrives later as a callback.
		assertEquals(OK, AppStateBridge.backup("p1"));
		assertEquals(Arrays.asList("onAppStateBackupComplete p1"), events(1));
		assertEquals("{coins=120, level=3}", lastBackup());
		// A restore right after a backup finds nothing new and completes.
		assertEquals(OK, AppStateBridge.restore("p1"));
		assertEquals(Arrays.asList("onAppStateRestoreComplete p1"), events(1));

		// The server now holds coins 999 from the tablet while this device saved 130, so the
		// backup fails with a conflict instead of overwriting.
		otherDevice("p1", "{\"coins\":\"999\"}");
		set("p1", "coins", "130");
		assertEquals(OK, AppStateBridge.backup("p1"));
		assertEquals(Arrays.asList("onAppStateBackupFail p1"), events(1));
		assertTrue(last.getString("exception").contains("AppStateConflictException"));

		// An owner never backed up has no state on the server, so its restore fails.
		assertEquals(OK, AppStateBridge.restore("nobody"));
		assertEquals(Arrays.asList("onAppStateRestoreFail nobody"), events(1));
		assertTrue(last.getString("exception").contains("AppState not found"));
	}

	/** A conflict settled by the server's data, then one settled by this device's. */
	@Test
	public void conflictsAreSettledBothWays() throws Exception {
		start(null);
		set("p1", "coins", "120");
		// Consuming the first backup's callback leaves the conflict as the only callback seen
		// next.
		AppStateBridge.backup("p1");
		events(1);
		otherDevice("p1", "{\"coins\":\"999\",\"gems\":\"5\"}");
		set("p1", "coins", "130");
		String id = conflict("p1");
		JSONObject shown = last.getJSONObject("appStateConflict");
		assertEquals("tablet", shown.getString("deviceName"));
		assertEquals("{coins=999, gems=5}", sorted(shown.getJSONObject("data")));
		assertTrue(shown.getLong("lastModified") > 0);

		// Taking the server's side: the restore completes, the local values become coins 999 and
		// gems 5, and the next backup meets no conflict.
		AppStateBridge.AppStateConflict.restore(id);
		assertEquals(Arrays.asList("onAppStateRestoreComplete p1"), events(1));
		assertEquals("999", value(AppStateBridge.get("p1", "coins")));
		assertEquals(Arrays.asList("coins", "gems"), names("p1"));
		AppStateBridge.backup("p1");
		assertEquals("the server's data is this device's now", Arrays.asList("onAppStateBackupComplete p1"), events(1));

		set("p1", "coins", "150");
		otherDevice("p1", "{\"coins\":\"1000\"}");
		// Keeping this device's side: replace sends coins 150 together with gems 5 from the
		// earlier restore, and reports back as a restore completion.
		AppStateBridge.AppStateConflict.replace(conflict("p1"));
		assertEquals(Arrays.asList("onAppStateRestoreComplete p1"), events(1));
		assertEquals("{coins=150, gems=5}", lastBackup());
		assertEquals("150", value(AppStateBridge.get("p1", "coins")));
		// A restore afterwards finds nothing newer on the server.
		AppStateBridge.restore("p1");
		assertEquals("this device's data is the server's now", Arrays.asList("onAppStateRestoreComplete p1"), events(1));
	}

	/** A backup sends only the journal and applies it; so does a restore that finds nothing new. */
	@Test
	public void theJournalIsSentAndAppliedOnce() throws Exception {
		start(null);
		set("p1", "a", "1", "b", "2");
		AppStateBridge.backup("p1");
		events(1);
		// After the first backup only the unset of b is pending, so the next backup sends
		// {b=null}, and one more sends an empty journal.
		assertEquals(OK, AppStateBridge.unset("p1", "b"));
		AppStateBridge.save("p1");
		AppStateBridge.backup("p1");
		assertEquals(Arrays.asList("onAppStateBackupComplete p1"), events(1));
		assertEquals("{b=null}", lastBackup());
		AppStateBridge.backup("p1");
		events(1);
		assertEquals("{}", lastBackup());

		set("p1", "t", "9");
		assertEquals(OK, AppStateBridge.unset("p1", "t"));
		AppStateBridge.save("p1");
		AppStateBridge.restore("p1");
		assertEquals(Arrays.asList("onAppStateRestoreComplete p1"), events(1));
		assertEquals("void", new JSONObject(AppStateBridge.get("p1", "t")).getString("type"));
		assertEquals(Arrays.asList("a"), names("p1"));
	}

	/** A restore that reaches no server fails; a backup answered without params fails and the next one goes. */
	@Test
	public void failuresReachUnityAndTheNextBackupGoes() throws Exception {
		start(null);
		// The stub fails the next three API calls, so this restore gets no server answer and
		// fails.
		sdk.server.api.failNext = 3;
		assertEquals(OK, AppStateBridge.restore("p1"));
		assertEquals(Arrays.asList("onAppStateRestoreFail p1"), events(1));

		set("p1", "x", "1");
		set("p2", "y", "2");
		// A one-shot handler answers the first setAppState with null and puts the original handler
		// back, so only p1's backup gets a reply without params.
		GalnofenApiStub.Method setAppState = sdk.server.api.methods.get("setAppState");
		sdk.server.api.methods.put("setAppState", params -> {
			sdk.server.api.methods.put("setAppState", setAppState);
			return null;
		});
		AppStateBridge.backup("p1");
		AppStateBridge.backup("p2");
		// The failed backup's callback carries owner null, and p2's queued backup still goes out
		// and completes.
		assertEquals(Arrays.asList("onAppStateBackupFail null", "onAppStateBackupComplete p2"), events(2));
	}

	/** Backups of several owners go one after the other; none goes out while a conflict is settled. */
	@Test
	public void backupsQueueAndWaitForARestore() throws Exception {
		start(null);
		set("p1", "x", "1");
		set("p2", "y", "2");
		assertEquals(OK, AppStateBridge.backup("p1"));
		// Two backups issued back to back complete in order, and the last data sent is p2's.
		assertEquals(OK, AppStateBridge.backup("p2"));
		assertEquals(Arrays.asList("onAppStateBackupComplete p1", "onAppStateBackupComplete p2"), events(2));
		assertEquals("{y=2}", lastBackup());

		otherDevice("p1", "{\"x\":\"5\"}");
		AppStateBridge.AppStateConflict.replace(conflict("p1"));
		// While replace is settling the conflict, a new backup of p1 is refused; once the restore
		// completes, the same backup succeeds.
		assertRefused(AppStateBridge.backup("p1"), "restore in progess");
		assertEquals(Arrays.asList("onAppStateRestoreComplete p1"), events(1));
		AppStateBridge.backup("p1");
		assertEquals(Arrays.asList("onAppStateBackupComplete p1"), events(1));
	}
}
