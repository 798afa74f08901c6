/*
 * Keeps a local per-wristband store of voice, alarm and phone charge messages in one SQLite
 * database. onCreate builds the current schema directly, while onUpgrade reaches the same schema
 * from older versions by replaying the later steps in order. Alarm and phone charge inserts first
 * trim that wristband's rows through getCount and the autoDelete methods. The read methods take
 * the newest rows by id and return them oldest first. Voice rows with a negative voiceId mark
 * failed sends; getVoiceMessage reads them separately, and addVoiceToList merges them back beside
 * the matching or nearest received voices.
 */
package com.norrerix.Andkids.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrerix.Andkids.bean.AlarmMessage;
import com.norrerix.Andkids.bean.PhoneChargeMessage;
import com.norrerix.Andkids.bean.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "tbit_watch_voice.db3";// 数据库文件
	public static final int DB_VERSION = 8;// 版本必须为整数
	private static final String DB_VOICE = "tbit_voice";
	private static final String DB_ALARM = "tbit_alarm";
	private static final String DB_PHONECHARGE = "tbit_phonecharge";
	// 创建表的sql
	final String CREATE_TABLE_VOICE = "create table " + DB_VOICE
			+ "(voiceId integer primary key" + " , guarId integer"
			+ ", wristbandId integer, time" +", length integer)";
	
	/**
	 * Positional inserts rely on this column order plus the msg_id column added later: id,
	 * wristbandId, time, content, isonline, msg_id.
	 */
	final String CREATE_TABLE_ALARM= "create table " + DB_ALARM
			+ "(id integer primary key autoincrement,"
			+ " wristbandId integer, time, content, isonline integer DEFAULT 0)";
	
	/**
	 * issend defaults to 1, and the readers treat 0 as sent, so a stored 1 means not sent.
	 */
	final String CREATE_TABLE_PHONECHARGE= "create table " + DB_PHONECHARGE
			+ "(id integer primary key autoincrement,"
			+ " wristbandId integer, time, content, issend integer DEFAULT 1)";
	
	
	final String VOICE_ADD_COLUMNS_ISREAD = "ALTER TABLE " + DB_VOICE + " ADD isRead INT default 1";
	final String VOICE_ADD_COLUMNS_STATUS = "ALTER TABLE " + DB_VOICE + " ADD status INT default 1";
	final String VOICE_ADD_COLUMNS_TYPE = "ALTER TABLE " + DB_VOICE + " ADD type INT default 1";
	// 报警消息的服务器id，插入前据此判断是否已存在
	final String ALARM_ADD_COLUMNS_MSGID = "ALTER TABLE " + DB_ALARM + " ADD msg_id INT";
	final String VOICE_DROP_VOICEID_PRIMARYKEY = "ALTER TABLE " + DB_VOICE
			+ " DROP PRIMARY KEY";

	final String VOICE_ADD_COLUMNS_ID = "ALTER TABLE " + DB_VOICE
			+ " ADD id INT PRIMARY KEY autoincrement";

	public MyDatabaseHelper(Context context, String name, int version) {
		// 打开或创建指定名称和版本的数据库
		super(context, name, null, version);
	}

	// 重写SQLiteOpenHelper的onCreate()抽象方法，该方法将在第一次创建数据库时被调用。通常在该方法中创建数据库中的数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database gets the base tables and then the same ALTER steps as an upgrade, so both
		// paths end with the same columns in the same order.
		System.out.println("sqlite create");
		// 创建数据表
		db.execSQL(CREATE_TABLE_VOICE);
		db.execSQL(CREATE_TABLE_ALARM);
		db.execSQL(CREATE_TABLE_PHONECHARGE);
		db.execSQL(VOICE_ADD_COLUMNS_ISREAD);
		db.execSQL(VOICE_ADD_COLUMNS_STATUS);
		db.execSQL(VOICE_ADD_COLUMNS_TYPE);
		db.execSQL(ALARM_ADD_COLUMNS_MSGID);

	}

	// 重写onUpgrade()抽象方法，该方法在数据库升级时被调用，通常用于删除表、修改表结构，重建索引等操作
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

		// 按旧版本依次执行后续所有升级步骤
		switch (oldVersion) {
		// No case breaks: starting at oldVersion runs every later step, so version 1 runs all seven.
		// A new version needs a case added before default and a higher DB_VERSION.
		case 1:
			db.execSQL(CREATE_TABLE_ALARM);
		case 2:
			db.execSQL(VOICE_ADD_COLUMNS_ISREAD);
		case 3: db.execSQL(VOICE_ADD_COLUMNS_STATUS);
        // Rebuilds the alarm table copying only these four columns, so isonline takes its default
        // 0; msg_id is added only later, in case 7.
        case 4: upgradeTables_v5(db, DB_ALARM, "id,wristbandId,time,content");
        case 5: upgradeTables_v6(db);
        case 6: db.execSQL(VOICE_ADD_COLUMNS_TYPE);
        case 7: db.execSQL(ALARM_ADD_COLUMNS_MSGID);
        

		default:
			break;
		}

	}
	
	/**
	 * Renames the table, recreates it from CREATE_TABLE_ALARM, copies baseColumns across and drops
	 * the renamed copy, all inside one transaction. On any exception setTransactionSuccessful is
	 * skipped, so endTransaction discards these changes; the error is only printed, and onUpgrade
	 * carries on.
	 */
	protected void upgradeTables_v5(SQLiteDatabase db,
			String tableName, String baseColumns) {
		String sql;
		try {
			Log.d("asd", "upgradeTables _v4"); //重建表并保留数据
			db.beginTransaction();
			String temporaryTableName = tableName + "_temp";
			
			sql = "ALTER TABLE " + tableName + " RENAME TO "
					+ temporaryTableName;
			db.execSQL(sql);
			sql = CREATE_TABLE_ALARM;
			db.execSQL(sql);
			
			sql = "INSERT INTO " + tableName + " (" + baseColumns
					+ ")  SELECT " + baseColumns + " FROM "
					+ temporaryTableName;
			db.execSQL(sql);

			sql = "DROP TABLE IF EXISTS " + temporaryTableName;
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A failure here, such as the table already existing, is printed and swallowed so the later
	 * upgrade steps still run.
	 */
	protected void upgradeTables_v6(SQLiteDatabase db) {
		try {
			Log.d("asd", "upgradeTables _v5"); //新建表
			db.execSQL(CREATE_TABLE_PHONECHARGE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param wristbandId
	 * @param sum 最多返回的条数
	 */
	public List<AlarmMessage> getAlarmMessage( int wristbandId, int sum){
		// Takes up to sum rows with the highest ids (LIMIT offset 0, count sum), then walks the
		// cursor backwards so the list is oldest first: ids 1 to 25 with sum 20 give 6 through 25.
		Cursor cursor = getReadableDatabase().query(DB_ALARM, new String[]{"id","wristbandId"," time","content", "isonline"},"wristbandId=?", new String[]{wristbandId+""}, null, null, "id desc", 0 + "," +sum);
		List<AlarmMessage> temp = new ArrayList<AlarmMessage>(); 
		// On an empty cursor moveToLast fails and moveToPrevious finds nothing, so the list comes
		// back empty.
		if(cursor.moveToLast()){
			AlarmMessage alarmMessage = new AlarmMessage();
			alarmMessage.setWristbandId(cursor.getInt(1));
			alarmMessage.setTime(cursor.getString(2));
			alarmMessage.setContent(cursor.getString(3));
			alarmMessage.setDbId(cursor.getInt(0));
			alarmMessage.setOnline(cursor.getInt(4) == 1);
			temp.add(alarmMessage);
		}
		while(cursor.moveToPrevious()){
			AlarmMessage alarmMessage = new AlarmMessage();
			alarmMessage.setWristbandId(cursor.getInt(1));
			alarmMessage.setTime(cursor.getString(2));
			alarmMessage.setContent(cursor.getString(3));
			alarmMessage.setDbId(cursor.getInt(0));
			alarmMessage.setOnline(cursor.getInt(4) == 1);
			temp.add(alarmMessage);
		}
		cursor.close();

		return temp;
	}
	
	public List<PhoneChargeMessage> getPhoneChargeMessage( int wristbandId, int sum){
		Cursor cursor = getReadableDatabase().query(DB_PHONECHARGE, new String[]{"id","wristbandId"," time","content", "issend"},"wristbandId=?", new String[]{wristbandId+""}, null, null, "id desc", 0 + "," +sum);
		List<PhoneChargeMessage> temp = new ArrayList<PhoneChargeMessage>(); 
		if(cursor.moveToLast()){
			PhoneChargeMessage message = new PhoneChargeMessage();
			message.setWristbandId(cursor.getInt(1));
			message.setSmsDt(cursor.getString(2));
			message.setMsg(cursor.getString(3));
			// issend is stored inverted: 0 reads as sent.
			message.setSend(cursor.getInt(4) == 0);
			temp.add(message);
		}
		while(cursor.moveToPrevious()){
			PhoneChargeMessage message = new PhoneChargeMessage();
			message.setWristbandId(cursor.getInt(1));
			message.setSmsDt(cursor.getString(2));
			message.setMsg(cursor.getString(3));
			message.setSend(cursor.getInt(4) == 0);
			temp.add(message);
		}
		cursor.close();

		return temp;
	}
	
	public void insertAlarmData(Integer wristbandId, String time,
			String content,  boolean isOnline) {
		try {
			// Trimming first keeps the table near 20 rows per wristband: at exactly 20, one row is
			// deleted and the insert brings the count back to 20.
			autoDeleteAlarmMessage(wristbandId);
			int i = 0;
			if(isOnline)
				i = 1;
			// The null lets autoincrement assign id. The four values fill the next columns in
			// table order, and msg_id stays null.
			getReadableDatabase().execSQL(
					"insert into " + DB_ALARM + " values(null,"
					
					+ "? , ? , ? , ? , null)", new Object[] {
					wristbandId, time, content, i });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insertPhoneChargeData(Integer wristbandId, String time,
			String content,  boolean isSend) {
		try {
			autoDeletePhoneChargeMessage(wristbandId);
			// Inverted on write to match the reader: isSend true stores 0.
			int i = 1;
			if(isSend)
				i = 0;
			getReadableDatabase().execSQL(
					"insert into " + DB_PHONECHARGE + " values(null,"
					
					+ "? , ? , ? , ?)", new Object[] {
					wristbandId, time, content, i });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入一条报警信息<br>
	 * 如果已经存在该报警信息则返回false
	 */
	public boolean insertAlarmData(Integer wristbandId, String time,
			String content,  int msg_id) {
		try {
			// The duplicate check matches msg_id across every wristband; a duplicate or any
			// exception returns false and nothing is inserted.
			if(!isIdExist(msg_id)){
			autoDeleteAlarmMessage(wristbandId);
			getReadableDatabase().execSQL(
					"insert into " + DB_ALARM + " values(null,"
					
					+ "? , ? , ? , 0 , ?)", new Object[] {
					wristbandId, time, content, msg_id });
			return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void deleteAlarmMessage(int id){
		try {
			getReadableDatabase().execSQL("DELETE FROM " + MyDatabaseHelper.DB_ALARM
					+ " WHERE id = ?", new Object[] { id });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * count(*) returns a single row, so the loop runs once and count keeps that value; it is 0
	 * when no rows match.
	 */
	private int getCount(int wristbandId,  String dbTableName){
		int count = 0;
		Cursor cursor = getReadableDatabase()
				.rawQuery(
						"select count(*) from " + dbTableName
								+ " where wristbandId = " + wristbandId, null);

		while (cursor.moveToNext()) {
				Log.d("asd", "count:" + cursor.getInt(0));
				count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}

	/**
	 * Unlike the overload that takes an id, this clears alarms for every wristband.
	 */
	public void deleteAlarmMessage(){
		try {
			getReadableDatabase().execSQL("DELETE FROM " + MyDatabaseHelper.DB_ALARM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void autoDeleteAlarmMessage(int wristbandId) {
		int count = getCount(wristbandId, DB_ALARM);
		// Above 19 means 20 or more are stored. Only one row of that wristband is deleted per
		// call, so a wristband already at 25 stays at 25 after the next insert.
		if(count > 19){
			getReadableDatabase().execSQL("delete from " + MyDatabaseHelper.DB_ALARM +" where id in (select id from "
					+ MyDatabaseHelper.DB_ALARM + " where wristbandid = "+ wristbandId + " limit 1)");
		}
	}
	
	public void autoDeletePhoneChargeMessage(int wristbandId) {
		int count = getCount(wristbandId, DB_PHONECHARGE);
		if(count > 19){
			getReadableDatabase().execSQL("delete from " + MyDatabaseHelper.DB_PHONECHARGE +" where id in (select id from "
					+ MyDatabaseHelper.DB_PHONECHARGE + " where wristbandid = "+ wristbandId + " limit 1)");
		}
	}

	/**
	 * 
	 * @param wristbandId
	 * @param newCount 最多返回的条数
	 */
	public List<VoiceMessage> getVoiceMessage( int wristbandId, int newCount){
		// Failed sends, stored with a negative voiceId, are all read first with no limit. Ordering
		// by voiceId desc puts -1 before -2, so their absolute ids rise.
		Cursor cursor_fail = getReadableDatabase().query(DB_VOICE, new String[]{"voiceId","guarId","wristbandId"," time",
					"length", "isRead", "status", "type"},"wristbandId=? and voiceId <0 ", new String[]{wristbandId+""}, null, null, "voiceId desc", null);
		System.out.println("send fail size : " + cursor_fail.getCount());
		List<VoiceMessage> sendFail = new ArrayList<VoiceMessage>();
		while(cursor_fail.moveToNext()){
			addVoiceToList(cursor_fail, sendFail, null);
		}
		// Received voices fill what is left of newCount: 20 with 3 failures allows 17 rows. If
		// failures exceed newCount the count goes negative, which SQLite treats as no limit.
		Cursor cursor_query = getReadableDatabase().query(DB_VOICE, new String[]{"voiceId","guarId","wristbandId"," time",
						"length", "isRead", "status", "type"},"wristbandId=? and voiceId > 0", new String[]{wristbandId+""}, null, null, "voiceId desc", 0 + "," + (newCount-cursor_fail.getCount()));
		List<VoiceMessage> temp = new ArrayList<VoiceMessage>(); 
		// Walking backwards visits received voices in rising voiceId, matching the rising absolute
		// ids in sendFail, which addVoiceToList consumes as it merges.
		if(cursor_query.moveToLast()){
			addVoiceToList(cursor_query, temp, sendFail);
		}
		while(cursor_query.moveToPrevious()){
			addVoiceToList(cursor_query, temp, sendFail);
		}
		
		// Failures whose absolute id is above every received voice remain in sendFail and go at
		// the end.
		if(sendFail != null && sendFail.size() > 0)
			temp.addAll(sendFail);
		cursor_fail.close();
		cursor_query.close();
		
		return temp;
	}

	/**
	 * Only whether a first row exists matters, so the LIMIT of 10 and the selected columns do not
	 * affect the result.
	 */
	private boolean isIdExist(int msg_id) {
		Cursor cursor = getReadableDatabase().query(DB_ALARM, new String[] {
				"id", "wristbandId", " time", "content", "msg_id" }, "msg_id=?",
				new String[] { msg_id + "" }, null, null, "id desc", 0 + ","
						+ 10);
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 将游标当前行转为语音消息加入toAdd，并按voiceId穿插fail中的发送失败语音
	 */
	private void addVoiceToList(Cursor cursor, List<VoiceMessage> toAdd, List<VoiceMessage> fail){
		VoiceMessage voiceMessage = new VoiceMessage();
		voiceMessage.setGuardId(cursor.getInt(1));
		voiceMessage.setLength(cursor.getInt(4));
		voiceMessage.setRead(StringUtils.parseBoolean(cursor.getInt(5)));
		voiceMessage.setStatus(cursor.getInt(6));
		voiceMessage.setTime(cursor.getString(3));
		voiceMessage.setVoiceId(cursor.getInt(0));
		voiceMessage.setWristbandId(cursor.getInt(2));
		voiceMessage.setType(cursor.getInt(7));
		
		if(fail != null && fail.size() > 0){
			boolean isAdd = false;
			for(int i = 0; i < fail.size(); i++){
				if(-fail.get(i).getVoiceId() == voiceMessage.getVoiceId()){
					toAdd.add(fail.get(i));
					toAdd.add(voiceMessage);
					fail.remove(i);
					isAdd = true;
					break;
				}else if(-fail.get(i).getVoiceId() < voiceMessage.getVoiceId()){
					toAdd.add(fail.get(i));
					fail.remove(i);
					// remove shifts the later entries left, so i is stepped back to read the next
					// one at the same index.
					i--;
				}
			}
			if(!isAdd)
				toAdd.add(voiceMessage);
		}else{
			toAdd.add(voiceMessage);
			System.out.println("voice id :" + voiceMessage.getVoiceId());
		}
	}

	/**
	 * Returns up to 20 voiceIds of the wristband, highest first, so any negative failed ids come
	 * after all the received ones.
	 */
	public List<Integer> getSurplusVoiceId(int wristbandId) {
		List<Integer> idSet = new ArrayList<Integer>();
		Cursor cursor = getReadableDatabase().query(DB_VOICE, new String[]{"voiceId","guarId","wristbandId"," time",
				"length", "isRead", "type"},"wristbandId=?", new String[]{wristbandId+""}, null, null, "voiceId desc", 0 + "," +20);
		
		System.out.println("cursor size : " + cursor.getCount());
		while(cursor.moveToNext()){
			idSet.add(cursor.getInt(0));
		}
		cursor.close();
		return idSet;
	}
	
	/**
	 * 负数voiceId表示发送失败的语音
	 */
	public void insertVoiceData(Integer voiceId, Integer guarId, Integer wristbandId, String time, Integer length, int isRead, int status, int type){
		// The eight values fill every voice column in table order. voiceId is the integer primary
		// key, so reusing an existing id raises a constraint error, which is printed and dropped.
		try {
			getReadableDatabase().execSQL(
					"insert into " + DB_VOICE + " values("
					
					+ "? , ? , ?, ?, ?, ?, ?, ?)", new Object[] {
							voiceId, guarId, wristbandId, time, length, isRead, status, type });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setVoiceIsread(int voiceId){
		try {
			getReadableDatabase().execSQL(
					"UPDATE " + DB_VOICE + " SET isRead = 1 WHERE voiceId = ?", new Object[] {
							voiceId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新语音的状态
	 */
	public void setVoiceStatus(int voiceId, int status){
		try {
			getReadableDatabase().execSQL(
					"UPDATE " + DB_VOICE + " SET status = ? WHERE voiceId = ?", new Object[] {
							status, voiceId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除oldId的语音，并以newId重新插入一条已读、状态为1的语音
	 */
	public void replaceVoice(int oldId, int newId, int guardianId, int wristbandId, String time, int length, int type){
		// The delete and the insert run as two separate statements, with no shared transaction.
		deleteVoice(oldId);
		insertVoiceData(newId, guardianId, wristbandId, time, length, 1, 1, type);
	}
	
	public void deleteVoice(int voiceId){
		try {
			getReadableDatabase().execSQL(
					"DELETE FROM " + DB_VOICE + " WHERE voiceId = ?", new Object[] {
							voiceId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes voices with status 0 or 2 for every wristband, whatever the sign of their voiceId.
	 */
	public void deleteNotSuc(){
		try {
			getReadableDatabase().execSQL(
					"DELETE FROM " + DB_VOICE + " WHERE status = 0 or status = 2", new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
