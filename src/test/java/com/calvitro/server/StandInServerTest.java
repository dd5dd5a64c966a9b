/*
 * Exercises the backend directly, with form posts over HttpURLConnection for login and the chat
 * protocol over raw sockets, one JSON object per line in each direction. Each test gets a freshly
 * started server, which tearDown stops. The ports used are read back from it instead of being
 * fixed. The chat steps need an HTTP login token before the socket login.
 */
package com.calvitro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StandInServer;

/** The stand-in backend over plain HTTP and sockets: the password check and a chat message between two users. */
public class StandInServerTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private String token(String account, String pwd) throws Exception {
		// Keeps only the logintoken value; a body without one comes back unchanged, and the socket
		// login would then fail.
		return post("/user/login", "account=" + account + "&pwd=" + pwd).replaceAll(".*\"logintoken\":\"([^\"]+)\".*", "$1");
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		String wrong = post("/user/login", "account=13800000001&pwd=nope");
		// Status 2 with this message marks a rejected password; status 1 with uid and logintoken
		// marks success.
		assertTrue(wrong, wrong.contains("\"status\":2") && wrong.contains("\"message\":\"wrong account or password\""));
		String right = post("/user/login", "account=13800000001&pwd=moon123");
		assertTrue(right, right.contains("\"status\":1") && right.contains("\"uid\":\"10001\"") && right.contains("\"logintoken\":"));
	}

	@Test
	public void chatMessageReachesTheOtherUser() throws Exception {
		// Both users connect and log in before the message is sent, so the receiver is online.
		Socket lin = new Socket("127.0.0.1", server.chatPort()), mei = new Socket("127.0.0.1", server.chatPort());
		BufferedReader linIn = login(lin, token("13800000001", "moon123"));
		BufferedReader meiIn = login(mei, token("13800000002", "star456"));
		send(lin, "{\"command\":\"sendmessage\",\"touid\":\"10002\",\"type\":0,\"message\":\"hi Mei\",\"localmsgid\":7}");
		// readLine blocks until the server forwards the message, with no timeout.
		String got = meiIn.readLine();
		assertTrue(got, got.startsWith("{\"command\":\"recvmessage\"") && got.contains("\"message\":\"hi Mei\"")
				&& got.contains("\"senduid\":\"10001\""));
		// a picture first gets the upload round trip
		send(mei, "{\"command\":\"sendmessage\",\"touid\":\"10001\",\"type\":1,\"message\":\"p.jpg\",\"size\":3,\"localmsgid\":9}");
		// The reply goes back to the sender, matched by the localmsgid it sent.
		String attach = meiIn.readLine();
		assertTrue(attach, attach.contains("\"command\":\"messageattach\"") && attach.contains("\"localmsgid\":9"));
		lin.close();
		mei.close();
	}

	private BufferedReader login(Socket s, String token) throws Exception {
		// The socket login uses the token from the HTTP login; the token field is sent empty.
		send(s, "{\"command\":\"logintoken\",\"logintoken\":\"" + token + "\",\"token\":\"\",\"terminal\":\"android\"}");
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		// Status 0 is the chat login's success, unlike the HTTP login's 1.
		assertEquals("{\"command\":\"login\",\"status\":0,\"info\":\"ok\"}", in.readLine());
		return in;
	}

	private static void send(Socket s, String line) throws Exception {
		// The writer is flushed but never closed, since closing it would close the socket's stream
		// and with it the socket.
		PrintWriter w = new PrintWriter(s.getOutputStream());
		w.write(line + "\n");
		w.flush();
	}
}
