/*
 * Drives the video-recording screen under Robolectric through repeated record and stop cycles,
 * then checks the preview thumbnail and the player launch. The record button toggles: one click
 * starts a recording and the next stops it. The preview view stays gone until a recording has
 * stopped, and hides again when a new one starts. Delayed work, such as the automatic stop, runs
 * only when the test advances the main looper.
 */
package com.calvitro.status;

import static com.calvitro.testing.AppTests.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvitro.R;
import com.calvitro.ui.activity.VideoActivity;
import com.calvitro.ui.activity.VideoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** Recording a short video, again, and again after one stopped by itself at 8 s; opening the clip in the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void secondRecordingAndPlayback() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// Runs what the activity posted to the main looper while being set up, so the first click
		// meets a settled screen.
		idleMainLooper();
		View record = a.findViewById(R.id.button_video);
		View preview = a.findViewById(R.id.iv_video);
		assertEquals(View.GONE, preview.getVisibility()); // nothing recorded yet
		record.performClick(); // start
		record.performClick(); // stop: the camera is released
		record.performClick(); // a second recording opens it again
		// idleFor moves the main looper's clock forward 8 s and runs every task due in that span;
		// without it the automatic stop never fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // and stops by itself
		assertEquals(View.VISIBLE, preview.getVisibility());
		record.performClick(); // Record records again
		assertEquals(View.GONE, preview.getVisibility());
		record.performClick();
		// Opening the preview starts an activity, which Robolectric records rather than launches;
		// the intent is read back to check its target.
		preview.performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.send_video).getVisibility());
	}

	@Test
	public void recordsAfterItsSurfaceIsDestroyedAndMadeAgain() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		idleMainLooper();
		// the preview surface comes, goes (the screen is left) and comes back
		FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.sv_record)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		View record = a.findViewById(R.id.button_video);
		record.performClick(); // start
		record.performClick(); // stop
		// A preview after stopping shows that the recording worked on the rebuilt surface.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_video).getVisibility());
	}
}
