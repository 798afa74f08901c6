/*
 * Exercises MyDatabaseHelper on Robolectric's in-memory environment. It covers voice rows per
 * watch with their send status, alarm and phone charge rows capped at the newest twenty per watch,
 * and upgrading a hand-built version 1 file. Each test inserts its own rows through the helper and
 * reads them back as bean lists, comparing ids or contents in order.
 */
package com.norrerix.Andkids;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrerix.Andkids.bean.AlarmMessage;
import com.norrerix.Andkids.bean.PhoneChargeMessage;
import com.norrerix.Andkids.bean.VoiceMessage;
import com.norrerix.Andkids.util.MyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Voices, alarm and phone charge messages per watch. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for every test method, so each test gets its own helper on
	 * DB_NAME.
	 */
	private final MyDatabaseHelper db = new MyDatabaseHelper(context, MyDatabaseHelper.DB_NAME, MyDatabaseHelper.DB_VERSION);

	/**
	 * Keeps list order, so order assertions compare plain integers.
	 */
	private static List<Integer> ids(List<VoiceMessage> voices) {
		List<Integer> ids = new ArrayList<Integer>();
		for (VoiceMessage v : voices) {
			ids.add(v.getVoiceId());
		}
		return ids;
	}

	/**
	 * All rows go to watch 7 with the same time and length; only the id and status vary.
	 */
	private void voice(int id, int status) {
		db.insertVoiceData(id, -1, 7, "2026-01-01 10:00:00", 3, 1, status, 0);
	}

	@Test
	public void voicesRunOldestToNewestWithFailedOnesPlacedById() {
		// Expected order is 1, -2, -3, 10, -11: the failed rows (negative id, status 2) sit among
		// the sent ones by the size of their id.
		voice(1, 1);
		voice(-2, 2);
		voice(-3, 2);
		voice(10, 1);
		voice(-11, 2);
		// Row for watch 8 must not show up in watch 7's list.
		db.insertVoiceData(4, 5, 8, "2026-01-01 10:00:00", 3, 0, 1, 0);
		List<VoiceMessage> voices = db.getVoiceMessage(7, 20);
		assertEquals(List.of(1, -2, -3, 10, -11), ids(voices));
		assertEquals(2, voices.get(1).getStatus());

		// Replaces failed row -11 by id 12, which then takes the last place in the list.
		db.replaceVoice(-11, 12, 5, 7, "2026-01-01 11:00:00", 4, 0);
		db.setVoiceIsread(4);
		assertTrue(db.getVoiceMessage(8, 20).get(0).isRead());
		assertEquals(List.of(1, -2, -3, 10, 12), ids(db.getVoiceMessage(7, 20)));
		// Only rows still marked failed (-2 and -3) are removed, leaving 1, 10 and 12.
		db.deleteNotSuc();
		assertEquals(List.of(1, 10, 12), ids(db.getVoiceMessage(7, 20)));
	}

	@Test
	public void voicesAreLimitedToTheNewest() {
		for (int id = 1; id <= 25; id++) {
			// 25 sent rows plus one failed row make 26. A limit of 20 keeps ids 7 to 25 (19 rows)
			// plus -26, oldest first.
			voice(id, 1);
		}
		voice(-26, 2);
		List<Integer> ids = ids(db.getVoiceMessage(7, 20));
		assertEquals(20, ids.size());
		assertEquals(Integer.valueOf(7), ids.get(0));
		assertEquals(Integer.valueOf(-26), ids.get(19));
		assertEquals(Integer.valueOf(25), db.getSurplusVoiceId(7).get(0));
	}

	@Test
	public void alarmsAndPhoneChargesKeepTheNewestTwentyPerWatch() {
		for (int i = 1; i <= 25; i++) {
			// Even i is online, so of the newest twenty (6 to 25) alarm6 is online and alarm7 is
			// not.
			db.insertAlarmData(1, "t" + i, "alarm" + i, i % 2 == 0);
			db.insertPhoneChargeData(1, "t" + i, "fee" + i, i % 2 == 0);
		}
		// Row for watch 2 must not count toward watch 1's twenty.
		db.insertAlarmData(2, "t", "other", true);
		List<AlarmMessage> alarms = db.getAlarmMessage(1, 30);
		assertEquals(20, alarms.size());
		assertEquals("alarm6", alarms.get(0).getContent());
		assertEquals("alarm25", alarms.get(19).getContent());
		assertTrue(alarms.get(0).isOnline());
		assertFalse(alarms.get(1).isOnline());
		assertEquals(5, db.getAlarmMessage(1, 5).size());
		// A limit of 5 gives the newest five, 21 to 25, still oldest first.
		assertEquals("alarm21", db.getAlarmMessage(1, 5).get(0).getContent());
		assertEquals(1, db.getAlarmMessage(2, 30).size());
		// Overload with a message id returns true when it inserts; the same id 77 again is refused
		// with false, so watch 2 ends with two rows, not three.
		assertTrue(db.insertAlarmData(2, "t", "sos", 77));
		assertFalse("the same message id again", db.insertAlarmData(2, "t", "sos", 77));
		assertEquals(2, db.getAlarmMessage(2, 30).size());

		List<PhoneChargeMessage> fees = db.getPhoneChargeMessage(1, 30);
		assertEquals(20, fees.size());
		assertEquals("fee6", fees.get(0).getMsg());
		assertTrue(fees.get(0).isSend());
		assertFalse(fees.get(1).isSend());

		// Deleting by row id removes alarm6, so alarm7 moves to the front.
		db.deleteAlarmMessage(alarms.get(0).getDbId());
		assertEquals("alarm7", db.getAlarmMessage(1, 30).get(0).getContent());
		db.deleteAlarmMessage();
		assertTrue(db.getAlarmMessage(1, 30).isEmpty());
	}

	private static List<String> columns(SQLiteDatabase database, String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			columns.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(4));
		}
		cursor.close();
		return columns;
	}

	@Test
	public void upgradeFromVersionOneEndsLikeAFreshInstall() {
		// Builds a version 1 file by hand: just the five original voice columns and one row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db3"), null);
		old.execSQL("create table tbit_voice(voiceId integer primary key , guarId integer, wristbandId integer, time, length integer)");
		old.execSQL("insert into tbit_voice values(3, 5, 7, 'then', 2)");
		// The stored version is what the helper compares with DB_VERSION when it opens the file,
		// so opening below runs the upgrade.
		old.setVersion(1);
		old.close();
		MyDatabaseHelper upgraded = new MyDatabaseHelper(context, "old.db3", MyDatabaseHelper.DB_VERSION);
		// Created from scratch, this serves as the reference schema.
		SQLiteDatabase fresh = db.getReadableDatabase();
		SQLiteDatabase up = upgraded.getReadableDatabase();
		for (String table : new String[] {"tbit_voice", "tbit_alarm", "tbit_phonecharge"}) {
			assertEquals(table, columns(fresh, table), columns(up, table));
		}
		// The old row survives, and its new columns read as read and status 1.
		VoiceMessage kept = upgraded.getVoiceMessage(7, 20).get(0);
		assertEquals(3, kept.getVoiceId());
		assertTrue(kept.isRead());
		assertEquals(1, kept.getStatus());
		// The alarm table did not exist in version 1, yet it takes rows after the upgrade.
		upgraded.insertAlarmData(7, "t", "after upgrade", false);
		assertEquals("after upgrade", upgraded.getAlarmMessage(7, 1).get(0).getContent());
	}
}
