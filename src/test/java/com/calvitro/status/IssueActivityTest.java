/*
 * Posts a status through the post screen and checks the result on the server through StatusModel.
 * picked writes an 8x8 JPEG into the cache dir and returns its file Uri. The test hands that Uri
 * to onPhotoPick, as the picker would. The first test checks three things: sending without a photo
 * posts nothing, a real post ends with RESULT_OK, and the new status tops the user's list and
 * appears in the feed. The second checks that the voice button still works after the screen is
 * recreated.
 */
package com.calvitro.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.calvitro.R;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.IssueActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Posting a status: the new status heads my profile and the Show feed. */
@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest extends AppTests {

	private static Uri picked(Context context, String name) throws Exception {
		// Reusing one name overwrites the same file, so the second pick supplies a new file at the
		// same path.
		File f = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	@Test
	public void postedStatusHeadsProfileAndFeed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		// The ww extra is 0, the same value the Show feed's menu passes to this screen.
		final IssueActivity a = Robolectric.buildActivity(IssueActivity.class,
				new Intent(context, IssueActivity.class).putExtra("ww", 0)).setup().get();

		// without a photo nothing is posted
		a.findViewById(R.id.issue_send).performClick();
		// The seeded feed holds 3 statuses; it still holding 3 after the send means nothing was
		// posted.
		assertEquals(3, StatusModel.getShows(context, 1, 0, 1, 1).size());

		// the picker hands back its temp file; a second pick replaces the first
		a.onPhotoPick(picked(context, "temp_image.jpg"));
		a.onPhotoPick(picked(context, "temp_image.jpg"));
		((EditText) a.findViewById(R.id.issue_desc)).setText("Jazz at midnight");
		a.findViewById(R.id.issue_send).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// The screen hands RESULT_OK back to its caller as it finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// The test relies on page 1 of the user's statuses listing the newest first, so index 0 is
		// the new post.
		YStatus top = (YStatus) StatusModel.getUserStatus(context, me, 1).get(0);
		assertEquals("Jazz at midnight", top.getContent(context, 3).toString());
		// the feed (hot, what the Show tab asks for first) now holds 4 statuses, the new one among them
		boolean inFeed = false;
		for (Object o : StatusModel.getShows(context, 1, 0, 1, 1)) {
			// Statuses are matched by the id from getWhat().getTypeId(), because the feed's
			// entries are separate objects.
			inFeed |= top.getWhat().getTypeId().equals(((YStatus) o).getWhat().getTypeId());
		}
		assertTrue(inFeed);
	}

	@Test
	public void theVoiceButtonStillRecordsAfterTheScreenIsRecreated() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class,
				new Intent(context, IssueActivity.class).putExtra("ww", 0)).setup();
		// the phone is turned: the screen is built anew
		controller.recreate();
		IssueActivity a = controller.get();
		Button voice = (Button) a.findViewById(R.id.issue_voice);
		// The click has to reach the rebuilt screen's listener; the label switching to stop proves
		// that it does.
		voice.performClick();
		assertEquals(a.getString(R.string.issue_voice_stop), voice.getText().toString());
		assertEquals(1, a.state()); // recording
	}
}
