/*
 * Tracks downloads still in progress in the downloading table, keyed by url. saveToDownloading
 * creates a row, and later calls rewrite parts of it: the status alone, the size together with the
 * status, or the file paths together with the length. Every update and delete matches on url.
 * getDownloadingList returns each row with its autoincrement _id. Each method opens its own handle
 * from DBOpenHelper and closes it before returning.
 */
package txke.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import txke.entity.DownloadedClient;

public class DBDownloading{
	private DBOpenHelper openHelper;
	
	public DBDownloading(Context context){
		openHelper=new DBOpenHelper(context);
	}
	
	/**
	 * 保存其他数据
	 */
	public void saveToDownloading(DownloadedClient downloadedClient){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// fileLength is written to the contentLength column; getDownloadingList reads
		// contentLength back into fileLength.
		db.execSQL("insert into downloading (url,clientLogoUrl,tempFile,saveFile,clientName,contentLength," +
				"downloadedSize,downloadStatus,isDownloaded)" +
				"values(?,?,?,?,?,?,?,?,?)" , 
				new Object[]{
						downloadedClient.url,
						downloadedClient.clientLogoUrl,
						downloadedClient.tempFile,
						downloadedClient.saveFile,
						downloadedClient.clientName,
						downloadedClient.fileLength,
						downloadedClient.downloadedSize,
						downloadedClient.status,
						downloadedClient.isDownloaded
				});
		db.close();
	}
	
	/**
	 * 更新下载状态 
	 */
	public void updateToDownloading(DownloadedClient downloadding){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Only downloadStatus changes; the size and paths keep their stored values. Every row with
		// this url is affected.
		db.execSQL("update downloading set downloadStatus=? where url=?" , new Object[]{downloadding.status,downloadding.url});
		
		db.close();
	}
	
	public void updateToDownloadedSize(DownloadedClient downloadding){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Progress and status change in one statement, so a row never gets one of them updated
		// without the other.
		db.execSQL("update downloading set downloadedSize=?,downloadStatus=? where url=?" ,
										new Object[]{downloadding.downloadedSize,downloadding.status,downloadding.url});
		
		db.close();
	}
	
	/**
	 * 更新下载
	 */
	public void updateToDownloadingClient(DownloadedClient downloadding){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Writes the file paths and the total length; the status and progress are left as they
		// are.
		db.execSQL("update downloading set tempFile=?,saveFile=?,contentLength=?" +
				"where url=?" , 
				new Object[]
					       {
								downloadding.tempFile,
								downloadding.saveFile,
								downloadding.fileLength,
								downloadding.url
					       });
		
		db.close();
	}
	
	
	/**
	 * 获取正在下载的数据
	 */
	public List<DownloadedClient> getDownloadingList(){
		List<DownloadedClient> downloadingList=new ArrayList<DownloadedClient>();
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// There is no ORDER BY, so callers must not rely on the order of the returned rows.
		Cursor cursor=db.rawQuery("select * from downloading", null);
		while(cursor.moveToNext()){
			DownloadedClient d=new DownloadedClient();
			d.id = cursor.getInt(cursor.getColumnIndex("_id"));
			d.url=cursor.getString(cursor.getColumnIndex("url"));
			d.clientLogoUrl=cursor.getString(cursor.getColumnIndex("clientLogoUrl"));
			d.tempFile = cursor.getString(cursor.getColumnIndex("tempFile"));
			d.saveFile=cursor.getString(cursor.getColumnIndex("saveFile"));
			d.clientName=cursor.getString(cursor.getColumnIndex("clientName"));
			d.fileLength=cursor.getLong(cursor.getColumnIndex("contentLength"));
			// downloadedSize is read as an int, which holds values up to 2147483647, while the
			// total length is read as a long.
			d.downloadedSize=cursor.getInt(cursor.getColumnIndex("downloadedSize"));
			d.status=cursor.getInt(cursor.getColumnIndex("downloadStatus"));
			// isDownloaded comes back as text, matching its varchar column.
			d.isDownloaded = cursor.getString((cursor.getColumnIndex("isDownloaded")));
			
			downloadingList.add(d);
		}
		cursor.close();
		db.close();
		
		return downloadingList;
	}
	
	/**删除单个正在下载的数据
	 */
	public void deleteToDownloading(DownloadedClient downloadedClient){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Every row with this url is removed.
		db.execSQL("delete from downloading where url=?" , new Object[]{downloadedClient.url});
		db.close();
	}
	
	//删除所有正在下载的数据
	public void deleteToAllDownloading(){
		SQLiteDatabase db=openHelper.getWritableDatabase();
		// Removes every in-progress row and keeps the table.
		db.execSQL("delete from downloading", new Object[0]);
		db.close();
	}
}
