/*
 * Opens the app's SQLite file and, when the file is first created, builds the downloading and
 * downloaded tables that DBDownloading and DBDownloaded use. Each table has an autoincrement _id;
 * the other columns are text, except the downloading size and status, which are integers.
 */
package txke.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME="bobo.db";
	private static final int VERSION=1;
	
	public DBOpenHelper(Context context) {
		// A null factory means default cursors. SQLiteOpenHelper compares VERSION with the stored
		// version to decide whether onUpgrade runs.
		super(context, DBNAME,null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets the statement succeed even when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS downloading (_id integer primary key autoincrement,url varchar(100),clientLogoUrl varchar(100),tempFile varchar(100)," +
				"saveFile varchar(100),clientName varchar(100),contentLength varchar(100),downloadedSize INTEGER,downloadStatus INTEGER,isDownloaded varchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloaded(_id integer primary key autoincrement,url varchar(100),clientLogoUrl varchar(100),time varchar(100),clientName varchar(100)," +
				"saveFile varchar(100),fileLength varchar(100))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
