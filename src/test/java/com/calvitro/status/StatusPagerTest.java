/*
 * Opens the status pager on one seeded status and runs the comment flow against the server. The
 * flow is a like, a comment that starts with a face from the face panel, a reply to that comment,
 * a refused empty send, and a long-press delete. Each step acts on the views and then polls the
 * adapter count or the button text. Most steps are confirmed again by reading the server through
 * StatusModel or ComModel. The steps depend on each other: the reply targets the first comment,
 * and the delete removes that comment, which leaves only the reply.
 */
package com.calvitro.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.Comment;
import com.calvitro.entity.YStatus;
import com.calvitro.model.ComModel;
import com.calvitro.model.StatusModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.StatusPagerActivity;
import com.calvitro.ui.fragment.StatusCommentFragment;
import com.calvitro.ui.fragment.StatusDetailListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a status in the pager: like it, comment with a face, reply, delete my comment. */
@RunWith(RobolectricTestRunner.class)
public class StatusPagerTest extends AppTests {

	@Test
	public void likeCommentReplyDelete() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		// This is the same hot first page the Show tab asks for, so the pager's pages follow the
		// feed's order.
		List statuses = StatusModel.getShows(context, 1, 0, 1, 1);
		// the seed's status 9002 takes comments (9003's owner closed them); its page follows the feed's order
		int index = 0;
		// The loop finds where 9002 sits in that list; if it were missing, get would throw
		// IndexOutOfBoundsException.
		while (!"9002".equals(((YStatus) statuses.get(index)).getWhat().getTypeId()))
			index++;
		final String pid = "9002";
		Intent intent = new Intent(context, StatusPagerActivity.class)
				.putExtra("extra_statuses", new ArrayList(statuses)).putExtra("index", index);
		StatusPagerActivity a = Robolectric.buildActivity(StatusPagerActivity.class, intent).setup().get();
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
		// the position, so the page at index can be looked up directly.
		final StatusDetailListFragment detail = (StatusDetailListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.status_viewPage + ":" + index);
		assertEquals(pid, detail.getStatus().getWhat().getTypeId());
		final ListView list = detail.getListView();
		final ListAdapter comments = detail.getListAdapter();
		// The test treats a single footer view as the sign that the detail list has finished
		// setting up.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 1;
			}
		});

		// like: the server counts it and the header shows the new count
		final Button zan = (Button) list.findViewById(R.id.zan_count);
		zan.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "1".equals(zan.getText().toString());
			}
		});
		// yphotoDtInfo reads the status back from the server, so the count is checked where it is
		// stored and not only on the button.
		assertEquals("1", ComModel.yphotoDtInfo(a, pid).getZan());

		// comment with a face from the face panel
		a.findViewById(R.id.status_send_emotion).performClick();
		GridView faces = (GridView) a.findViewById(R.id.grid);
		// Item 0 of the face grid puts its code into the edit box; the test needs only that the
		// code is non-empty, not what it is.
		faces.performItemClick(null, 0, 0);
		EditText edit = (EditText) a.findViewById(R.id.status_send_edit);
		final String face = edit.getText().toString();
		assertTrue(face.length() > 0);
		edit.append("nice");
		a.findViewById(R.id.status_send_do).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getCount() == 1;
			}
		});
		Comment mine = (Comment) comments.getItem(0);
		// The stored comment is the face code followed by the typed text, in that order.
		assertEquals(face + "nice", mine.getContent());
		TextView shown = (TextView) comments.getView(0, null, list).findViewById(R.id.comment_content);
		// When the comment is rendered, the face code becomes exactly one ImageSpan in its
		// TextView.
		assertEquals(1, SpannableString.valueOf(shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		// A successful send clears the edit box, ready for the next comment.
		assertEquals("", edit.getText().toString());

		// tapping the comment makes the next one a reply to it
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		StatusCommentFragment bar = (StatusCommentFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_status_comment);
		assertSame(mine, bar.getReplyComment());
		edit.setText("thanks");
		a.findViewById(R.id.status_send_do).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getCount() == 2;
			}
		});
		// The server's list for page 1 puts the reply at index 1, after the first comment.
		Comment reply = (Comment) StatusModel.getPhotoRemark(context, pid, 1).get(1);
		assertEquals("thanks", reply.getContent());
		// The reply points back at the first comment, whose author is the logged-in user.
		assertEquals("Lin", reply.getReplyComment().getYUser().getNickName());

		// an empty comment is not sent
		a.findViewById(R.id.status_send_do).performClick();
		// The refusal is checked without any wait, so it must happen on the click itself.
		assertEquals("Write something first", ShadowToast.getTextOfLatestToast());

		// a long press on my first comment deletes it
		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		// The long-click listener is called directly with a null view; item 0 of the dialog it
		// opens is taken as delete.
		longClick.onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getCount() == 1;
			}
		});
		// The server's list confirms that the first comment is gone and the reply remains.
		List left = StatusModel.getPhotoRemark(context, pid, 1);
		assertEquals(1, left.size());
		assertEquals("thanks", ((Comment) left.get(0)).getContent());
	}
}
