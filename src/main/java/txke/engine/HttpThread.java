/*
 * Runs HTTP requests on background threads and reports progress, results and failures to an
 * Android Handler as Messages whose what is the caller's command code. The seven-argument connect
 * downloads a file with a GET and writes it into a temporary .dat file under external storage,
 * appending after the part already saved when the server answers 206. The six-argument connect
 * sends a GET, or a POST when a body is given, and can answer straight from HttpCacheManager. Its
 * body is gunzipped when needed, some response headers are copied into static fields, and an
 * optional progress dialog is driven. Setters must run before connect, since the worker thread
 * reads the same instance fields that each connect call overwrites; cancel shuts down the current
 * client from any thread.
 */
package txke.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import txke.entity.HttpResult;
import txke.resource.FileResources;
import txke.resource.SResources;
import txke.speciality.R;
import txke.tools.Base64;
import txke.tools.UiUtils;
import txke.xmlParsing.HttpResultXMLParser;

//使用线程进行网络数据读取
public class HttpThread {
	/**
	 * Status 543 is the server's refusal: its body is read and, when the progress dialog is shown,
	 * parsed as a result XML whose text becomes the toast. A download answered so is reported as
	 * failed.
	 */
	private static final int TXKE_ERROR = 543;// 自定义的错误码

	/**
	 * Attempt budget per request: the first attempt makes connectNum 1, so no failure is retried,
	 * and any later loop pass that does not reset the count ends the request.
	 */
	private static final int MAXCONNEXTNUM = 1;// 最大连接数
	/**
	 * getStyle and postStyle are the values compared with conetStyle to choose between HttpGet and
	 * HttpPost.
	 */
	public static int getStyle = 0;
	public static int postStyle = 1;
	/**
	 * Set by the six-argument connect: getStyle when data is null, otherwise postStyle.
	 */
	private int conetStyle;

	private HttpClient m_client = null;

	/**
	 * Only cancel sets this, and nothing clears it, so once set it stays set for this instance and
	 * suppresses error messages from later failures.
	 */
	private boolean m_iscanceled = false;
	private boolean m_isReturnHeader = false;
	private boolean m_isShowProgress = false;
	/**
	 * Only gates the per-chunk progress messages of the file download; reading and writing go on
	 * when it is true.
	 */
	public boolean isCancel = false;

	// 缓存有效时间
	private long mOuttime;

	/**
	 * Trimmed request URL; in the download path a Location redirect replaces it, so later filename
	 * lookup uses the redirected address.
	 */
	String strURL = null;
	Handler m_handler = null;
	Context m_context = null;

	/**
	 * Copied into every Message.what so the handler can tell which request a message belongs to.
	 */
	int m_command = -1;
	private int m_engineid = -1;

	private ProgressDialog m_ProgressDialog;
	private String m_host;
	/**
	 * Path part of the URL and the key used for cache lookup and storage; the download path stores
	 * the full trimmed URL here instead.
	 */
	private String m_short_url;

	/**
	 * Set on the worker thread before the dialog is dismissed, so the dismiss listener finds it
	 * and shows it as a toast.
	 */
	private String ToastInfo = null;

	// 以下与断点续传有关
	long m_startPos;
	/**
	 * Cache index fetched when mOuttime is 0; after a successful response the new bytes are stored
	 * through it rather than with a timeout.
	 */
	private HttpCache mForceFresh = null;
	long m_curFileSize = 0;
	private String url;

	public HttpThread() {

	}

	/**
	 * Only kept for getUrl; neither connect method reads or sets it.
	 */
	public HttpThread(String url) {
		this.url = url;
	}

	/**
	 * mOuttime above 0 answers from cache when possible and stores the result with this timeout; 0
	 * skips the cache read and refreshes an existing index entry; a negative value still reads the
	 * cache but stores nothing.
	 */
	public void setOutTime(long out) {
		mOuttime = out;
	}

	public void setReturnHeader(boolean b) {
		m_isReturnHeader = b;
	}

	public String getUrl() {
		return url;
	}

	public void setIsShowProgress(boolean isShow) {
		m_isShowProgress = isShow;
	}

	public void setId(int funEngineid) {
		m_engineid = funEngineid;
	}

	// 获取当前的代理服务器
	private String getProxy() {
		// Stays empty when Wi-Fi is enabled or any lookup fails, which callers treat as no proxy.
		String proxyStr = "";
		try {
			WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);// 获取wifi服务
			// 判断wifi是否开启
			if (!wifiManager.isWifiEnabled()) {

				// With Wi-Fi off, the proxy column of the preferred APN row gives the proxy host;
				// getString may return null, which callers check for.
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor mCursor = m_context.getContentResolver().query(uri,
						null, null, null, null);
				if (mCursor != null && mCursor.moveToFirst()) {

					proxyStr = mCursor.getString(mCursor
							.getColumnIndex("proxy"));

				}
				if (mCursor != null)
					mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxyStr;
	}

	/**
	 * 文件下载的Http连接
	 * 
	 * @param context
	 *            Context
	 * @param URL
	 *            String
	 * @param command
	 *            启动访问的标识 int
	 * @param startPos
	 *            long
	 * @param handler
	 *            Handler
	 */
	public void connect(Context context, final String URL, final int command,
			final Handler handler, final Header[] headers,
			final long startPos, final long curFileSize) {
		// Any earlier state of this instance is overwritten here, so a thread still running on it
		// would start reading the new values.
		m_context = context;
		strURL = URL;
		m_handler = handler;
		m_command = command;

		if (strURL != null) {
			strURL = strURL.trim();// 去除首尾空格
		}
		m_short_url = strURL;

		m_startPos = startPos;
		m_curFileSize = curFileSize;

		// Download worker: one loop pass per attempt, ending with break on completion or return
		// when the budget is exhausted.
		new Thread() {//文件下载连接
			byte[] resultBytes;
			Object[] retobj = new Object[2];

			public void run() {
				int connectNum = 0;
				for (;;) {
					connectNum++;
					// Reached when a pass ended in continue without resetting the count, such as
					// the WML case below: connectNum goes from 1 to 2, exceeds 1, and the previous
					// pass's client is shut down.
					if (connectNum > MAXCONNEXTNUM) {
						m_client.getConnectionManager().shutdown();
						if (!m_isShowProgress) {// 不显示等待信息
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null) {
								m_handler.sendMessage(mg);
							}
						}
						return;
					}

					try {
						m_client = new DefaultHttpClient();
						// 代理步骤省略..
						String conUrl = strURL;
						// The proxy is always addressed on port 80.
						String proxy = getProxy();
						Log.e("proxy", "" + proxy);
						if (proxy != null && proxy.length() > 0) {
							HttpHost httpproxy = new HttpHost(proxy, 80);
							m_client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpproxy);
						}
						HttpGet get = new HttpGet(conUrl); // 准备get对象
						get.setHeaders(headers);
						Log.e("httpurl", conUrl);

						HttpResponse response = m_client.execute(get); // 获取http响应
						// 200, 206 and 543 all go on to read the body; any other status is a
						// failure or a redirect.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
								&& response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT
								&& response.getStatusLine().getStatusCode() != TXKE_ERROR) {
							// 当出错的时候，有可能是服务器错误
							// 有可能服务器在维护，需要浏览器将地址重定向到另外一篇文章
							Header[] locationHeads = response
									.getHeaders("Location");
							// A Location header restarts the loop with the new address and resets
							// connectNum to 0, so the redirect does not use up the attempt: the
							// next pass counts 1 again.
							if (locationHeads != null && locationHeads.length > 0) {
								String location = locationHeads[0].getValue();
								if (location != null) {
									strURL = location;
									connectNum = 0;
									continue;
								}
							}
							// After cancel nothing is reported; the pass falls through to break.
							if (!m_iscanceled) {
								if (connectNum < MAXCONNEXTNUM) {
									continue;
								}
								m_client.getConnectionManager().shutdown();
								if (!m_isShowProgress) {
									Message mg = Message.obtain();
									mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
									mg.what = m_command;
									mg.getData().putBoolean("wrongurl", true);
									if (m_handler != null) {
										m_handler.sendMessage(mg);
									}
								}
								get.abort(); 
							}
						} else {
							// A WAP markup content type is not treated as the file; continue
							// raises connectNum to 2, so the request ends with the wrong-URL
							// message.
							Header[] heads = response.getHeaders("Content-Type");
							if (heads != null && heads.length > 0) {
								String ct = heads[0].getValue();
								if (ct != null
										&& (ct.indexOf("text/vnd.wap.wml") >= 0 || ct.indexOf("application/vnd.wap.wmlc") >= 0)) {
									continue;
								}
							}

							HttpEntity entity = response.getEntity();

							long length = entity.getContentLength(); // 获取数据大小
							InputStream is = entity.getContent();

							String ifGizp = "";
							heads = response.getHeaders("Content-Encoding");
							if (heads != null && heads.length > 0) {
								ifGizp = heads[0].getValue();
							}

							boolean gizp = false;
							if (ifGizp != null
									&& ifGizp.toLowerCase().indexOf("gzip") != -1) {
								gizp = true;
							}

							String filename = null;
							heads = response.getHeaders("Content-Disposition");
							if (heads != null && heads.length > 0) {
								filename = FileEngine.getFileName(strURL, heads[0].getValue());
							} else {
								filename = FileEngine.getFileName(strURL, null);
							}
							if (filename != null) {
								// Keeps only the last path component, so the file lands directly
								// in the download directory; a null name makes the temporary name
								// the literal text null.dat.
								filename = new File(filename).getName();
							}
							String tempname = filename + ".dat";
							String tempFile = Environment
									.getExternalStorageDirectory().toString()
									+ FileResources.FILE_DOWNLOAD;
							File dir = new File(tempFile);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							// 通知外部已经获取到文件大小和名字等信息
							// A server that ignores Range answers 200 with the whole file, which then
							// replaces the saved part.
							long finishedSize = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 0 : curFileSize;// 已有的文件大小
							long totallength = length + finishedSize; // 文件总大小
							boolean isSend = true;

							Message mg;
							// isSend is always true here, so only m_startPos decides: 0 sends the
							// first message with length, names and paths, anything else sends
							// first=false only.
							if (m_startPos != 0 || !isSend) {
								mg = Message.obtain();
								mg.what = command;
								mg.getData().putBoolean("first", false);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							} else {
								mg = Message.obtain();
								mg.what = command;
								mg.getData().putLong("length", totallength);
								mg.getData().putString("clientname", filename);
								mg.getData().putString("tempfile",
										tempFile + "/" + tempname);
								mg.getData().putString("savefile",
										tempFile + "/" + filename);
								// 信息说明
								mg.getData().putString("URL", URL);
								mg.getData().putBoolean("first", true);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							}

							// A refusal's body is not part of the file.
							if (is != null && response.getStatusLine().getStatusCode() != TXKE_ERROR) {
								// 文件保存位置
								File saveFile = new File(tempFile, tempname);
								// The temporary name is opened read-write so the seek below can
								// position past existing content.
								RandomAccessFile randOut = new RandomAccessFile(
										saveFile, "rw");

								// Writing starts after the part already saved, so a resumed download
								// appends to it.
								randOut.seek(finishedSize);

								byte[] buf = new byte[1024];
								int ch = -1;
								long count = finishedSize;
								float num = 0;
								while ((ch = is.read(buf)) != -1) {// 当内容还没有读完时
									randOut.write(buf, 0, ch);// 将缓存内的内容写入文件
									count += ch; // 计算出读取的数据大小
									// This keeps the file length equal to the bytes received so
									// far, which drops any older tail.
									randOut.setLength(count);// 设置文件长度
									// Continuing the example, the first 1024-byte chunk of the 206
									// reply makes count 5024 and percent 0.5024.
									num = ((float) count / totallength);
									if (!isCancel) {
										// 更新界面，通知外部
										mg = Message.obtain();
										mg.what = command;
										mg.getData().putFloat("percent", num);
										mg.getData().putLong("finishedSize",
												count);
										mg.getData().putBoolean("done", false);
										if (m_handler != null) {
											m_handler.sendMessage(mg);
										}
									}
								}

								// 关闭文件
								randOut.close();
								if (gizp) {
									ByteArrayOutputStream bout = new ByteArrayOutputStream(
											1024);
									resultBytes = bout.toByteArray();
									bout.close();
								}
							}

							// Recorded for every accepted response, refusal included.
							HttpEngine.LAST_HTTPTIME = System
									.currentTimeMillis();

							// The refusal is reported with the same wrong-URL message whether or
							// not a dialog is used.
							if (response.getStatusLine().getStatusCode() == TXKE_ERROR) {
								m_client.getConnectionManager().shutdown();// 先关闭网络
								is.close();
								HttpCacheManager.storeHttpCache(m_context,
										m_short_url, mOuttime, resultBytes);
								if (m_isShowProgress) {
									InputStream txkeIs = null;
									if (resultBytes != null) {
										txkeIs = new ByteArrayInputStream(
												resultBytes);
									}
								}
								mg = Message.obtain();
								mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							} else {
								// 分类文件下载完毕
								if (m_isReturnHeader) {
									Header[] headers = response
											.getAllHeaders();
									retobj[0] = headers;
								}
								retobj[1] = resultBytes;

								mg = Message.obtain();
								mg.obj = retobj;
								mg.what = m_command;
								mg.getData().putBoolean("done", true);
								mg.getData().putInt("funengineid", m_engineid);
								mg.getData().putString("file",
										tempFile + "/" + tempname);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}

								// The client is shut down only after the handler message, then the
								// stream is closed.
								m_client.getConnectionManager().shutdown();
								is.close();

								// Same cache rule as the six-argument connect: positive mOuttime
								// stores with a timeout, 0 with an index refreshes that entry.
								if (mOuttime > 0) {
									HttpCacheManager.storeHttpCache(m_context,
											m_short_url, mOuttime,
											resultBytes);
								} else if (mOuttime == 0
										&& mForceFresh != null) {
									HttpCacheManager.storeHttpCache(m_context,
											mForceFresh, resultBytes);
								}
							}
						}
					} catch (Exception e) {
						// With connectNum 1 the check below never continues, so an exception ends
						// the request with one wrong-URL message unless canceled.
						e.printStackTrace();
						Log.e("httperror", URL + "\r\n" + e.getMessage());
						m_client.getConnectionManager().shutdown();

						if (!m_iscanceled) {
							if (connectNum < MAXCONNEXTNUM) {
								continue;
							}
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null) {
								m_handler.sendMessage(mg);
							}
						}
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * 普通网络请求的Http连接
	 * 
	 * @param context
	 *            Context
	 * @param URL
	 *            String
	 * @param command
	 *            启动访问的标识 int
	 * @param handler
	 *            Handler
	 */
	public void connect(final Context context, final String URL,
			final int command, final Handler handler, final byte[] data,
			final Header[] headers) {
		m_context = context;
		// A null body selects GET; any array, even an empty one, selects POST.
		if (data == null) {
			this.conetStyle = getStyle;
		} else {
			this.conetStyle = postStyle;
		}

		if (m_isShowProgress) {
			// Canceling the dialog cancels the request; dismissing it, by the worker at the end or
			// by the user, shows any pending ToastInfo.
			m_ProgressDialog = new ProgressDialog(context);
			m_ProgressDialog.setMessage("正在连接");
			m_ProgressDialog.setIndeterminate(true);
			m_ProgressDialog.setCancelable(true);
			m_ProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel();
							dialog.dismiss();
						}
					});

			m_ProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

							if (ToastInfo != null && ToastInfo.length() > 0) {
								Toast.makeText(m_context, ToastInfo,
										Toast.LENGTH_SHORT).show();
							}
							Log.e("taostinfo", "" + ToastInfo);
						}
					});
			m_ProgressDialog.show();

		}
		strURL = URL;
		m_handler = handler;
		m_command = command;

		if (strURL != null) {
			strURL = strURL.trim();
		}
		int pos1 = strURL.indexOf("http://");
		if (pos1 == 0) {
			String str = strURL.substring(pos1 + 7);
			int pos2 = str.indexOf("/");
			if (pos2 >= 0) {
				m_host = str.substring(0, pos2);
				m_short_url = str.substring(pos2);
			} else {
				m_host = str;
				m_short_url = "";
			}
		} else {
			m_host = SResources.HOST_NAME;
			m_short_url = strURL;
		}

		// With mOuttime 0 no cached data is returned; only the index is kept for storing the fresh
		// result later.
		if (mOuttime == 0) {
			mForceFresh = HttpCacheManager.getHttpCacheIndex(m_context,
					m_short_url);
		} else {
			// A non-empty cache hit is delivered at once on the calling thread, without headers or
			// a type, and no network thread starts.
			byte[] cacheData = HttpCacheManager.getCache(context, m_short_url);
			if (cacheData != null && cacheData.length > 0) {

				Object[] cacheRetobj = new Object[2];
				cacheRetobj[1] = cacheData;
				Message mg = Message.obtain();
				mg.obj = cacheRetobj;
				mg.what = m_command;
				mg.getData().putBoolean("done", true);
				mg.getData().putString("URL", URL);
				mg.getData().putInt("funengineid", m_engineid);
				if (m_handler != null) {
					m_handler.sendMessage(mg);
				}
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				return;
			}
		}

		// Request worker: loop passes are attempts; every path that leaves by break reaches the
		// dialog dismissal after the loop.
		new Thread() {//总入口连接
			byte[] resultBytes;
			Object[] retobj = new Object[2];

			public void run() {
				int connectNum = 0;
				for (;;) {
					connectNum++;

					// Reached after a WML continue raised connectNum to 2; with a dialog the error
					// becomes the toast text instead of a handler message.
					if (connectNum > MAXCONNEXTNUM) {
						m_client.getConnectionManager().shutdown();
						if (m_isShowProgress) {
							ToastInfo = m_context.getResources().getString(
									R.string.error_http);
						} else {
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null) {
								m_handler.sendMessage(mg);
							}
						}
						break;
					}

					try {

						HttpParams httpParams = new BasicHttpParams();//设置网络参数
						// 30 s to connect and 50 s of socket inactivity before an attempt fails
						// into the catch block.
						HttpConnectionParams.setConnectionTimeout(httpParams,
								30 * 1000);
						HttpConnectionParams.setSoTimeout(httpParams, 50 * 1000);

						m_client = new DefaultHttpClient(httpParams);

						// 代理
						String proxy = getProxy();

						if (proxy != null) {
							proxy = proxy.trim();
						}
						Log.e("proxy", "proxy:" + proxy);
						if (proxy != null && proxy.length() > 0) {
							HttpHost httpproxy = new HttpHost(proxy, 80);
							m_client.getParams().setParameter(
									ConnRoutePNames.DEFAULT_PROXY, httpproxy);
						}else{
							
							// Clears any default proxy explicitly when the APN gives none.
							m_client.getParams().setParameter(
									ConnRoutePNames.DEFAULT_PROXY, null);
						}
						
						String temHost;
						// Hosts starting with "txk" are replaced through UiUtils.getHost with the
						// attempt index, which is 0 on the first attempt; other hosts are used as
						// given.
						if (m_host.startsWith("txk")) {
							temHost = UiUtils.getHost(m_context, connectNum - 1);
						} else {
							temHost = m_host;
						}

						String conUrl = "http://" + temHost + m_short_url;

						HttpGet get = null;
						HttpPost post = null;

						if (conetStyle == getStyle) {
							get = new HttpGet(conUrl);
							get.setHeaders(headers);
							// X-Online-Host names the real host for the proxy; without a proxy it
							// is removed in case the caller's headers carry it.
							if (proxy != null && proxy.length() > 0) {
								get.setHeader("X-Online-Host", temHost + ":80");
							} else {
								get.removeHeaders("X-Online-Host");
							}
						} else {
							post = new HttpPost(conUrl);
							post.setHeaders(headers);
							if (proxy != null && proxy.length() > 0) {
								post.setHeader("X-Online-Host", temHost + ":80");
							} else {
								post.removeHeaders("X-Online-Host");
							}

							// The body is sent as raw bytes with an octet-stream content type,
							// replacing any type in the caller's headers.
							ByteArrayEntity entity = new ByteArrayEntity(data);
							entity.setContentType("application/octet-stream");
							post.setEntity(entity);
						}
						Log.e("httpurl", conUrl);
						HttpResponse response;
						if (conetStyle == getStyle) {// 获取输入内容
							response = m_client.execute(get); // 获取http响应
						} else {
							response = m_client.execute(post);
						}

						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
								&& response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT
								&& response.getStatusLine().getStatusCode() != TXKE_ERROR) {
							// 当出错的时候，有可能是服务器错误
							if (m_iscanceled) {
								return; // 取消了连接
							}
							if (connectNum < MAXCONNEXTNUM) {
								continue;
							}
							m_client.getConnectionManager().shutdown();
							if (m_isShowProgress) {
								ToastInfo = m_context.getResources().getString(
										R.string.error_http);
							} else {
								Message mg = Message.obtain();
								mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							}
							if (conetStyle == getStyle) {
								get.abort(); // 取消连接
							} else {
								post.abort();
							}
						} else {
							Header[] heads = response.getHeaders("Content-Type");
							if (heads != null && heads.length > 0) {
								String ct = heads[0].getValue();
								if (ct != null
										&& (ct.indexOf("text/vnd.wap.wml") >= 0 || ct.indexOf("application/vnd.wap.wmlc") >= 0)) {
									continue;
								}
							}

							HttpEntity entity = response.getEntity();

							long length = entity.getContentLength(); // 获取数据大小
							InputStream is = entity.getContent();
							
							//取得 手机定位信息
							String strGeo = "";
							heads = response.getHeaders("X_Geo");
							if (heads != null && heads.length > 0) {
								strGeo = heads[0].getValue();
							}
							// The header is Base64 of UTF-8 text; only exactly four
							// colon-separated parts are used, such as "A:1:2.5:3.5" giving city A,
							// id 1, latitude 2.5 and longitude 3.5.
							if (strGeo != null && strGeo.length() >= 3) {
								String totalGeo=new String(Base64.decode(strGeo), "UTF-8");
								String[] loc = totalGeo.split(":");
								if (loc != null && loc.length == 4) {
									SResources.LOCATIONCITY = loc[0];
									SResources.LOCATIONCITYID = loc[1];
									SResources.LOCATIONCITYLAT = UiUtils
											.str2double(loc[2]);
									SResources.LOCATIONCITYLNG = UiUtils
											.str2double(loc[3]);
								}
							}
							
							//取得新版本信息
							if((SResources.X_newVersion==null)||(SResources.X_newVersion.length()<1)){
								String newVersion="";
								heads = response.getHeaders(SResources.HEADER_NewVersion);
								if (heads != null && heads.length > 0) {
									newVersion = heads[0].getValue();
								}
								if (newVersion != null && newVersion.length() >= 3) {
									//return version info								
									SResources.X_newVersion=newVersion;
								}
							}

							String ifGizp = "";
							heads = response.getHeaders("Content-Encoding");
							if (heads != null && heads.length > 0) {
								ifGizp = heads[0].getValue();
							}

							boolean gizp = false;
							if (ifGizp != null
									&& ifGizp.toLowerCase().indexOf("gzip") != -1) {
								gizp = true;
							}

							// The whole body is buffered in memory; percent uses the raw
							// Content-Length, so it counts compressed bytes when the body is gzip.
							if (is != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;
								while ((ch = is.read(buf)) != -1) {
									baos.write(buf, 0, ch); // 第一个参数指一个byte数组，第二个参数指数据的开始下标，第三个参数指数据的长度
									count += ch;
									float num = ((float) count / length);
									Message mg = Message.obtain();
									mg.what = command;
									mg.getData().putFloat("percent", num);
									mg.getData().putBoolean("done", false);
									if (m_handler != null) {
										m_handler.sendMessage(mg);
									}
								}
								// Decompression runs on the complete buffered body after reading
								// ends, not while streaming.
								if (gizp) {
									// 处理压缩
									ByteArrayInputStream byteStream = new ByteArrayInputStream(
											baos.toByteArray());
									InputStream inStream = new GZIPInputStream(
											byteStream);
									ByteArrayOutputStream bout = new ByteArrayOutputStream(
											1024);
									byte[] tembuf = new byte[1024];
									int read = -1;
									while ((read = inStream.read(tembuf, 0,
											1024)) > 0) {
										bout.write(tembuf, 0, read);
									}
									resultBytes = bout.toByteArray();
									baos.close();
									byteStream.close();
									inStream.close();
									bout.close();
								} else {
									resultBytes = baos.toByteArray();
									baos.close();
								}
							}

							// Session id and expiry headers overwrite the static values in
							// HttpEngine on every accepted response that carries them.
							heads = response.getHeaders("X_Sid");
							if (heads != null && heads.length > 0) {
								HttpEngine.X_SID = heads[0].getValue();
							}

							heads = response.getHeaders("X_Expired");
							if (heads != null && heads.length > 0) {
								HttpEngine.X_EXPIRED = heads[0].getValue();
							}

							HttpEngine.LAST_HTTPTIME = System
									.currentTimeMillis();

							// No handler message is sent for status 543 and its body is not cached.
							// The parsed text is shown as a toast when the dialog closes.
							if (response.getStatusLine().getStatusCode() == TXKE_ERROR) {
								// 当取到TXKE_ERROR错误时，解析返回的信息，并显示
								m_client.getConnectionManager().shutdown();// 先关闭网络
								// The body was already read fully into resultBytes, so closing the
								// stream loses nothing for the parse below.
								is.close();
								if (m_isShowProgress) {
									InputStream txkeIs = null;
									if (resultBytes != null) {
										txkeIs = new ByteArrayInputStream(
												resultBytes);
									}

									if (txkeIs != null) {
										// The parsed resultInfo replaces any earlier ToastInfo and
										// is shown when the dialog is dismissed; without a dialog
										// the refusal is silent.
										HttpResultXMLParser httpResultParser = new HttpResultXMLParser();
										HttpResult httpResult = httpResultParser
												.getHttpResult(txkeIs);
										ToastInfo = httpResult.resultInfo;

									}
								}
							} else {
								// 网络请求文件下载完毕
								if (m_isReturnHeader) {
									Header[] headers = response
											.getAllHeaders();
									retobj[0] = headers;
								}
								retobj[1] = resultBytes;

								// Success carries retobj, with headers in slot 0 only when
								// requested and the body in slot 1, plus the original URL, engine
								// id and the Content-Type value as type.
								Message mg = Message.obtain();
								mg.obj = retobj;
								mg.what = m_command;
								mg.getData().putBoolean("done", true);
								mg.getData().putString("URL", URL);
								mg.getData().putInt("funengineid", m_engineid);
								heads = response.getHeaders("Content-Type");
								String type = null;
								if (heads != null && heads.length > 0) {
									type = heads[0].getValue();
								}
								mg.getData().putString("type", type);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}

								m_client.getConnectionManager().shutdown();// 关闭网络
								is.close();

								// Caching happens after the handler has been sent the same byte
								// array.
								if (mOuttime > 0) {
									HttpCacheManager.storeHttpCache(m_context,
											m_short_url, mOuttime,
											resultBytes);
								} else if (mOuttime == 0 && mForceFresh != null) {
									HttpCacheManager.storeHttpCache(m_context,
											mForceFresh, resultBytes);
								}
							}

						}
					} catch (Exception e) {
						Log.e("httperror", URL + "\r\n" + e.getMessage());
						// cancel shutting down the client usually makes a blocked execute or read
						// throw; this check ends the worker without any error message or toast.
						if (m_iscanceled) {
							return;
						}

						if (connectNum < MAXCONNEXTNUM) {
							continue;
						}

						m_client.getConnectionManager().shutdown();
						if (m_isShowProgress) {
							ToastInfo = m_context.getResources().getString(
									R.string.error_http);
						} else {
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null) {
								m_handler.sendMessage(mg);
							}
						}

						e.printStackTrace();
					}
					break;
				}

				// Dismissing after ToastInfo is set lets the dismiss listener show the error text.
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
			}

		}.start();
	}

	/**
	 * Only the first call acts; it marks the request canceled and shuts down the client the
	 * current attempt uses, which may be null before the worker creates one.
	 */
	public void cancel() {
		if (!m_iscanceled) {
			m_iscanceled = true;
			if (m_client != null) {
				m_client.getConnectionManager().shutdown();
			}
		}
	}

}
