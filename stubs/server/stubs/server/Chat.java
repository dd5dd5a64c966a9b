/*
 * Stand-in chat server (test/dev only, not part of the app): the line-based JSON protocol of service/chat over TCP.
 * A client logs in with {"command":"logintoken","logintoken":...} and gets {"command":"login","status":0}; messages
 * it sends ({"command":"sendmessage","touid":...} or {"command":"sendgroupmessage","crowd_id":...}) reach the
 * connected receiver or crowd members as "recvmessage"/"recvgroupmessage", or wait until they connect. Pictures
 * (type 1) and voice (type 2) first get "messageattach"/"groupmessageattach" with an upload URL on the HTTP port.
 * A second login of the same account sends "offline" to the first connection and closes it.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Chat implements Runnable {

	final class Conn {
		final Socket socket;
		final PrintWriter out;
		final String base;
		String uid;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			InetAddress a = socket.getLocalAddress();
			base = "http://" + (a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress()) + ":" + httpPort;
		}

		synchronized void send(Map<String, Object> line) {
			out.write(Json.write(line, base));
			out.write("\n");
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private final Api api;
	final ServerSocket server;
	private final int httpPort;
	private final Map<String, Conn> conns = new HashMap<String, Conn>();
	private final Map<String, List<Map<String, Object>>> held = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Map<String, Object>> attachments = new HashMap<String, Map<String, Object>>();

	Chat(Api api, ServerSocket server, int httpPort) {
		this.api = api;
		this.server = server;
		this.httpPort = httpPort;
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "stand-in chat " + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (api) {
			for (Conn c : new ArrayList<Conn>(conns.values()))
				c.close();
		}
	}

	private void serve(Socket s) {
		Conn c = null;
		try {
			c = new Conn(s);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				Map<String, Object> j;
				try {
					j = (Map<String, Object>) Json.parse(line);
				} catch (RuntimeException e) {
					continue; // not a JSON object: ignored
				}
				synchronized (api) {
					if (!handle(c, j))
						break;
				}
			}
		} catch (IOException ignored) {
		} finally {
			if (c != null) {
				synchronized (api) {
					if (c.uid != null && conns.get(c.uid) == c) {
						conns.remove(c.uid);
						api.online.remove(c.uid);
					}
				}
				c.close();
			}
		}
	}

	/** @return false to close the connection */
	private boolean handle(Conn c, Map<String, Object> j) {
		String command = Api.s(j.get("command"));
		if (command.equals("logintoken")) {
			String uid = api.tokens.get(Api.s(j.get("logintoken")));
			if (uid == null || !api.users.containsKey(uid)) {
				c.send(Api.m("command", "login", "status", 1, "info", "invalid login token"));
				return false;
			}
			Conn old = conns.put(uid, c);
			if (old != null && old != c) {
				old.uid = null;
				old.send(Api.m("command", "offline", "info", "Your account has logged in on another device."));
				old.close();
			}
			c.uid = uid;
			api.online.add(uid);
			api.users.get(uid).put("online", Api.now());
			if (!Api.s(j.get("token")).isEmpty())
				api.users.get(uid).put("gcm", j.get("token"));
			c.send(Api.m("command", "login", "status", 0, "info", "ok"));
			flush(c);
			return true;
		}
		if (c.uid == null)
			return true; // not logged in: ignored
		if (j.containsKey("register_id")) {
			api.users.get(c.uid).put("gcm", j.get("register_id"));
			return true;
		}
		String crowd = Api.s(j.get("crowd_id"));
		String to = first(j, "touid", "uid", "to", "receiver");
		if (!command.startsWith("send") || crowd.isEmpty() && to.isEmpty())
			return true;
		Map<String, Object> me = api.users.get(c.uid);
		int type = (int) Api.n(j.get("type"));
		Map<String, Object> msg = Api.m("message", first(j, "message", "text", "content"), "type", type, "size", Api.n(j.get("size")),
				"msgid", "m" + api.nextId(), "time", Api.now(), "senduid", c.uid, "nickname", me.get("nickname"), "avatar",
				Api.s(me.get("avatar")), "lat", j.containsKey("lat") ? Api.d(j.get("lat")) : me.get("lat"), "lng",
				j.containsKey("lng") ? Api.d(j.get("lng")) : me.get("lng"));
		if (!crowd.isEmpty()) {
			Map<String, Object> g = api.groups.get(crowd);
			if (g == null || !Api.members(g).containsKey(c.uid))
				return true; // not a member: dropped
			msg.put("crowd_id", crowd);
			msg.put("img", g.get("img"));
			msg.put("groupname", g.get("name"));
		} else
			msg.put("to", to);
		if (type == 1 || type == 2) {
			String sign = Long.toHexString(api.random.nextLong() & Long.MAX_VALUE);
			long expire = Api.now() + 600;
			attachments.put(Api.s(msg.get("msgid")), Api.m("msg", msg, "sign", sign, "expire", expire));
			Map<String, Object> reply = Api.m("command", crowd.isEmpty() ? "messageattach" : "groupmessageattach", "localmsgid",
					Api.n(first(j, "localmsgid", "local_message_id")), "expire", String.valueOf(expire), "msgid", msg.get("msgid"),
					"sign", sign, "size", String.valueOf(msg.get("size")), "url", c.base + "/chat/upload");
			if (!crowd.isEmpty())
				reply.put("crowd_id", crowd);
			c.send(reply);
		} else
			deliver(msg);
		return true;
	}

	private static String first(Map<String, Object> j, String... keys) {
		for (String k : keys)
			if (j.get(k) != null && !Api.s(j.get(k)).isEmpty())
				return Api.s(j.get(k));
		return "";
	}

	private void deliver(Map<String, Object> msg) {
		String crowd = Api.s(msg.get("crowd_id")), from = Api.s(msg.get("senduid"));
		if (crowd.isEmpty()) {
			String to = Api.s(msg.remove("to"));
			if (api.users.containsKey(to) && !api.blacks.contains(to + ">" + from))
				push(to, msg);
			return;
		}
		Map<String, Object> g = api.groups.get(crowd);
		List<Object> off = g == null ? null : (List<Object>) g.get("offline");
		if (g != null)
			for (String uid : Api.members(g).keySet())
				if (!uid.equals(from) && (off == null || !off.contains(uid)))
					push(uid, msg);
	}

	private void push(String uid, Map<String, Object> msg) {
		String command = msg.containsKey("crowd_id") ? "recvgroupmessage" : "recvmessage";
		Conn c = conns.get(uid);
		if (c != null) {
			List<Object> one = new ArrayList<Object>();
			one.add(msg);
			c.send(Api.m("command", command, "messages", one));
			return;
		}
		if (!held.containsKey(uid))
			held.put(uid, new ArrayList<Map<String, Object>>());
		held.get(uid).add(msg);
	}

	/** Sends what waited for this user: one batch of private messages, one batch per crowd. */
	private void flush(Conn c) {
		List<Map<String, Object>> l = held.remove(c.uid);
		if (l == null)
			return;
		Map<String, List<Object>> batches = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> msg : l) {
			String key = Api.s(msg.get("crowd_id"));
			if (!batches.containsKey(key))
				batches.put(key, new ArrayList<Object>());
			batches.get(key).add(msg);
		}
		for (Map.Entry<String, List<Object>> b : batches.entrySet())
			c.send(Api.m("command", b.getKey().isEmpty() ? "recvmessage" : "recvgroupmessage", "messages", b.getValue()));
	}

	/** HTTP /chat/upload: the attachment of a picture or voice message; then the message goes out with its URL. */
	Map<String, Object> upload(Map<String, String> q, Map<String, byte[]> files) {
		synchronized (api) {
			Map<String, Object> a = attachments.get(Api.s(q.get("msgid")));
			if (a == null || !Api.s(a.get("sign")).equals(q.get("sign")) || Api.n(a.get("expire")) < Api.now())
				return Api.m("status", 2, "message", "unknown or expired attachment");
			byte[] b = files.get("file");
			if (b == null)
				return Api.m("status", 2, "message", "no file");
			attachments.remove(Api.s(q.get("msgid")));
			Map<String, Object> msg = (Map<String, Object>) a.get("msg");
			msg.put("message", api.saveFile(b, Api.n(msg.get("type")) == 1 ? "jpg" : "amr"));
			msg.put("size", (long) b.length);
			deliver(msg);
			return Api.m("status", 1, "url", msg.get("message"));
		}
	}

	void sendTo(String uid, Map<String, Object> line) {
		synchronized (api) {
			Conn c = conns.get(uid);
			if (c != null)
				c.send(line);
		}
	}
}
