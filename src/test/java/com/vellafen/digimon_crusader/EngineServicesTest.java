/*
 * Calls the engine's private callbacks in jinNatives by reflection and checks their effects on the
 * started jinActivity. The callbacks cover resource and on-demand downloads from StandInServer
 * with their checksum rules, game data and file reads, sounds, textures, the movie dialog, the
 * clipboard, text and AES conversion, screen sleep, logging, analytics and finishing. Each test
 * serves a fresh temporary folder. serve writes a file there and returns its download list line,
 * and downloaded or waitFor let background transfers finish before files are checked.
 */
package com.vellafen.digimon_crusader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.GameStart;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private jinActivity game;
	private File www;

	@Before
	public void start() throws Exception {
		GameStart.wifi(true);
		game = Robolectric.buildActivity(jinActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		www = tmp.newFolder();
		StandInServer.start(www);
	}

	/** jinNatives' private callback, called as the engine calls it: by name */
	static Object engine(String name, Object... args) throws Exception {
		// Matches on the name alone and invokes the first match with a null receiver, so the name
		// must be unique among the declared static methods; invoke unboxes boxed arguments.
		for (Method m : jinNatives.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** a file on the stand-in server; its line of the engine's list (url,name,md5) */
	String serve(String name, String text, String md5) throws Exception {
		Files.write(new File(www, name).toPath(), text.getBytes(UTF_8));
		// A given md5 replaces the computed one, so serve("c.txt", "changed", md5("other")) lists
		// a checksum that its content fails.
		return "http://files.example/" + name + "," + name + "," + (md5 != null ? md5 : md5(text));
	}

	static String md5(String text) throws Exception {
		// %032x keeps leading zeros, so a digest whose first byte is 0x0a gives "0a…" and always
		// 32 hex digits; signum 1 keeps the value positive.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
	}

	static File res(String name) {
		return new File(GameResourceHelper.getResPath(name));
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 300 rounds of 50 ms, about 15 seconds, each draining the main looper so posted
		// results run; the final assert fails on a timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** the progress dialog of the download just asked for, until it closes */
	static void downloaded() throws Exception {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	static boolean logged(int type, String msg) {
		return ShadowLog.getLogsForTag("jinActivity").stream().anyMatch(l -> l.type == type && l.msg.equals(msg));
	}

	@Test
	public void resourceDownloads() throws Exception {
		String list = serve("a.txt", "append file", null) + "\n"
				+ serve("b.mva", "archive", null) + "\n" + serve("c.txt", "changed", md5("other"))
				// larger than a worker's 4 MiB slot; a server that stops sending
				+ "\n" + serve("big.bin", "x".repeat((4 << 20) + 1), null) + "\nhttp://" + StandInServer.STALL_HOST + "/s,s,x";
		// The count returned is 5, the number of list lines, failures included.
		assertEquals(5, engine("OnGetAppendFiles", 1, list, 2));
		downloaded();
		assertTrue(logged(Log.ERROR, "download failed: big.bin") && logged(Log.ERROR, "download failed: s"));
		// Neither the 4 MiB + 1 = 4194305 byte file nor the stalled transfer leaves a file behind.
		assertFalse(res("big.bin").exists());
		assertEquals("append file", new String(Files.readAllBytes(res("a.txt").toPath()), UTF_8));
		// A .mva download is stored as .$$$ in the resource folder, and that folder is the one
		// given to the engine for extraction.
		assertEquals("archive", new String(Files.readAllBytes(res("b.$$$").toPath()), UTF_8));
		assertEquals(res("b.$$$").getParent(), EngineStandIn.extractPath());
		// a file that fails its check is not left under its name
		assertTrue(logged(Log.ERROR, "download failed: c.txt"));
		assertFalse(res("c.txt").exists());
		assertNull(game.OnReadFile("c.txt", 0, 7));
		assertEquals("1", game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).getString("start", ""));

		// on-demand: both missing on the server, then one arrives
		String[] ondemand = { "http://files.example/d.txt,d.txt," + md5("d"), "http://files.example/e.txt,e.txt," + md5("e") };
		// Neither d.txt nor e.txt is in www yet, so both stay listed as remaining.
		engine("OnGetOndemandFiles", 2, ondemand);
		downloaded();
		String[] remain = (String[]) engine("getRemainOndemandFileList");
		Arrays.sort(remain);
		assertArrayEquals(new String[] { "d.txt", "e.txt" }, remain);
		serve("d.txt", "d", null);
		// Only d.txt is served now, so the second pass leaves e.txt as the only one remaining.
		engine("OnGetOndemandFiles", 3, ondemand);
		downloaded();
		assertArrayEquals(new String[] { "e.txt" }, (String[]) engine("getRemainOndemandFileList"));
		assertTrue(res("d.txt").exists());

		// Deleting the on-demand files removes d.txt but not a.txt from the list download;
		// downloadFileDeleteAll then removes the list's files.
		engine("ondemandFileDeleteAll");
		assertEquals(0, ((String[]) engine("getRemainOndemandFileList")).length);
		assertFalse(res("d.txt").exists());
		assertTrue(res("a.txt").exists());
		engine("downloadFileDeleteAll");
		assertFalse(res("a.txt").exists() || res("b.$$$").exists());
	}

	@Test
	public void filesSoundsTexturesMovie() throws Exception {
		assertTrue((Boolean) engine("OnWriteGameData", "save", new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) engine("OnReadGameData", "save", 3));
		Files.write(res("r.bin").toPath(), "0123456789".getBytes(UTF_8));
		// OnReadFile takes name, offset and length: offset 3 and length 4 of "0123456789" give
		// "3456"; a missing file gives null.
		assertEquals("3456", new String((byte[]) engine("OnReadFile", "r.bin", 3, 4), UTF_8));
		assertNull(engine("OnReadFile", "none.bin", 0, 1));

		// ShadowMediaPlayer needs MediaInfo for each source it plays: se.ogg's path gets a 5000 ms
		// duration and no prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(res("se.ogg").getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		engine("OnSetSoundListParaDL", 0, 1);
		engine("OnSetSoundListRecordDL", "se.ogg", 4, 1, 0);
		engine("OnPlaySound", 4);
		assertTrue((Boolean) engine("OnTestSound", 4));
		engine("OnStopSound", 4);
		assertFalse((Boolean) engine("OnTestSound", 4));

		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", res("t.png"));
		int id = (Integer) engine("OnLoadTexture", "t.png");
		assertNotEquals(0, id);
		// OnGetTextureID(0) returns the id from OnLoadTexture, so the first texture loaded sits at
		// index 0.
		assertEquals(id, engine("OnGetTextureID", 0));
		assertEquals(4, engine("OnGetTextureWidth", 0));
		assertEquals(2, engine("OnGetTextureHeight", 0));
		game.reloadTextures();
		assertEquals(1, engine("OnGetReloadCounter"));
		// Reloading bumps the counter to 1 and gives the texture a new id at the same index.
		assertNotEquals(id, engine("OnGetTextureID", 0));
		assertTrue((Boolean) engine("OnRemoveTexture", 0));
		assertFalse((Boolean) engine("OnRemoveTexture", 0));

		engine("OnSetMovieView");
		Dialog movie = ShadowDialog.getLatestDialog();
		assertTrue(movie instanceof baseDialog && movie.isShowing());
		assertEquals(1, engine("OnUpdateMovieView"));
		engine("OnClearMovieView");
		// Clearing the movie is posted to the main looper, so the looper is drained before the
		// dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(movie.isShowing());
		assertEquals(0, engine("OnUpdateMovieView"));
	}

	@Test
	public void smallServices() throws Exception {
		engine("OnCopyClipboard", "copied");
		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertArrayEquals("数码".getBytes(UTF_8), (byte[]) engine("OnSjisToUtf8", "数码"));
		byte[] enc = (byte[]) engine("OnAesEncDec", "{\"a\":1}".getBytes(UTF_8), 0, 7);
		// Encryption returns URL-encoded text, so it is decoded before the bytes go back with mode
		// 1; mode 0 took all 7 bytes of the JSON.
		byte[] dec = (byte[]) engine("OnAesEncDec", URLDecoder.decode(new String(enc, UTF_8), "UTF-8").getBytes(UTF_8), 1, 0);
		assertEquals("{\"a\":1}", new String(dec, UTF_8));

		engine("OnUseAutoSleep", 0);
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		engine("OnUseAutoSleep", 1);
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		engine("OnSysError", "engine broke");
		assertTrue(logged(Log.ERROR, "engine broke"));
		engine("OnSendLTV", 3, 60);
		assertTrue(TalkingDataGA.calls.contains("onEvent LTV {3=60}"));
		engine("OnAppFinish");
		assertTrue(game.isFinishing());
	}

	@Test
	public void httpClientRules() throws Exception {
		HttpClient client = new HttpClient(game, 2);
		// An empty download fails even with its matching md5, while an upper-case md5 is still
		// accepted, giving one failure in all.
		client.request(serve("empty", "", null).split(",")[0], "empty", md5(""));
		client.request(serve("up.txt", "upper", null).split(",")[0], "up.txt", md5("upper").toUpperCase());
		client.execute();
		waitFor(() -> client.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, client.getDownloadFailureCount());
		assertTrue(logged(Log.ERROR, "download failed: empty"));
		assertEquals("upper", new String(Files.readAllBytes(res("up.txt").toPath()), UTF_8));
	}
}
