/*
 * Covers profile editing from the edit screen and the profile screen. The main test changes the
 * nickname, an invalid and then a valid height, and the tags through the real tag picker. It then
 * saves and checks that the stored user has the new values and keeps the untouched ones, and that
 * the details screen shows them. The other tests check that a camera photo for the cover opens
 * exactly one crop screen, that a height still in a focused field is saved, and that a photo
 * picked after the screen is recreated becomes the new avatar. Each save waits until the edit
 * screen finishes before reading the stored user.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.calvitro.R;
import com.calvitro.cropimage.CropImage;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.MyInfoActivity;
import com.calvitro.ui.activity.PickTagsActivity;
import com.calvitro.ui.activity.UserInfoActivity;
import com.calvitro.ui.activity.user.MineActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile: nickname and tags are saved and shown, the other fields are kept. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTests {

	@Test
	public void nicknameAndTagsAreSavedAndOtherFieldsKept() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		final MyInfoActivity edit = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(context, MyInfoActivity.class).putExtra("user", (Parcelable) me)).setup().get();

		// a height that is no number is refused with a hint, not a crash
		TextView height = (TextView) edit.findViewById(R.id.heightView);
		// Calling the focus listener with false acts as if the field lost focus, which is when the
		// value is checked.
		height.setText("tall");
		height.getOnFocusChangeListener().onFocusChange(height, false);
		assertEquals(context.getString(R.string.hint_enter_height_1), ShadowToast.getTextOfLatestToast());
		// A valid value is entered and checked the same way, so the saved height is 180.
		height.setText("180");
		height.getOnFocusChangeListener().onFocusChange(height, false);

		((EditText) edit.findViewById(R.id.nickNameView)).setText("Lin Moon");
		// tags: the picker opens with my tags (1, 4 in the seed), Aries (1001) is ticked and confirmed
		edit.findViewById(R.id.tagView).performClick();
		// The tag view starts the picker for a result; the picker is built from that same intent,
		// so it opens with the tags the editor passed in.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		PickTagsActivity tags = Robolectric.buildActivity(PickTagsActivity.class, pick).setup().get();
		shadowOf(tags.getListView()).populateItems();
		// The picker uses the tag's number as its row view id.
		tags.findViewById(1001).performClick();
		// Confirming goes through onOptionsItemSelected with an item that has the confirm button's
		// id, without a real menu.
		tags.onOptionsItemSelected(new ActionMenuItem(tags, 0, R.id.sure_btn, 0, 0, ""));
		// The result is delivered against the intent that was started, so the editor sees it as
		// the answer to its own request.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

		edit.findViewById(R.id.rightView).performClick();
		// The save is asynchronous; the activity finishes only after it, so the stored user is
		// read only once the wait ends.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		YUser saved = UserModel.getUser(context, me.getUid());
		assertEquals("Lin Moon", saved.getNickName());
		// Arrays.toString is the failure message and shows the stored tags; the new tag must come
		// after the existing 1 and 4.
		assertTrue(Arrays.toString(saved.getTag()), Arrays.equals(new int[] { 1, 4, 1001 }, saved.getTag()));
		assertEquals(180, saved.getHeight());
		// fields not touched keep their values (profession 3, education 2 in the seed)
		assertEquals(3, saved.getProfession());
		assertEquals(2, saved.getEducationalBackground());

		// the profile details show them
		YUser returned = shadowOf(edit).getResultIntent().getParcelableExtra("user");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(context, UserInfoActivity.class).putExtra("user", (Parcelable) returned)).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.nicknname)).getText().toString().contains("Lin Moon"));
		assertTrue(((TextView) info.findViewById(R.id.tags)).getText().toString().contains("Aries"));
	}

	@Test
	public void coverFromTheCameraIsCroppedOnce() throws Exception {
		logInAs("13800000001", "moon123");
		MineActivity mine = Robolectric.setupActivity(MineActivity.class);
		mine.findViewById(R.id.iv_user_cover).performClick();
		idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // take a photo
		Intent camera = shadowOf(mine).getNextStartedActivity();
		// The test writes the JPEG itself to the file named by EXTRA_OUTPUT in the camera intent,
		// since no camera app runs.
		FileOutputStream out = new FileOutputStream(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The data is null: the photo is in the EXTRA_OUTPUT file.
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		// one crop screen, the app's own
		assertEquals(new ComponentName(mine, CropImage.class), shadowOf(mine).getNextStartedActivity().getComponent());
		// The next call returns null, so no second crop or other screen was started after the
		// first.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void heightTypedIntoTheFocusedFieldIsSaved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		final MyInfoActivity edit = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(context, MyInfoActivity.class).putExtra("user", (Parcelable) me)).setup().get();
		EditText height = (EditText) edit.findViewById(R.id.heightView);
		// requestFocus returns true only if the field took the focus, so no focus-loss check has
		// run when save is clicked.
		assertTrue(height.requestFocus());
		height.setText("183");
		// save while the height field still has the focus
		edit.findViewById(R.id.rightView).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(183, UserModel.getUser(context, me.getUid()).getHeight());
	}

	@Test
	public void photoPickedAfterTheScreenIsRecreatedBecomesTheAvatar() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(context, MyInfoActivity.class).putExtra("user", (Parcelable) me)).setup();
		// After recreate, c.get() returns the new instance, so the pick and the save below run on
		// the rebuilt screen.
		c.recreate(); // e.g. the screen is rotated
		final MyInfoActivity edit = c.get();
		File photo = new File(edit.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// a path without scheme: a file: Uri makes ImageView open a descriptor, which this JVM won't allow
		edit.onPhotoPick(Uri.parse(photo.getPath()));
		edit.findViewById(R.id.rightView).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		// The stored avatar URL must differ from the one the user had before the save.
		assertNotEquals(me.getAvatarUrl(), UserModel.getUser(context, me.getUid()).getAvatarUrl());
	}
}
