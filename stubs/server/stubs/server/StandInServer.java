/*
 * Stand-in for the app's backend and chat server (test/dev only, not part of the app; JDK only).
 * One HTTP port answers every API host of the app (only the path matters, see Api) and the image and file URLs it
 * hands out ("/img/...!NNN" gives the uploaded picture, or a small placeholder PNG for a seed path); one TCP port speaks the chat protocol (see Chat).
 * The store starts from seed.json beside this file. The app reaches it when the system property
 * calvitro.server=127.0.0.1:HTTP_PORT:CHAT_PORT is set (startForApp() does that).
 * Run alone: see stubs/server/README.md.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInServer {

	private static final String SEED = "stubs/server/stubs/server/seed.json";

	final Api api;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Chat chat;

	private StandInServer(InetAddress bind, int httpPort, int chatPort) throws IOException {
		api = new Api(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		chat = new Chat(api, new ServerSocket(chatPort, 50, bind), http.getAddress().getPort());
		http.start();
		Thread t = new Thread(chat, "stand-in chat");
		t.setDaemon(true);
		t.start();
	}

	/** Starts on the given ports (0 = a free port) on the loopback address. */
	public static StandInServer start(int httpPort, int chatPort) throws IOException {
		return new StandInServer(InetAddress.getLoopbackAddress(), httpPort, chatPort);
	}

	/** Starts on free ports and points the app at it (system property calvitro.server). */
	public static StandInServer startForApp() throws IOException {
		StandInServer s = start(0, 0);
		System.setProperty("calvitro.server", "127.0.0.1:" + s.httpPort() + ":" + s.chatPort());
		return s;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int chatPort() {
		return chat.server.getLocalPort();
	}

	public void stop() {
		chat.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code "sent" by SMS to this phone (null if none is pending). */
	public String smsCode(String phone) {
		synchronized (api) {
			return api.smsCodes.get(phone);
		}
	}

	/** Sets a user's coins and account money (in fen); seed users have none. For tests only. */
	public void setAccount(String uid, long coins, long moneyFen) {
		synchronized (api) {
			api.users.get(uid).put("gold", coins);
			api.users.get(uid).put("mymoney", moneyFen);
		}
	}

	/**
	 * Stands for the bank's notice that an order (by its order_id, OrderInfo.getOrderId()) was paid: marks it paid and
	 * credits what it buys (coins for a coin order, type 2, with the package's first-purchase bonus on the user's first
	 * paid coin order; money in fen for a money top-up, type 1), once. An unknown
	 * or already paid order changes nothing. For tests only: no app code, setting, seed or stand-in calls it.
	 */
	public void bankConfirmsPayment(String orderId) {
		synchronized (api) {
			for (Map<String, Object> o : api.orders)
				if (String.valueOf(orderId).equals(o.get("order_id")) && Api.n(o.get("step")) == 0) {
					Map<String, Object> u = api.users.get(o.get("uid"));
					if (Api.n(o.get("type")) == 2)
						u.put("gold", Api.n(u.get("gold")) + api.coins(Api.s(o.get("uid")), o.get("sub_money")));
					else
						u.put("mymoney", Api.n(u.get("mymoney")) + Api.n(o.get("sub_money")) * 100);
					o.put("step", 2);
					o.put("affirm_money", o.get("sub_money"));
					o.put("affirm_time", Api.now());
				}
		}
	}

	/** Approves a user's check-in application (apply_qd 2); no endpoint does it. For tests only. */
	public void approvePeriphery(String uid) {
		synchronized (api) {
			api.users.get(uid).put("apply_qd", 2);
		}
	}

	/** Sets the newest Android version name that /datalist/version offers (seed: "1.0"). For tests only. */
	public void setVersion(String versionName) {
		synchronized (api) {
			api.seed.put("version", versionName);
		}
	}

	/** The feedback messages received so far, oldest first. For tests only. */
	public java.util.List<String> feedback() {
		synchronized (api) {
			java.util.List<String> l = new java.util.ArrayList<String>();
			for (Map<String, Object> f : api.feedback)
				l.add(String.valueOf(f.get("mess")));
			return l;
		}
	}

	/** Tells a connected chat client to move to another chat server ("redirect"). */
	public void redirect(String uid, String host, int port) {
		chat.sendTo(uid, Api.m("command", "redirect", "host", host, "port", String.valueOf(port)));
	}

	private static File seedFile() {
		String prop = System.getProperty("standin.seed");
		if (prop != null)
			return new File(prop);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile())
			if (new File(dir, SEED).isFile())
				return new File(dir, SEED);
		throw new IllegalStateException("seed data not found: " + SEED + " (set -Dstandin.seed=...)");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/") || path.startsWith("/file/")) {
				String key = path.replaceAll("![^/]*$", ""); // the app appends "!100"-style sizes
				byte[] b;
				synchronized (api) {
					b = api.files.get(key); // an uploaded file as it was sent
				}
				boolean placeholder = b == null && key.startsWith("/img/"); // a seed picture: no file behind it
				reply(ex, b == null && !placeholder ? 404 : 200, placeholder ? "image/png" : "application/octet-stream",
						placeholder ? png(key) : b == null ? new byte[0] : b);
				return;
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/"))
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q, files);
			else
				form(new String(body, StandardCharsets.ISO_8859_1), q);
			String token = q.containsKey("logintoken") ? q.get("logintoken") : ex.getRequestHeaders().getFirst("logintoken");
			Map<String, Object> r = path.equals("/chat/upload") ? chat.upload(q, files) : api.handle(path, q, files, token);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + httpPort());
			reply(ex, Api.n(r.get("status")) == 0 ? 404 : 200, "application/json; charset=utf-8", Json.write(r, base).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void form(String s, Map<String, String> q) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int k = 0; k < pat.length; k++)
				if (b[i + k] != pat[k])
					continue outer;
			return i;
		}
		return -1;
	}

	/** multipart/form-data: text parts into q (UTF-8), parts with a filename into files. */
	private static void multipart(byte[] b, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // past "\r\n"
			int next = indexOf(b, delim, start);
			int head = indexOf(b, crlf2, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(b, head + 4, next - 2); // minus "\r\n" before the delimiter
			String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.toLowerCase().contains("filename="))
				files.put(name, data);
			else
				q.put(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	/** A 16x16 PNG of one colour taken from the path, so different pictures look different. */
	static byte[] png(String key) throws IOException {
		int rgb = 0x404040 + (key.hashCode() & 0x7f7f7f), w = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < w; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(w);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** java stubs.server.StandInServer [httpPort chatPort [bindAddress]] (defaults 18084 16004 127.0.0.1) */
	public static void main(String[] args) throws IOException {
		int hp = args.length > 0 ? Integer.parseInt(args[0]) : 18084, cp = args.length > 1 ? Integer.parseInt(args[1]) : 16004;
		InetAddress bind = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
		StandInServer s = new StandInServer(bind, hp, cp);
		System.out.println("stand-in server: http " + s.httpPort() + ", chat " + s.chatPort() + " on " + bind.getHostAddress());
		System.out.println("point the app at it with -Dcalvitro.server=127.0.0.1:" + s.httpPort() + ":" + s.chatPort());
	}
}
