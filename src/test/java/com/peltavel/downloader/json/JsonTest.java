/*
 * Robolectric tests of the JSON request path: request builds a DownloadInfo whose body is
 * "params=" plus JsonParam's encoding of a JSON object, hands it to Network.mJsonManager, and
 * pumps the main looper until the UI handler has received a message. The first test runs a shop
 * order against StandInServer and a host that never answers; the second checks JsonParam's
 * encoding and decoding without the network.
 */
package com.peltavel.downloader.json;

import static org.junit.Assert.*;

import android.os.Message;

import com.peltavel.downloader.DownloadInfo;
import com.peltavel.downloader.DownloadUIHandler;
import com.peltavel.downloader.utils.AESECB;
import com.vellafen.digimon_crusader.pay.Network;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {
	static {
		System.loadLibrary("rel-downloader"); // the game has it through jinJNI
	}

	/**
	 * The what codes of every message the UI handler receives, cleared before each request.
	 */
	final List<Integer> seen = new ArrayList<>();
	final DownloadUIHandler ui = new DownloadUIHandler() {
		@Override
		public void handleMessage(Message m) {
			seen.add(m.what);
		}
	};

	DownloadInfo request(String url, JSONObject json, int expect) throws Exception {
		DownloadInfo info = new DownloadInfo();
		info.url = url;
		info.post = "params=" + JsonParam.createPostByJson(json);
		info.uiHandler = ui;
		seen.clear();
		Network.mJsonManager.addLoadTask(info);
		// Waits at most 300 rounds of 100 ms looper time and 20 ms of real sleep for the first
		// message.
		for (int i = 0; i < 300 && seen.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Comparing with a one-element list requires exactly one message, and it must be the
		// expected code.
		assertEquals(List.of(expect), seen);
		return info;
	}

	@Test
	public void shopRequestOkAndSilentHostFails() throws Exception {
		StandInServer.start(null);
		Network net = new Network(RuntimeEnvironment.getApplication());
		DownloadInfo order = request(Network.URL_ORDER, new JSONObject().put("product_key", "digimoney_6"), DownloadInfo.LOAD_OK);
		JSONObject r = net.getResultJson(order);
		assertEquals("6", r.getString("price"));
		assertTrue(StandInServer.orders.containsKey(r.getString("order_id")));
		// A host that never answers must end in LOAD_FAIL within the wait.
		request("http://" + StandInServer.SILENT_HOST + "/", new JSONObject(), DownloadInfo.LOAD_FAIL);
		net.stop();
	}

	@Test
	public void postEncryptedAndAnswersDecoded() throws Exception {
		// The text holds a space and the characters + / = &, which have special meaning in a form
		// body, repeated to make a long payload; the server-side decode must give back the same
		// JSON.
		JSONObject j = new JSONObject().put("text", "a b+/=&".repeat(30)).put("n", 1);
		assertEquals(j.toString(), StandInServer.decodeParams("params=" + JsonParam.createPostByJson(j)).toString());
		// The answer is encrypted with AESECB mode 0 and must decode back to its result_code;
		// undecodable bytes and null both give null.
		String answer = AESECB.cryptString("{\"result_code\":\"S000\"}", 0);
		assertEquals("S000", JsonParam.getResultJson(answer.getBytes()).getString("result_code"));
		assertNull(JsonParam.getResultJson("garbage".getBytes()));
		assertNull(JsonParam.getResultJson(null));
	}
}
