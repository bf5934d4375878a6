/*
 * Tests of the block package downloader. One test resumes a download against StandInServer from
 * part files left on disk, merges the parts and then restarts on a complete file; the others check
 * on-disk size checks, how a size is split into blocks, how DownloadCallback turns per-block
 * events into UI and manager messages, and insert-then-update in DownloadsDB. Each UI message is
 * recorded as its what code, or as "what:obj" when obj is a String, and tests compare these lists.
 */
package com.peltavel.downloader.pkg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltavel.downloader.DownloadUIHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final List<String> seen = new ArrayList<>();
	final DownloadUIHandler ui = new DownloadUIHandler() {
		@Override
		public void handleMessage(Message m) {
			// For example what 6 with obj "100" is stored as "6:100".
			seen.add(m.what + (m.obj instanceof String ? ":" + m.obj : ""));
		}
	};

	/**
	 * Fails at once if 3 or 5 appears while waiting; otherwise waits at most 600 rounds for the
	 * wanted code.
	 */
	void await(String what) throws Exception {
		for (int i = 0; i < 600 && !seen.contains(what); i++) {
			assertFalse(seen.toString(), seen.contains("3") || seen.contains("5"));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(seen.toString(), seen.contains(what));
	}

	@Test
	public void blockDownloadResumesFromPartsAndMerges() throws Exception {
		StandInServer.start(null);
		String dir = tmp.getRoot() + "/";
		// 20971520 bytes is 20 MiB, so block 0 covers that range and block 1 holds the last 3000
		// bytes.
		int size = 20971520 + 3000;
		// parts left by an earlier run: 1000 bytes of block 0, and block 1 whole (not loaded again)
		Files.write(Paths.get(dir + "c.pkg0"), new byte[1000]);
		byte[] tail = new byte[3000];
		Arrays.fill(tail, (byte) 7);
		Files.write(Paths.get(dir + "c.pkg1"), tail);
		DownloadManager m = new DownloadManager(RuntimeEnvironment.getApplication(), dir);
		m.initDownloadDB(new ArrayList<>(List.of(StandInServer.CHAPTER_URL)), new ArrayList<>(List.of("c.pkg")),
				new ArrayList<>(List.of(size)));
		m.startDwonload(0, ui);
		await("4");
		byte[] got = Files.readAllBytes(Paths.get(dir + "c.pkg"));
		assertEquals(size, got.length);
		// The first 1000 bytes must stay the zeros from the old part, the last 3000 the sevens of
		// the whole block 1, and the rest must come from the server, so only the missing range of
		// block 0 was fetched.
		for (int i = 0; i < size; i++)
			if (got[i] != (i < 1000 ? 0 : i >= 20971520 ? 7 : StandInServer.chapterByte(i)))
				fail("byte " + i);
		// After the merge both part files are gone and the database holds two rows, one per block.
		assertFalse(new File(dir + "c.pkg0").exists() || new File(dir + "c.pkg1").exists());
		assertEquals("1", seen.get(0));
		assertTrue(seen.contains("2"));
		assertEquals(2, m.db.getDownloads().length);
		// started again with the whole file on disk: complete at once, nothing loaded
		seen.clear();
		m.startDwonload(0, ui);
		await("4");
		assertEquals(Arrays.asList("1", "6:100", "4"), seen);
		assertEquals(size, new File(dir + "c.pkg").length());
		m.stop();
		Thread.sleep(700); // JniHelper.Exit's delayed nativeExit stops every load
	}

	@Test
	public void onDiskSizeChecks() throws Exception {
		String f = tmp.getRoot() + "/s";
		DownloadManager m = new DownloadManager();
		// 250 bytes in 100-byte blocks gives parts of 100, 100 and 50 bytes, saved as f0, f1 and
		// f2.
		DownloadBlocks d = new DownloadBlocks(0, "u", f, 250, 100);
		m.m_reqDownloadInfoList.add(d);
		Files.write(Paths.get(f + "0"), new byte[100]);
		Files.write(Paths.get(f + "1"), new byte[40]);
		Files.write(Paths.get(f + "2"), new byte[60]); // larger than its 50-byte block
		// Block 0 is full and marked checked with state 2, block 1 keeps its 40 bytes unchecked,
		// and the oversized part is deleted and counted as 0, so the total is 100 + 40 = 140.
		assertFalse(m.checkDownloadInfo(0));
		List<DownloadBlock> b = d.getBlocks();
		assertTrue(b.get(0).checked);
		assertEquals(2, b.get(0).state);
		assertEquals(40, b.get(1).fileSize);
		assertFalse(b.get(1).checked);
		assertEquals(0, b.get(2).fileSize);
		assertFalse(new File(f + "2").exists());
		assertEquals(140, d.currTotalBlockSize);
		Files.write(Paths.get(f + "1"), new byte[100]);
		Files.write(Paths.get(f + "2"), new byte[50]);
		assertTrue(m.checkDownloadInfo(0));
		assertEquals(250, d.currTotalBlockSize);
	}

	@Test
	public void blockSplit() {
		// 50 MiB in 20 MiB blocks gives ranges 0 to 20 MiB - 1, 20 MiB to 40 MiB - 1 and 40 MiB to
		// 50 MiB - 1, the last only 10 MiB, and each save file is the name plus its block index.
		long mb = 1 << 20;
		List<DownloadBlock> b = new DownloadBlocks(0, "u", "f", 50 * mb, 20 * mb).getBlocks();
		assertEquals(3, b.size());
		assertEquals(20 * mb, b.get(1).startpoint);
		assertEquals(40 * mb - 1, b.get(1).endpoint);
		assertEquals(40 * mb, b.get(2).startpoint);
		assertEquals(50 * mb - 1, b.get(2).endpoint);
		assertEquals(10 * mb, b.get(2).blockSize);
		assertEquals("f2", b.get(2).saveFile);
		// An exact multiple gives no empty trailing block; a size below the block size gives one
		// block ending at size - 1.
		assertEquals(2, new DownloadBlocks(0, "u", "f", 40 * mb, 20 * mb).Count());
		b = new DownloadBlocks(0, "u", "f", 5, 20).getBlocks();
		assertEquals(1, b.size());
		assertEquals(4, b.get(0).endpoint);
		assertEquals(5, b.get(0).blockSize);
	}

	/**
	 * Counts the overridden DownloadBlocks.stop calls made by DownloadCallback.
	 */
	int stops;

	/**
	 * Numbers the blocks 1 to n so an id passed to process picks out one block.
	 */
	DownloadCallback callback(DownloadManager m, long total) {
		DownloadBlocks d = new DownloadBlocks(0, "u", "f", total, 100) {
			@Override
			public void stop() {
				stops++;
			}
		};
		d.setCallback(ui);
		for (int i = 0; i < d.Count(); i++)
			d.getBlocks().get(i).id = i + 1;
		return new DownloadCallback(m, new ArrayList<>(List.of(d)));
	}

	/**
	 * Reports an event of the given type for a block, then idles the looper so the posted UI
	 * messages arrive.
	 */
	void event(DownloadCallback cb, long id, int type) {
		cb.process(id, "u", type, "f", null, 0, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callbackStateRules() {
		List<Integer> cat = new ArrayList<>();
		DownloadManager m = new DownloadManager();
		m.mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				cat.add(msg.what);
			}
		};
		DownloadCallback cb = callback(m, 300);
		event(cb, 1, 2);
		event(cb, 2, 2);
		// Type 2 starts each block, but only the first start posts 1.
		assertEquals(List.of("1"), seen); // only the first start
		event(cb, 1, 4);
		event(cb, 2, 4);
		event(cb, 3, 4);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(List.of("1", "2"), seen);
		// Once all three blocks report type 4, the UI gets 2 and the manager's handler gets 1.
		assertEquals(List.of(1), cat); // merge asked
		seen.clear();
		cb = callback(m, 300);
		event(cb, 1, 2);
		event(cb, 2, 5);
		assertEquals(0, stops);
		event(cb, 3, 5); // two failed, one running
		assertEquals(1, stops);
		// With blocks failed, finishing the last running one posts 3 instead of 2.
		event(cb, 1, 4);
		assertEquals(List.of("1", "3"), seen);
		seen.clear();
		cb = callback(m, 100);
		// A type 6 end with none of the 100 bytes counts as failure, posts 3 and asks no merge.
		event(cb, 1, 6); // ended with 0 of 100 bytes
		assertEquals(List.of("3"), seen);
		assertEquals(List.of(1), cat);
		seen.clear();
		// With no total size, progress of 5 bytes posts 6:0, and a type 6 end with bytes received
		// counts as done and posts 2.
		DownloadBlocks unknown = new DownloadBlocks(9, "u", "f", ui); // total size not known
		unknown.getBlocks().get(0).id = 1;
		cb = new DownloadCallback(m, new ArrayList<>(List.of(unknown)));
		cb.process(1, "u", 3, "f", null, 5, 5, 0);
		event(cb, 1, 6); // ended with the 5 bytes it got
		assertEquals(List.of("6:0", "2"), seen);
	}

	@Test
	public void dbInsertThenUpdate() {
		DownloadsDB db = DownloadsDB.getDB(RuntimeEnvironment.getApplication());
		DownloadBlock b = new DownloadBlocks(3, "u", "f", 100, 100).getBlocks().get(0);
		// The first update inserts a row; after saveFile and endpoint change the block keeps its
		// id and the table still holds one row with the new values.
		assertTrue(db.updateDownload(b));
		long id = db.getIDForDownloadBlock(b);
		b.saveFile = "g0";
		b.endpoint = 50;
		assertTrue(db.updateDownload(b));
		assertEquals(id, db.getIDForDownloadBlock(b));
		DownloadBlock[] all = db.getDownloads();
		assertEquals(1, all.length);
		assertEquals("g0", all[0].saveFile);
		assertEquals(50, all[0].endpoint);
		db.close();
	}
}
