/*
 * Stores private messages in two tables of the database opened by PrivateMessageSqlite. privatemsg
 * holds each message, and privatemsgindex holds one conversation row per username with that user's
 * latest content, time and read flag. Adding a message first writes the message row, then calls
 * refreshPrivateMSGIndex to insert or update the conversation row. Marking as read and deleting by
 * username touch both tables. Written rows are stamped with the session value HttpEngine.X_SID,
 * and each method opens and closes its own handle.
 */
package txke.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import txke.entity.PrivateMessage;
import txke.tools.UiUtils;

public class DatabaseOperate {
	private PrivateMessageSqlite dbOpenHelper; // 私信数据库

	public DatabaseOperate(Context context) {
		dbOpenHelper = new PrivateMessageSqlite(context);
	}

	/**
	 * 接收的私信，只需要增加，不需要修改.先插入到会话数据库，再刷新到会话列表
	 */
	public void addReceivePrivateMSG(List<PrivateMessage> pmsgs) {
		// A null or empty list returns before any database is opened, so no conversation row is
		// touched.
		if (pmsgs == null || pmsgs.size() < 1) {
			return;
		}
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase(); // 返回的是一个可写的数据库实例
		int size = pmsgs.size();
		// 先插入会话数据库
		for (int i = 0; i < size; i++) {
			PrivateMessage pmsg = pmsgs.get(i);
			// The creation time string is turned into a long by UiUtils.str2long. It is stored in
			// that numeric form, which getNewPrivateMSG compares against and findLatestNickname
			// sorts on. These rows get type 1 and readed 1.
			long timeLong = UiUtils.str2long(pmsgs.get(i).getCreated());
			// 接收的私信，readed为1
			db.execSQL(
					"insert into privatemsg(msgid,username,nickname,time,content,type,readed," + "avaterId,authorized,gender,latitude,longitude,session) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { pmsg.getId(), pmsg.getUsername(), pmsg.getNickname(), timeLong, pmsg.getContent(), 1, 1, pmsg.getAvaterId(),
							pmsg.getAuthorized(), pmsg.getGender(), pmsg.getLatitude(), pmsg.getLongitude(), HttpEngine.X_SID });
		}
		// All inserts finish and this handle is closed before the index loop, because
		// refreshPrivateMSGIndex opens its own handles.
		db.close();
		// 再刷新到会话列表
		for (int i = 0; i < size; i++) {
			PrivateMessage pmsg = pmsgs.get(i);
			// Passing 1 marks the conversation the same way as the rows just inserted. With
			// several messages from one user, the last one in list order sets that conversation's
			// content and time.
			refreshPrivateMSGIndex(pmsg, 1);
		}
	}

	/**
	 * 更新或者新增私信的会话，更新此用户的末次私信时间
	 */
	private void refreshPrivateMSGIndex(PrivateMessage pmsg, int readed) {
		// 先根据username看看是否已经存在index
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Only whether a row with this username exists matters here; its contents are not read.
		Cursor cursor = db.rawQuery("select * from privatemsgindex where username=?", new String[] { pmsg.getUsername() });
		boolean isExist = false;
		if (cursor != null && cursor.getCount() > 0)
			isExist = true;
		cursor.close();
		// The read handle is closed before the write handle is opened.
		db.close();
		// 之前存在，修改短息记录的最新时间（created）
		db = dbOpenHelper.getWritableDatabase();
		if (!isExist) {// 之前没有存在，新增索引
			// readed -1 leaves the readed column out of the statement: an insert gives it whatever
			// the table uses for an omitted column, and an update keeps its earlier value.
			if (readed == -1) {
				// The conversation row keeps getCreated() as the raw string, whereas privatemsg
				// keeps the long from str2long.
				Object[] data = new Object[] { pmsg.getUsername(), pmsg.getNickname(), pmsg.getContent(), pmsg.getCreated(), HttpEngine.X_SID };
				db.execSQL("insert into privatemsgindex(username,nickname,content,created,session) " + "values(?,?,?,?,?)", data);
			} else {
				Object[] data = new Object[] { pmsg.getUsername(), pmsg.getNickname(), pmsg.getContent(), pmsg.getCreated(), HttpEngine.X_SID, readed };
				db.execSQL("insert into privatemsgindex(username,nickname,content,created,session,readed) " + "values(?,?,?,?,?,?)", data);
			}
		} else {// 之前已经存在
			if (readed == -1) {
				Object[] data = new Object[] { pmsg.getContent(), pmsg.getCreated(), HttpEngine.X_SID, pmsg.getUsername() };
				// For example, sending to an existing conversation updates content, created and
				// session but keeps readed as it was.
				db.execSQL("update privatemsgindex set content=?,created=?,session=? where username=?", data);
			} else {
				Object[] data = new Object[] { pmsg.getContent(), pmsg.getCreated(), HttpEngine.X_SID, readed, pmsg.getUsername() };
				// With readed 1, an incoming message sets an existing conversation's flag back to
				// 1, even if modifyReaded had set it to 2.
				db.execSQL("update privatemsgindex set content=?,created=?,session=?,readed=? where username=?", data);
			}
		}
		db.close();
	}

	/*
	 * 刷新删除后的会话列表
	 */
	public void refreshMsgIndexForDelete(PrivateMessage pmsg, String username) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// A null pmsg removes the conversation row for username. Otherwise the row is rewritten
		// from pmsg and matched by pmsg's own username.
		if (pmsg == null) {
			db.execSQL("delete from privatemsgindex where username=?", new Object[] { username });
		} else {
			// The session here comes from pmsg.getSession() rather than HttpEngine.X_SID, and
			// readed is set to 2.
			Object[] data = new Object[] { pmsg.getContent(), pmsg.getCreated(), pmsg.getSession(), 2, pmsg.getUsername() };
			db.execSQL("update privatemsgindex set content=?,created=?,session=?,readed=? where username=?", data);
		}
		db.close();
	}

	/**
	 * 插入发送的一条私信
	 */
	public void addSendPrivateMSG(PrivateMessage pmsg) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase(); // 返回的是一个可写的数据库实例
		// Uses the same str2long conversion as received messages. Sent rows get type 2 and readed
		// 2, and latitude and longitude are not written.
		long timeLong = UiUtils.str2long(pmsg.getCreated());
		// 发送的私信，readed为2
		db.execSQL(
				"insert into privatemsg(msgid,username,nickname,time,content,type,readed," + "avaterId,authorized,gender,session) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { pmsg.getId(), pmsg.getUsername(), pmsg.getNickname(), timeLong, pmsg.getContent(), 2, 2, pmsg.getAvaterId(),
						pmsg.getAuthorized(), pmsg.getGender(), HttpEngine.X_SID });
		// Closed before the index refresh, which opens its own handles.
		db.close();
		// Passing -1 keeps an existing conversation's readed flag unchanged.
		refreshPrivateMSGIndex(pmsg, -1);
	}

	/**
	 * 根据username获取所有私信
	 */
	public List<PrivateMessage> getAllPrivateMSGs(String username) {
		List<PrivateMessage> pmsgs = new ArrayList<PrivateMessage>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Unlike getLatestPrivateMSG, this query is not filtered by session and has no ORDER BY.
		Cursor cursor = db.rawQuery("select * from privatemsg where username=?", new String[] { username });
		while (cursor.moveToNext()) {
			PrivateMessage pmsg = new PrivateMessage();
			// This is the only query that copies the local id into dbid; username is not set on
			// the returned objects.
			String dbid = cursor.getString(cursor.getColumnIndex("id"));
			String id = cursor.getString(cursor.getColumnIndex("msgid"));
			long timeLong = cursor.getLong(cursor.getColumnIndex("time"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String avaterId = cursor.getString(cursor.getColumnIndex("avaterId"));
			int authorized = cursor.getInt(cursor.getColumnIndex("authorized"));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			int latitude = cursor.getInt(cursor.getColumnIndex("latitude"));
			int longitude = cursor.getInt(cursor.getColumnIndex("longitude"));

			pmsg.setReaded(readed);
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			pmsg.setDbid(dbid);
			pmsg.setId(id);
			// created comes back as the stored long in text form. For example, a stored time of
			// 1700000000000 gives "1700000000000", not the string that was first passed in.
			pmsg.setCreated(String.valueOf(timeLong));
			pmsg.setNickname(nickname);
			pmsg.setContent(content);
			pmsg.setType(type);
			pmsg.setAvaterId(avaterId);
			pmsg.setAuthorized(authorized);
			pmsg.setGender(gender);
			pmsg.setLatitude(latitude);
			pmsg.setLongitude(longitude);
			pmsgs.add(pmsg);
		}
		cursor.close();
		db.close();
		return pmsgs;
	}

	/**
	 * 获取username的最新私信
	 */
	public List<PrivateMessage> getLatestPrivateMSG(String username, String session) {
		// Returns null, not an empty list, when either argument is null.
		if (session == null || username == null)
			return null;
		List<PrivateMessage> pmsgs = new ArrayList<PrivateMessage>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Only messages stamped with the given session match.
		Cursor cursor = db.rawQuery("select * from privatemsg where username=? and session=?", new String[] { username, session });
		while (cursor.moveToNext()) {
			PrivateMessage pmsg = new PrivateMessage();
			String id = cursor.getString(cursor.getColumnIndex("msgid"));
			long timeLong = cursor.getLong(cursor.getColumnIndex("time"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String avaterId = cursor.getString(cursor.getColumnIndex("avaterId"));
			int authorized = cursor.getInt(cursor.getColumnIndex("authorized"));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			int latitude = cursor.getInt(cursor.getColumnIndex("latitude"));
			int longitude = cursor.getInt(cursor.getColumnIndex("longitude"));

			pmsg.setId(id);
			pmsg.setReaded(readed);
			pmsg.setUsername(username);
			pmsg.setCreated(String.valueOf(timeLong));
			pmsg.setNickname(nickname);
			pmsg.setContent(content);
			pmsg.setType(type);
			pmsg.setAvaterId(avaterId);
			pmsg.setAuthorized(authorized);
			pmsg.setGender(gender);
			pmsg.setLatitude(latitude);
			pmsg.setLongitude(longitude);
			pmsgs.add(pmsg);
		}
		cursor.close();
		db.close();
		return pmsgs;
	}

	/*
	 * 获取用户的与此用户的未读私信
	 */
	public List<PrivateMessage> getNewPrivateMSG(String username, String latestTime){
		List<PrivateMessage> pmsgs = new ArrayList<PrivateMessage>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// latestTime is compared with the numeric time column, so it should use the same form
		// str2long produced when the rows were stored.
		Cursor cursor = db.rawQuery("select * from privatemsg where username=? and time>?", new String[] { username, latestTime });
		while (cursor.moveToNext()) {
			PrivateMessage pmsg = new PrivateMessage();
			String id = cursor.getString(cursor.getColumnIndex("msgid"));
			long timeLong = cursor.getLong(cursor.getColumnIndex("time"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String avaterId = cursor.getString(cursor.getColumnIndex("avaterId"));
			int authorized = cursor.getInt(cursor.getColumnIndex("authorized"));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			int latitude = cursor.getInt(cursor.getColumnIndex("latitude"));
			int longitude = cursor.getInt(cursor.getColumnIndex("longitude"));

			pmsg.setId(id);
			pmsg.setReaded(readed);
			pmsg.setUsername(username);
			pmsg.setCreated(String.valueOf(timeLong));
			pmsg.setNickname(nickname);
			pmsg.setContent(content);
			pmsg.setType(type);
			pmsg.setAvaterId(avaterId);
			pmsg.setAuthorized(authorized);
			pmsg.setGender(gender);
			pmsg.setLatitude(latitude);
			pmsg.setLongitude(longitude);
			pmsgs.add(pmsg);
		}
		cursor.close();
		db.close();
		return pmsgs;
	}
	
	/**
	 * 修改私信为已读
	 */
	public void modifyReaded(String username) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// 修改会话数据库的已读时间
		db.execSQL("update privatemsg set readed=? where username=?", new Object[] { 2, username });
		db.execSQL("update privatemsgindex set readed=? where username=?", new Object[] { 2, username });
		db.close();
	}

	/**
	 * 获取私信会话数据表的内容
	 */
	public List<PrivateMessage> getpmHomepage() {
		List<PrivateMessage> pmsgs = new ArrayList<PrivateMessage>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Every conversation row is returned, with no ordering.
		Cursor cursor = db.rawQuery("select * from privatemsgindex", null);
		while (cursor.moveToNext()) {
			PrivateMessage pmsg = new PrivateMessage();
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String session = cursor.getString(cursor.getColumnIndex("session"));
			// created is read as the raw string that refreshPrivateMSGIndex or
			// refreshMsgIndexForDelete stored.
			String created = cursor.getString(cursor.getColumnIndex("created"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));

			pmsg.setUsername(username);
			pmsg.setNickname(nickname);
			pmsg.setContent(content);
			pmsg.setCreated(created);
			pmsg.setReaded(readed);
			pmsg.setSession(session);
			pmsgs.add(pmsg);
		}
		cursor.close();
		db.close();

		return pmsgs;
	}

	/**
	 * 根据username删除和这个用户会话数据库和索引数据库的私信
	 */
	public void delPrivateMSG(String username) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes both the messages and the conversation row for this user.
		db.execSQL("delete from privatemsg where username=?", new Object[] { username });
		db.execSQL("delete from privatemsgindex where username=?", new Object[] { username });
		db.close();
	}

	/**
	 * 根据id删除一条私信
	 */
	public void delOnePrivateMSG(String id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Matches the message id (msgid), not the local id; the conversation row is left
		// unchanged.
		db.execSQL("delete from privatemsg where msgid=?", new Object[] { id });
		db.close();
	}

	/**
	 * 根据time删除一条私信
	 */
	public void delonePrivateMSGbytime(String time) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Only sent rows (type 2) with this exact time are removed.
		db.execSQL("delete from privatemsg where time=? and type=2", new Object[] { time });
		db.close();
	}

	/**
	 * 删除私信超过200条时，删除旧的那些
	 */
	public void delOldPrivateMSG() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Keeps the 200 rows with the highest local id across all users. For example, with ids 1
		// to 250, rows 1 to 50 are deleted. Conversation rows are not updated.
		db.execSQL("delete from privatemsg where id not in (select id from privatemsg order by id desc limit 200)", new Object[0]);
		db.close();
	}

	/**
	 * 根据私信的id查找出对应的username和avatarId
	 */
	public PrivateMessage findUsernameByid(String msgid) {
		PrivateMessage pmsg = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from privatemsg where msgid=?", new String[] { msgid });
		// If several rows share this msgid, the last row read wins. With no match, null is
		// returned.
		while (cursor.moveToNext()) {
			pmsg = new PrivateMessage();
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String avaterId = cursor.getString(cursor.getColumnIndex("avaterId"));
			int authorized = cursor.getInt(cursor.getColumnIndex("authorized"));

			pmsg.setUsername(username);
			pmsg.setAvaterId(avaterId);
			pmsg.setAuthorized(authorized);
		}
		cursor.close();
		db.close();
		return pmsg;
	}

	/**
	 * 根据username和type，返回最新的nickname
	 */
	public String findLatestNickname(String username) {
		String nickname = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Only received messages (type 1) are searched. The row with the latest time supplies the
		// nickname. Returns null if there are none.
		Cursor cursor = db.rawQuery("select * from privatemsg where username=? and type=? order by time desc", new String[] { username, 1 + "" });
		if (cursor.moveToNext()) {
			nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		}
		cursor.close();
		db.close();
		return nickname;
	}

}
