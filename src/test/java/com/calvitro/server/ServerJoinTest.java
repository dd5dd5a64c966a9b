/*
 * Runs ComModel and UserModel against the backend that AppTests starts and joins to the app. It
 * checks that a failed login raises YException carrying the backend's status and message. It also
 * checks that a good login's token is used by the next user lookup.
 */
package com.calvitro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.UserModel;
import com.calvitro.network.YException;
import com.calvitro.testing.AppTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's models against the stand-in backend, joined through the calvitro.server setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerJoinTest extends AppTests {

	@Test
	public void loginThenUserInfoFromTheStore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try {
			ComModel.login(context, "13800000001", "wrong");
			fail("a wrong password logged in");
		} catch (YException e) {
			// The backend's status 2 becomes the error code and its message text the exception
			// message.
			assertEquals(2, e.getErrorCode());
			assertEquals("wrong account or password", e.getMessage());
		}
		// A successful login returns the first seed user's profile.
		YUser me = ComModel.login(context, "13800000001", "moon123");
		assertEquals("10001", me.getUid());
		assertEquals("Lin", me.getNickName());
		// the token stored by login rides on the next request: Mei is seen as following "me"
		YUser mei = UserModel.getUser(context, "10002");
		assertEquals("Mei", mei.getNickName());
		// Avatar URLs point at the running backend's HTTP port, so image paths are joined to the
		// server address rather than fixed.
		assertTrue(mei.getAvatarUrl().startsWith("http://127.0.0.1:" + server.httpPort() + "/img/"));
		assertTrue(mei.isFollowLocal());
	}
}
