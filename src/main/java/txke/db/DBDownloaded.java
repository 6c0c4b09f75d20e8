/*
 * Stores records of finished downloads in the downloaded table that DBOpenHelper creates, and
 * reads them back as DownloadedClient objects. Each method gets its own database handle from the
 * helper and closes it before returning. Rows are written with bound parameters and are deleted by
 * url alone.
 */
package txke.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import txke.entity.DownloadedClient;

public class DBDownloaded{
	/**
	 * Kept for the life of the object; each method asks it for a fresh handle.
	 */
	private DBOpenHelper openHelper;
	
	public DBDownloaded(Context context){
		openHelper=new DBOpenHelper(context);
	}
	
	//保存数据
	public void saveToDownloaded(DownloadedClient downloadedClient){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// There is no check for an existing row with the same url, so saving twice leaves two
		// rows, and a later delete by that url removes both.
		db.execSQL("insert into downloaded(url,clientLogoUrl,time,clientName,saveFile,fileLength)" +
				" values(?,?,?,?,?,?)", 
				new Object[]{
							downloadedClient.url,
							downloadedClient.clientLogoUrl,
							downloadedClient.time,
							downloadedClient.clientName,
							downloadedClient.saveFile,
							downloadedClient.fileLength
		
				});
		db.close();
	}
	
	//查询所有数据
	public List<DownloadedClient> getDownloadedList(){
		List<DownloadedClient> downloadedClientList = new ArrayList<DownloadedClient>();

		SQLiteDatabase db=openHelper.getWritableDatabase();
		// The time column is varchar, so rows sort by text order: descending puts "9" before "10".
		Cursor cursor = db.rawQuery("select * from downloaded order by time desc", null);
		while(cursor.moveToNext()){
			DownloadedClient d=new DownloadedClient();
			// Columns are found by name, so the mapping does not depend on the table's column
			// order.
			d.url=cursor.getString(cursor.getColumnIndex("url"));
			d.clientLogoUrl=cursor.getString(cursor.getColumnIndex("clientLogoUrl"));
			d.saveFile=cursor.getString(cursor.getColumnIndex("saveFile"));
			d.clientName=cursor.getString(cursor.getColumnIndex("clientName"));
			d.fileLength=cursor.getLong(cursor.getColumnIndex("fileLength"));
			d.time=cursor.getString(cursor.getColumnIndex("time"));
			
			downloadedClientList.add(d);
		}
		cursor.close();
		db.close();
		
		// An empty table gives an empty list, never null.
		return downloadedClientList;
	}
	
	//删除单个数据
	public void deleteToDownloaded(DownloadedClient downloadedClient){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Every row whose url equals the given url is removed.
		db.execSQL("delete from downloaded where url=?" ,
				new Object[]{ downloadedClient.url});
		
		db.close();
	}
	
	
	//删除所有数据
		public void deleteToAllDownloaded(){
			SQLiteDatabase db=openHelper.getWritableDatabase();
			// The empty Object[] binds nothing; every row is removed and the table itself stays.
			db.execSQL("delete from downloaded", new Object[0]);
			
			db.close();
		}
		
}
