/*
 * Fetches raw bytes over HTTP, or reads them from a local file. getFromNet builds a client with
 * fixed timeouts and routes through a proxy when getProxy returns one. It resolves the target host
 * with parseUrl and attaches headers that getHeader picks according to bnormalurl. A 200 or 206
 * reply is read into memory and gunzipped when Content-Encoding says gzip. Reply headers also
 * update shared static state in SResources and HttpEngine (location fields, new-version string,
 * session id, expiry, last request time), and getHeader sends the session id back on later
 * requests.
 */
package txke.imageManager;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.resource.SResources;
import txke.tools.Base64;
import txke.tools.UiUtils;

public class FetchManager {

	/**
	 * Reads the whole local file into a byte array through FileEngine.
	 */
	public static byte[] getFromFile(Context context, String strLocalFile) {
		return FileEngine.readtobytes(strLocalFile);
	}

	/**
	 * Returns an empty string when Wi-Fi is enabled or the lookup throws; otherwise Android's
	 * default mobile proxy host, which is null when none is set.
	 */
	public static String getProxy(Context context) {
		String proxyStr = "";
		try {

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
			}else{
				proxyStr = Proxy.getDefaultHost();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return proxyStr;
	}

	private static String[] parseUrl(String strURL) {
		String[] result = { "", "" };
		if (strURL != null) {
			if (strURL != null) // 刪除前後空白字
			{
				strURL = strURL.trim();
			}

			int pos1 = strURL.indexOf("http://");
			if (pos1 == 0) {
				String str = strURL.substring(pos1 + "http://".length());
				int pos2 = str.indexOf("/");
				String host;
				String shortUrl;
				if (pos2 >= 0) {
					host = str.substring(0, pos2);
					shortUrl = str.substring(pos2);
				} else {
					host = str;
					shortUrl = "";
				}
				result[0] = host;
				result[1] = shortUrl;

			} else {

				result[0] = SResources.HOST_NAME;
				result[1] = strURL;

			}
		}
		return result;
	}

	private static boolean bnormalurl(String url) {
		boolean ret = true;
		if (url != null && url.length() >= 1) {
			int pos1 = url.indexOf("http://txk");
			if (pos1 != 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Every request asks for gzip; URLs that bnormalurl returns false for also carry the
	 * X_UniqueId, X_Version, X_BasicStr, X_Sid, X_Username and X_CHANNEL headers, with values read
	 * fresh on each call.
	 */
	private static Header[] getHeader(Context context, String url) {
		Header[] header = null;
		if (bnormalurl(url)) {
			header = new Header[] { new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8") };
		} else {
			header = new Header[] {
					new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"),
					new BasicHeader("X_UniqueId",UiUtils.getIMEI(context)),
					new BasicHeader("X_Version", "Android_" + SResources.K_VERSION),
					new BasicHeader("X_BasicStr", UiUtils.getBasicStr(context)),
					new BasicHeader("X_Sid", HttpEngine.X_SID),
					new BasicHeader("X_Username", UiUtils.getCurUserName(context)),
					new BasicHeader("X_CHANNEL", SResources.K_CHANNEL) };
		}
		return header;
	}

	/**
	 * Returns the body, decompressed if needed. The result is null when the status is not 200/206,
	 * the body stream is null, or an exception is thrown before the body is read. A new client is
	 * built and shut down on each call.
	 */
	public static byte[] getFromNet(Context context, String url) {
		byte[] retData = null;
		HttpClient mClient = null;
		try {
			HttpParams p = new BasicHttpParams();
			// 30 s to connect, and 50 s of socket inactivity before a read fails.
			HttpConnectionParams.setConnectionTimeout(p, 30000);
			HttpConnectionParams.setSoTimeout(p, 50000);
			mClient = new DefaultHttpClient(p);
			String proxy = getProxy(context);
			if (proxy != null) {
				proxy = proxy.trim();
			}
			Log.e("proxy", "proxy:" + proxy);
			HttpHost httpproxy = null;
			// A non-empty proxy is used on port 80; otherwise the default proxy parameter is
			// cleared so the request goes direct.
			if (proxy != null && proxy.length() > 0) {
				httpproxy = new HttpHost(proxy, 80);
				mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpproxy);
			} else {
				mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
			}
			Header[] headers = getHeader(context, url);
			String[] hostUrl = parseUrl(url);
			String host = hostUrl[0];
			String shortUrl = hostUrl[1];
			String temHost = host;
			// Hosts beginning with txk are swapped for UiUtils.getHost(context, 0) before the URL
			// is rebuilt.
			if (host.startsWith("txk")) {
				temHost = UiUtils.getHost(context, 0);
			}
			String conUrl = "http://" + temHost + shortUrl;
			HttpGet get = new HttpGet(conUrl);
			get.setHeaders(headers);
			// Through a proxy, X-Online-Host names the real target host with port 80.
			if (proxy != null && proxy.length() > 0) {
				get.setHeader("X-Online-Host", temHost + ":" + 80);
			} else {
				get.removeHeaders("X-Online-Host");
			}
			HttpResponse response = mClient.execute(get);
			int responsCode = response.getStatusLine().getStatusCode();
			// Any other status aborts the request and returns null without touching shared state.
			if (responsCode == HttpStatus.SC_OK || responsCode == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				String strGeo = "";
				Header[] responseHeader = response.getHeaders("X_Geo");
				if (responseHeader != null && responseHeader.length > 0) {
					strGeo = responseHeader[0].getValue();
				}
				// X_Geo is Base64 text that must decode to exactly four colon-separated fields;
				// shorter headers or other field counts leave the location fields unchanged.
				if (strGeo != null && strGeo.length() >= 3) {
					String totalGeo = new String(Base64.decode(strGeo), "UTF-8");
					String[] xGeo = totalGeo.split(":");
					if (xGeo != null && xGeo.length == 4) {
						SResources.LOCATIONCITY = xGeo[0];
						SResources.LOCATIONCITYID = xGeo[1];
						SResources.LOCATIONCITYLAT = UiUtils.str2double(xGeo[2]);
						SResources.LOCATIONCITYLNG = UiUtils.str2double(xGeo[3]);
					}
				}
				// The new-version value is stored once: after a header of three or more characters
				// is kept, later responses no longer read it.
				if (SResources.X_newVersion == null || SResources.X_newVersion.length() < 1) {
					String newVersion = "";
					Header[] versionHeader = response.getHeaders(SResources.HEADER_NewVersion);
					if (versionHeader != null && versionHeader.length > 0) {
						newVersion = versionHeader[0].getValue();
					}
					if (newVersion != null && newVersion.length() >= 3) {
						SResources.X_newVersion = newVersion;
					}
				}
				String ifGizp = "";
				Header[] encodingHeader = response.getHeaders("Content-Encoding");
				if (encodingHeader != null && encodingHeader.length > 0) {
					ifGizp = encodingHeader[0].getValue();
				}
				boolean gizp = false;
				// The match is case-insensitive and anywhere in the value, so "GZIP" or "x-gzip"
				// also select decompression.
				if (ifGizp != null && ifGizp.toLowerCase().indexOf("gzip") != -1) {
					gizp = true;
				}
				if (is != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int ch = 0, count = 0;
					// The whole body is buffered in memory before any decoding.
					while ((ch = is.read(buf)) != -1) {
						baos.write(buf, 0, ch);
						count += ch;
					}
					// Inflates the buffered bytes in 1 KB reads until read returns 0 or -1.
					if (gizp) {
						ByteArrayInputStream byteStream = new ByteArrayInputStream(baos.toByteArray());
						InputStream inStream = new GZIPInputStream(byteStream);
						ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
						byte[] tembuf = new byte[1024];
						while (true) {
							int l = inStream.read(tembuf, 0, 1024);
							if (l <= 0) {
								break;
							}
							bout.write(tembuf, 0, l);
						}
						retData = bout.toByteArray();
						baos.close();
						byteStream.close();
						inStream.close();
						bout.close();
					} else {
						retData = baos.toByteArray();
						baos.close();
					}
				}
				// Session id and expiry from the reply overwrite HttpEngine's static values, and
				// getHeader sends X_Sid back on later txk requests.
				Header[] sidHeader = response.getHeaders("X_Sid");
				if (sidHeader != null && sidHeader.length > 0) {
					HttpEngine.X_SID = sidHeader[0].getValue();
				}
				Header[] expiredHeader = response.getHeaders("X_Expired");
				if (expiredHeader != null && expiredHeader.length > 0) {
					HttpEngine.X_EXPIRED = expiredHeader[0].getValue();
				}
				// Recorded only after a 200/206 reply.
				HttpEngine.LAST_HTTPTIME = System.currentTimeMillis();
				mClient.getConnectionManager().shutdown();
				is.close();
			} else {
				get.abort();
				mClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Errors are logged with the URL and swallowed; the caller gets null unless the body
			// had already been read.
			Log.e("httperror", url + "\r\n" + e.getMessage());
			mClient.getConnectionManager().shutdown();
			e.printStackTrace();
		}
		return retData;
	}

}
