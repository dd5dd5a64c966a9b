package com.calvitro.issue9;

import static com.calvitro.testing.AppTests.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calvitro.R;
import com.calvitro.ui.activity.VideoActivity;
import com.calvitro.ui.activity.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Recording a short video twice and opening the clip in the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void secondRecordingAndPlayback() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		idleMainLooper();
		View record = a.findViewById(R.id.button_video);
		record.performClick(); // start
		record.performClick(); // stop: the camera is released
		record.performClick(); // a second recording opens it again
		record.performClick();
		a.findViewById(R.id.iv_video).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.send_video).getVisibility());
	}
}
