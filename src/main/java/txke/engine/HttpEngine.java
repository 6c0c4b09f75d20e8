package txke.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import txke.resource.SResources;
import txke.tools.UiUtils;

public class HttpEngine {
	public final static int MY_NOTIFICATION_ID=0X100;
	/**
	 * Lazily created by getHttpEngine and shared by every caller, so headers, username and
	 * m_httpThread are overwritten by each new request.
	 */
	static HttpEngine m_engine=null;
	/**
	 * Most recent thread of any kind, replaced on every begine* call, so cancel() reaches only the
	 * latest request.
	 */
	HttpThread m_httpThread=null;
	/**
	 * Set only by begineDownloadGet and read by cancel(String).
	 */
	HttpThread m_downloadThread=null;
	public static String X_SID;
	public static String X_EXPIRED;
	public static long LAST_HTTPTIME;
	/**
	 * One-shot flag: setReturnHeader sets it, and each begine* method copies it into its thread
	 * and then resets it to false.
	 */
	private boolean m_isReturnHeader=false;
	/**
	 * Stays 0 and is passed unchanged to HttpThread by the plain progress GET and by downloads.
	 */
	private long DEFAULT_OUTTIME=0L;

	public static HttpEngine getHttpEngine(){
		if(m_engine==null)
			m_engine=new HttpEngine();
		return m_engine;
	}
	
	private Boolean bnormalurl(String url){
		int pos = url.indexOf("http://txk");
		if (pos==0){
			return false;
		}
		else {
			return true;
		}
	}
	
	private String username;
	private void isSessionOutDate(){
		boolean isOut=false;
		// The gap is compared in whole seconds, so X_EXPIRED is read as seconds: with "600", a gap
		// of 600.9 s truncates to 600 and is kept, while 601 s clears the session.
		long dis=System.currentTimeMillis()-LAST_HTTPTIME;
		long expired=0;
		try{
			// A null or non-numeric X_EXPIRED throws NumberFormatException and leaves expired at
			// 0, so any gap of one second or more clears X_SID.
			expired=Long.parseLong(X_EXPIRED);
		}catch(NumberFormatException e){
		};
		
		if(dis/1000>expired){
			isOut=true;
		}
		
		// The id is cleared to an empty string rather than null, so the X_Sid header below is
		// still sent, with an empty value.
		if(isOut)
			X_SID="";
	}
	private Header[] headers;

	
	/**
	 * Used by RemoteResRefresh's download queue; the id goes to the thread through setId, the
	 * caller picks the timeout, and progress display is not set here.
	 */
	public void begineGet(String URL, int command,
			Handler handler, Context context, int id, long outtime) {
		// Must run before the headers are built so that an expired session sends an empty X_Sid.
		isSessionOutDate();
		if(bnormalurl(URL)){
		     headers = new Header[1];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		}
		else{
			 username = UiUtils.getCurUserName(context);
			 String imei = UiUtils.getIMEI(context);
			 String basicStr = UiUtils.getBasicStr(context);
			 headers = new Header[7];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		     headers[1] = new BasicHeader("X_UniqueId", imei);
		     headers[2] = new BasicHeader("X_Version", "Android_"+ SResources.K_VERSION);
		     headers[3] = new BasicHeader("X_BasicStr", basicStr);
		     headers[4] = new BasicHeader("X_Sid", X_SID);
		     headers[5] = new BasicHeader("X_Username", username);
		     headers[6] = new BasicHeader("X_CHANNEL", SResources.K_CHANNEL);
		}
		
		m_httpThread=new HttpThread();
		m_httpThread.setReturnHeader(m_isReturnHeader);
		m_httpThread.setId(id);
		m_httpThread.setOutTime(outtime);
		// Reset right after copying, so one setReturnHeader call affects exactly one request.
		m_isReturnHeader=false;
		// Passes null in the body slot, where beginePost passes its data.
		m_httpThread.connect(context,URL, command, handler, null,headers);
	}
	
	/**
	 * Same header logic as above, but it sets the progress flag and always uses DEFAULT_OUTTIME.
	 */
	public void begineGet(String URL, int command,
			Handler handler, Context context,boolean isshowprogress) {
		isSessionOutDate();
		if(bnormalurl(URL)){
		     headers = new Header[1];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		}
		else{
			 username = UiUtils.getCurUserName(context);
			 String imei = UiUtils.getIMEI(context);
			 String basicStr = UiUtils.getBasicStr(context);
			 headers = new Header[7];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		     headers[1] = new BasicHeader("X_UniqueId", imei);
		     headers[2] = new BasicHeader("X_Version", "Android_"+ SResources.K_VERSION);
		     headers[3] = new BasicHeader("X_BasicStr", basicStr);
		     headers[4] = new BasicHeader("X_Sid", X_SID);
		     headers[5] = new BasicHeader("X_Username", username);
		     headers[6] = new BasicHeader("X_CHANNEL", SResources.K_CHANNEL);
		}
		m_httpThread=new HttpThread();
		m_httpThread.setReturnHeader(m_isReturnHeader);
		m_httpThread.setIsShowProgress(isshowprogress);		
		m_isReturnHeader=false;
		m_httpThread.setOutTime(DEFAULT_OUTTIME);
		m_httpThread.connect(context, URL, command, handler, null,headers);
	}
	/**
	 * Combines the progress flag with a caller-supplied timeout; no id is set.
	 */
	public void begineGet(String URL, int command,
			Handler handler, Context context,boolean isshowprogress,long outtime) {
		isSessionOutDate();
		if(bnormalurl(URL)){
		     headers = new Header[1];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		}
		else{
			 username = UiUtils.getCurUserName(context);
			 String imei = UiUtils.getIMEI(context);
			 String basicStr = UiUtils.getBasicStr(context);
			 headers = new Header[7];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		     headers[1] = new BasicHeader("X_UniqueId", imei);
		     headers[2] = new BasicHeader("X_Version", "Android_"+ SResources.K_VERSION);
		     headers[3] = new BasicHeader("X_BasicStr", basicStr);
		     headers[4] = new BasicHeader("X_Sid", X_SID);
		     headers[5] = new BasicHeader("X_Username", username);
		     headers[6] = new BasicHeader("X_CHANNEL", SResources.K_CHANNEL);
		}
		m_httpThread=new HttpThread();
		m_httpThread.setReturnHeader(m_isReturnHeader);
		m_httpThread.setIsShowProgress(isshowprogress);
		m_isReturnHeader=false;
		m_httpThread.setOutTime(outtime);
		m_httpThread.connect(context, URL, command, handler, null,headers);
	}
	
	/**
	 * Builds the same headers as the GETs and sends data as the body; no timeout is set here.
	 */
	public void beginePost(String URL, byte[] data, int command,
			Handler handler, Context context,boolean isshowprogress){
		isSessionOutDate();
		if(bnormalurl(URL)){
		     headers = new Header[1];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		}
		else{
			 username = UiUtils.getCurUserName(context);
			 String imei = UiUtils.getIMEI(context);
			 String basicStr = UiUtils.getBasicStr(context);
			 headers = new Header[7];
		     headers[0] = new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"); // 设置为GZIP方式甚为冲
		     headers[1] = new BasicHeader("X_UniqueId", imei);
		     headers[2] = new BasicHeader("X_Version", "Android_"+ SResources.K_VERSION);
		     headers[3] = new BasicHeader("X_BasicStr", basicStr);
		     headers[4] = new BasicHeader("X_Sid", X_SID);
		     headers[5] = new BasicHeader("X_Username", username);
		     headers[6] = new BasicHeader("X_CHANNEL", SResources.K_CHANNEL);
		}
		m_httpThread=new HttpThread();
		m_httpThread.setReturnHeader(m_isReturnHeader);
		m_httpThread.setIsShowProgress(isshowprogress);
		m_isReturnHeader=false;
		m_httpThread.connect(context, URL, command, handler, data,headers);
	}
	
	public void beginePost(String URL, byte[] data, int command,
			Handler handler, Context context,boolean isshowprogress,long outtime){		
		// The delegate creates and connects the thread, and outtime is then given to that same
		// object through m_httpThread, after connect has been called.
		beginePost(URL,data,command,handler,context,isshowprogress);
		m_httpThread.setOutTime(outtime);
	}
		
	/**
	 * Downloads skip the session headers and the shared headers field and use browser-style
	 * headers built locally.
	 */
	public void begineDownloadGet(String URL, int command,
			Handler handler, Context context,long startPos, long curFileSize){
		isSessionOutDate();
		Header ResHeader[];
		// Whether to resume depends on startPos, but the Range start comes from curFileSize: a
		// curFileSize of 5000 yields "bytes=5000-".
		if(startPos>0){
			Log.e("bobo","have startpos");
			ResHeader = new Header[] {
				new BasicHeader("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*"),
				new BasicHeader("Accept-Language", "zh-CN"),
				new BasicHeader("Referer", URL),
				new BasicHeader("Charset", "UTF-8"),
				new BasicHeader("Range", "bytes=" + curFileSize + "-"),
				new BasicHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"),
				new BasicHeader("Connection", "Keep-Alive")
			};
		}
		else{
			ResHeader = new Header[] {
				new BasicHeader("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*"),
				new BasicHeader("Accept-Language", "zh-CN"),
				new BasicHeader("Referer", URL),
				new BasicHeader("Charset", "UTF-8"),
				new BasicHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"),
				new BasicHeader("Connection", "Keep-Alive")
			};
		}
		m_httpThread=new HttpThread(URL);
		// Kept in its own field so cancel(String) can still reach this download after later
		// requests replace m_httpThread.
		m_downloadThread=m_httpThread;
		m_httpThread.setReturnHeader(m_isReturnHeader);		
		m_isReturnHeader=false;
		// Downloads always show progress and always use the default timeout.
		m_httpThread.setIsShowProgress(true);
		m_httpThread.setOutTime(DEFAULT_OUTTIME);
		m_httpThread.connect(context, URL, command, handler, ResHeader, startPos, curFileSize);
	}

	public void cancel(){		
		// A request must have been started first, because m_httpThread is null until then.
		m_httpThread.cancel();
	}
	
	/**
	 * Call just before a begine* method; that single request consumes the flag.
	 */
	public void setReturnHeader(){
		m_isReturnHeader=true;
	}
	
	/**
	 * Reaches the last download started, whatever requests came after it, when its URL equals the
	 * given one.
	 */
	public void cancel(String url){		
		// As with cancel(), a download must have been started first, because m_downloadThread is
		// null until then.
		if(m_downloadThread.getUrl().equals(url)){
			m_downloadThread.cancel();
		}
		else 
			return;
	}
}
