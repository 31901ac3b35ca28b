/*
 * Checks UtilsBridge's one-shot utilities and its unzip, which reports to a Unity object by
 * message. A zip is built in a temporary folder with a directory entry, a file inside it and a
 * file whose folder has no entry. It is unzipped next to an archive that does not exist, and the
 * test checks that each call sends exactly one message and that both files are written.
 */
package galnofen.unity.androidbridge;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.unity3d.player.UnityPlayer;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.utils.TestLog;
import galnofen.unity.androidbridge.utils.UtilsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** The utilities answer; an unzip reports success, or after a failure only the failure. */
	@Test
	public void utilitiesAnswerAndUnzipReportsOnce() throws Exception {
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", UtilsBridge.Sha1("abc".getBytes(StandardCharsets.UTF_8)));
		assertEquals("en", UtilsBridge.getDeviceLanguage());
		assertTrue(new File(UtilsBridge.getExternalStoragePath()).isAbsolute());
		assertTrue(TestLog.verifyAPKSignature("game.apk", "project"));

		File zip = folder.newFile("assets.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A directory entry carrying no data must be created as a folder, not written as a file.
		out.putNextEntry(new ZipEntry("levels/"));
		out.putNextEntry(new ZipEntry("levels/one.txt"));
		out.write("level one".getBytes(StandardCharsets.UTF_8));
		// a file in a folder that has no entry of its own
		out.putNextEntry(new ZipEntry("maps/two.txt"));
		out.write("map two".getBytes(StandardCharsets.UTF_8));
		out.close();
		File target = folder.newFolder("out");
		// Both unzips answer through UnityPlayer.messages under the object name passed last.
		UtilsBridge.UnzipFile(zip.getPath(), target.getPath(), "Unzipper");
		UtilsBridge.UnzipFile(new File(target, "missing.zip").getPath(), target.getPath(), "Unzipper");
		sdk.await(() -> UnityPlayer.messages.size() == 2);
		// After two messages arrive, the main looper is settled and the count checked again, so a
		// late third message would fail the test.
		sdk.settle();
		assertEquals(2, UnityPlayer.messages.size());
		// Success names the archive path, not the target folder.
		assertTrue(UnityPlayer.messages.contains("Unzipper onZipHelperUnzipSuccess " + zip.getPath()));
		// Failure names the archive that could not be opened, here "<target>/missing.zip".
		assertTrue(UnityPlayer.messages.contains("Unzipper onZipHelperUnzipFailed " + target.getPath() + "/missing.zip"));
		assertEquals("level one", new String(Files.readAllBytes(new File(target, "levels/one.txt").toPath()), StandardCharsets.UTF_8));
		// The maps folder must be made from the file's own path, since the zip has no entry for
		// it.
		assertEquals("map two", new String(Files.readAllBytes(new File(target, "maps/two.txt").toPath()), StandardCharsets.UTF_8));
		// A success report naming the target folder would mean the failed unzip was reported as a
		// success.
		assertFalse(UnityPlayer.messages.toString().contains("onZipHelperUnzipSuccess " + target.getPath()));
	}
}
