/*
 * Registers YContentProvider with Robolectric and runs insert, query, update and delete through
 * the ContentResolver on the message table and the notepad table. Cursors are turned into entities
 * by EntityFactory, so the tests check the provider's column handling and the factory's mapping
 * together. Each test counts rows only after its own inserts.
 */
package com.calvitro.core;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calvitro.dao.YContentProvider;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YNotepad;
import com.calvitro.entity.YUser;
import com.calvitro.utils.YCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Messages and notes go in, come back, change and go away through YContentProvider. */
@RunWith(RobolectricTestRunner.class)
public class YContentProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Attaching the provider under its authority makes resolver calls on its content URIs
		// reach it.
		Robolectric.setupContentProvider(YContentProvider.class, YContentProvider.AUTHORITY);
		resolver = context.getContentResolver();
	}

	@Test
	public void message() {
		YUser me = new YUser();
		me.setUid("1");
		// Caches a user with uid 1, the same value as the useruid of the rows inserted below.
		YCache.setCacheUser(context, me);
		Uri table = YProviderMetaData.MessageTableMetaData.CONTENT_URI;
		// m0 is stored first, so the query below must return two rows.
		resolver.insert(table, message("m0"));
		Uri uri = resolver.insert(table, message("m1"));
		// the same msgid again is not stored twice and names the stored row
		assertEquals(uri, resolver.insert(table, message("m1")));

		// Selects rows owned by user 1 that were exchanged with uid 2 in either direction; the
		// message helper stores sender 1 and receiver 2.
		String where = "useruid=? AND (senderuid=? OR receiveruid=?)";
		String[] args = { "1", "2", "2" };
		List<YMessage> messages = EntityFactory.createMessages(context, resolver.query(table, null, where, args, null));
		assertEquals(2, messages.size());
		// The first entity is m1, the later insert, so the query's order puts it ahead of m0.
		YMessage m = messages.get(0);
		assertEquals(ContentUris.parseId(uri), m.getId());
		assertEquals("m1", m.getMessageId());
		assertEquals("hello", m.getContent());
		// state was not among the inserted values; the stored row still reports 1.
		assertEquals(1, m.getState());
		assertEquals("2", m.getReceiver().getUid());

		ContentValues read = new ContentValues();
		read.put("state", 3);
		// An update through the row URI changes exactly that one row.
		assertEquals(1, resolver.update(uri, read, null, null));
		Cursor c = resolver.query(uri, null, null, null, null);
		assertEquals(3, EntityFactory.createMessages(context, c).get(0).getState());
		c.close();

		// Deleting m1 leaves only m0 for the same selection.
		assertEquals(1, resolver.delete(uri, null, null));
		c = resolver.query(table, null, where, args, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	/**
	 * Only msgid differs between calls, so rows that share a msgid collide.
	 */
	private static ContentValues message(String msgid) {
		ContentValues v = new ContentValues();
		v.put("msgid", msgid);
		v.put("senderuid", "1");
		v.put("receiveruid", "2");
		v.put("nickname", "two");
		v.put("avatar", "");
		v.put("message", "hello");
		v.put("read", 1);
		v.put("type", 0);
		v.put("size", 5);
		v.put("duration", 0);
		v.put("useruid", "1");
		v.put("is_hide", 0);
		v.put("lat", 31.2);
		v.put("lng", 121.4);
		return v;
	}

	@Test
	public void note() {
		ContentValues v = new ContentValues();
		v.put("title", "Party");
		v.put("body", "at nine");
		v.put("remind_date", 2000L);
		v.put("create_date", 1000L);
		v.put("modified_date", 1000L);
		// The returned URI names the new row and is used for the update, the query and the delete.
		Uri uri = resolver.insert(YProviderMetaData.NotepadTableMetaData.CONTENT_URI, v);

		ContentValues change = new ContentValues();
		change.put("body", "at ten");
		// Only body changes; the title and the remind time must survive the update.
		assertEquals(1, resolver.update(uri, change, null, null));
		Cursor c = resolver.query(uri, null, null, null, null);
		YNotepad note = EntityFactory.getNotepad(c);
		c.close();
		assertEquals("Party", note.getTitle());
		assertEquals("at ten", note.getbody());
		assertEquals(2000L, note.getRemindTime());

		assertEquals(1, resolver.delete(uri, null, null));
		c = resolver.query(YProviderMetaData.NotepadTableMetaData.CONTENT_URI, null, null, null, null);
		// The table must be empty again after the single note is deleted.
		assertEquals(0, c.getCount());
		c.close();
	}
}
