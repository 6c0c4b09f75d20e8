/*
 * App-wide settings in one place: server host, version and channel values, the current location
 * and user, and endpoint paths. The non-final fields are public statics that any code may
 * overwrite.
 */
package txke.resource;

public class SResources {
	public static final String HOST_NAME = "http://txkserver";
	public static final String K_VERSION = "1.0";
	public static String K_CHANNEL = "0_0";
	public static String TTID = "YOUR_TTID";

	public static final String HEADER_NewVersion = "X_NewVersion";
	/**
	 * volatile, so a write from one thread is seen by readers on other threads without locking;
	 * the other mutable fields lack this.
	 */
	public static volatile String X_newVersion = "";

	public static String LOCATIONCITY;
	public static String LOCATIONCITYID;
	public static double LOCATIONCITYLAT;
	public static double LOCATIONCITYLNG;
	public static boolean isLocationChanged = false;

	public static String CurUserName;
	public static String gender;
	public static String systemTime;

	/**
	 * These three paths are relative and need a host in front; the last two already start with
	 * HOST_NAME.
	 */
	public static final String LINK_FINDUSER = "/special/user/finduser.html";
	public static final String LINK_GETSURVEY = "/special/huodong/getSurvey.html";
	public static final String LINK_SUBMITSURVEY = "/special/huodong/submitSurvey.html";
	public static final String LINK_VIEWDETAIL = HOST_NAME + "/special/viewDetail.html";
	public static final String LINK_APPWAPURL = HOST_NAME + "/special/app.html";
}
