/*
 * Opens or creates the SQLite database "pmsqlite.db" at version 1 and creates two tables when the
 * database is first made. privatemsgindex is keyed by username, so it holds at most one row per
 * user; privatemsg holds one row per message under an autoincrement id.
 */
package txke.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivateMessageSqlite extends SQLiteOpenHelper {

	public PrivateMessageSqlite(Context context) {
		// 第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类
		super(context, "pmsqlite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE privatemsgindex(username varchar(20) primary key, nickname VARCHAR(20), content TEXT," +
				"created VARCHAR(15), session VARCHAR(32),readed INTEGER)");
		
		db.execSQL("CREATE TABLE privatemsg (id integer primary key autoincrement, msgid INTEGER, username varchar(20), nickname VARCHAR(20)," +
				"time INTEGER,content TEXT,type INTEGER,readed INTEGER,avaterId VARCHAR(12),authorized INTEGER,gender VARCHAR(2),latitude INTEGER," +
				"longitude INTEGER,session VARCHAR(32))");
	}

	/**
	 * Empty, so raising the version passed to super leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
