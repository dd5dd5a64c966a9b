/*
 * Writes a content Uri to the app's files directory with FileUtils.ObjectSerialization and reads
 * it back from the same directory, expecting an equal Uri. Neither call names a file, so the
 * directory alone locates the stored object.
 */
package com.calvitro.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** CallModel stores the Uri of the call row it inserted and updates that row at hang-up. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordStoreTest {

	@Test
	public void storedUriIsReadBack() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		Uri uri = Uri.parse("content://com.calvitro.database.YContentProvider/calling/7");
		FileUtils.ObjectSerialization(dir, uri);
		assertEquals(uri, FileUtils.ObjectDeserialization(dir));
	}
}
