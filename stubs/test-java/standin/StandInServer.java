package standin;

import com.peltavel.downloader.utils.AESECB;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's servers: one HTTP server on a loopback port answering proxy-style
 * requests (full URI and Host). start(folder) points the JVM's http.proxyHost/http.proxyPort at it,
 * which Java's HTTP and the native rel-downloader stand-in both read; stop() ends it.
 * <ul>
 * <li>res.downloads.example/download.php?...&file=chapter00: CHAPTER_SIZE bytes, byte i being
 * chapterByte(i); a Range "bytes=a-b" gets 206 with that range.</li>
 * <li>api.game-server.example/shopAPI.php?action=create_order|check_order|charge: the POSTed
 * params= (URL-encoded AESECB text of a JSON object) in, AESECB text of
 * {"result_code":"S000","result":"&lt;json text&gt;"} out. create_order keeps an order: order_id
 * "order1", "order2"..., price the digits of product_key ("digimoney_6" costs "6"; "1" when it has
 * none); check_order answers that order; charge marks it "charged" and answers it. An unknown
 * order gives result_code E002, an unknown action E001. Tests steer the next answers with
 * nextResultCode (the next shop answer carries that code and no result) and unpaidChecks (that
 * many check_order answers say E003, not paid yet). orders holds what was created and charged.</li>
 * <li>SILENT_HOST: closes the connection without an answer.</li>
 * <li>STALL_HOST: answers 200 for 10 bytes, sends 5, then nothing for a minute.</li>
 * <li>any other host: the file at the URI's path under the folder given to start, 404 when
 * missing.</li>
 * </ul>
 */
public class StandInServer {
	public static final long CHAPTER_SIZE = 155204074L;
	public static final String CHAPTER_URL = "http://res.downloads.example/download.php?type=android&file=chapter00";
	public static final String SILENT_HOST = "silent.example";
	public static final String STALL_HOST = "stall.example";

	public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
	public static volatile String nextResultCode;
	public static volatile int unpaidChecks;

	private static HttpServer server;
	private static File folder;

	/** The byte at offset i of chapter00. */
	public static byte chapterByte(long i) {
		return (byte) (i ^ (i >>> 8) ^ (i >>> 16) ^ (i >>> 24));
	}

	/** Starts it (once per JVM) with the folder its files come from; returns its port. */
	public static synchronized int start(File files) throws IOException {
		folder = files;
		orders.clear();
		nextResultCode = null;
		unpaidChecks = 0;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The JSON object of a POST body "params=..." as the client makes it. */
	public static JSONObject decodeParams(String body) throws Exception {
		String params = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
		return new JSONObject(new String(AESECB.decodeResponse(params.getBytes("UTF-8")), "UTF-8"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		try {
			if (host.equals(SILENT_HOST)) {
				ex.close();
			} else if (host.equals(STALL_HOST)) {
				ex.sendResponseHeaders(200, 10);
				ex.getResponseBody().write(new byte[5]);
				ex.getResponseBody().flush();
				Thread.sleep(60000);
			} else if (host.equals("res.downloads.example") && "/download.php".equals(uri.getPath())
					&& uri.getQuery().contains("file=chapter00")) {
				chapter(ex);
			} else if (host.equals("api.game-server.example") && "/shopAPI.php".equals(uri.getPath())) {
				String action = uri.getQuery().replaceAll(".*action=([a-z_]*).*", "$1");
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] answer = AESECB.cryptString(shop(action, decodeParams(body)).toString(), 0).getBytes("UTF-8");
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
			} else {
				File f = new File(folder, uri.getPath());
				if (folder == null || !f.isFile()) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, f.length());
					Files.copy(f.toPath(), ex.getResponseBody());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	private static void chapter(HttpExchange ex) throws IOException {
		long from = 0, to = CHAPTER_SIZE - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			String[] r = range.replace("bytes=", "").split("-", -1);
			from = Long.parseLong(r[0].trim());
			if (!r[1].trim().isEmpty())
				to = Math.min(to, Long.parseLong(r[1].trim()));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + CHAPTER_SIZE);
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[65536];
		for (long i = from; i <= to; ) {
			int n = (int) Math.min(buf.length, to - i + 1);
			for (int k = 0; k < n; k++)
				buf[k] = chapterByte(i + k);
			out.write(buf, 0, n);
			i += n;
		}
	}

	private static JSONObject shop(String action, JSONObject req) throws Exception {
		String code = nextResultCode;
		nextResultCode = null;
		JSONObject order = orders.get(req.optString("order_id"));
		if (code != null) {
			// a test's override: that code, no result, nothing kept
		} else if (action.equals("create_order")) {
			String digits = req.optString("product_key").replaceAll("\\D", "");
			order = new JSONObject().put("order_id", "order" + (orders.size() + 1))
					.put("product_key", req.optString("product_key")).put("price", digits.isEmpty() ? "1" : digits);
			orders.put(order.getString("order_id"), order);
		} else if (!action.equals("check_order") && !action.equals("charge")) {
			code = "E001";
		} else if (order == null) {
			code = "E002";
		} else if (action.equals("check_order") && unpaidChecks > 0) {
			unpaidChecks--;
			code = "E003";
		} else if (action.equals("charge")) {
			order.put("charged", true);
		}
		JSONObject answer = new JSONObject().put("result_code", code != null ? code : "S000");
		return code != null ? answer : answer.put("result", order.toString());
	}
}
