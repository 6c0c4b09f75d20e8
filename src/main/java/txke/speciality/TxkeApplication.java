/*
 * Keeps process-wide state: the logged-in user and the shared SpecialEngine that the screens fetch
 * and may install. At start it clears the HTTP session id and prepares the private data and HTTP
 * cache folders. reset drops the engine so the next screen builds a new one.
 */
package txke.speciality;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import txke.engine.FileEngine;
import txke.engine.HttpCacheManager;
import txke.engine.HttpEngine;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.xmlParsing.UserInfoXmlParser;

public class TxkeApplication extends Application {
	private User mCurUser;
	private SpecialEngine mSpecialEngine;
	
	@Override
	public void onCreate() {
		// The session id starts empty on each process start.
		HttpEngine.X_SID="";
		createLocaFileFolder();
		createHttpCacheFolder();
	}
	
	
	public void setCurUser(User user)
	{
		mCurUser = user;
	}
	public User getCurUser()
	{
		   // Lazily parsed from userinfo.dat in the files dir; if the file is empty or unreadable,
		   // null is returned and the read is tried again on the next call.
		   if(mCurUser== null)
		   {
			   String filepath = getFilesDir() + "/userinfo.dat";
			   String con = FileEngine.read(filepath) ;
			   if(con !=null && con.length() >0)
			   {
				   InputStream in = new ByteArrayInputStream(con.getBytes());
				   UserInfoXmlParser parser = new UserInfoXmlParser();
				   mCurUser = parser.getUserInfo(in);
			   }
		   }
		return mCurUser;
	}
	
	public void setSpecialEngine(SpecialEngine engine)
	{
		mSpecialEngine = engine;
	}
	public SpecialEngine getSpecialEngine()
	{
		return mSpecialEngine;
	}
	
	private void createLocaFileFolder() {
		String cachData = getFilesDir() + File.separator + "data";
		FileEngine.createFolder(cachData);
	}

	private void createHttpCacheFolder() {
		String cacheFolder = getFilesDir() + File.separator + "httpcache";
		// Outdated cache files are removed before the cache folder is ensured.
		HttpCacheManager.removeOutdateFile(this);
		FileEngine.createFolder(cacheFolder);
	}
	
	public void reset(){
		mSpecialEngine = null;
	}
}
