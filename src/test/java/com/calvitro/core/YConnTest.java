/*
 * Points the app's server setting at a local address through a system property and checks how
 * ComModel.login turns failures into YException codes. In one test, a JDK HttpServer on a free
 * loopback port answers every path with status 4 and records the request path and form body. In
 * the other test, the property names a port that was just freed, so the connection fails. tearDown
 * stops the server and clears the property so that other tests read their own setting.
 */
package com.calvitro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.calvitro.model.ComModel;
import com.calvitro.network.ServerSetting;
import com.calvitro.network.YException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** A failed post becomes the YException code the login screen reads. */
@RunWith(RobolectricTestRunner.class)
public class YConnTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Written on the server's handler thread as the request path, a "?" and the form body.
	 */
	private String received;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty(ServerSetting.PROPERTY);
	}

	@Test
	public void loginNeedingPhoneVerificationThrowsCode4() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context "/" catches every request path.
		server.createContext("/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the body; the loop also stops on a zero-length read.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			received = ex.getRequestURI().getPath() + "?" + body.toString("UTF-8");
			// A 200 response whose JSON status is 4 must still turn into an exception, carrying
			// the status as the error code and the message field as the message.
			byte[] out = "{\"status\":4,\"message\":\"10086\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + server.getAddress().getPort() + ":1");
		// commit writes synchronously, so login can already read tok1 as the stored token.
		context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE).edit()
				.putString("login_token_3", "tok1").commit();
		try {
			ComModel.login(context, "13800000000", "pw");
			fail("no exception");
		} catch (YException e) {
			assertEquals(4, e.getErrorCode());
			assertEquals("10086", e.getMessage());
		}
		assertTrue(received, received.startsWith("/user/login?"));
		assertTrue(received, received.contains("account=13800000000"));
		// The stored token is sent along with the account as the logintoken form field.
		assertTrue(received, received.contains("logintoken=tok1"));
	}

	@Test
	public void unreachableServerIsANetworkYException() throws Exception {
		// Binding to port 0 takes a free port; closing the socket leaves that port with nothing
		// listening, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + port + ":1");
		try {
			ComModel.login(context, "13800000000", "pw");
			fail("no exception");
		} catch (YException e) {
			// A refused connection must surface as CODE_NETWORK, not as any other exception.
			assertEquals(YException.CODE_NETWORK, e.getErrorCode());
		}
	}
}
