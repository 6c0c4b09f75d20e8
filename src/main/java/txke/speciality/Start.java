/*
 * Splash screen that identifies the user and then opens the home page. onCreate loads the channel
 * and TTID from raw resources into SResources, notes whether a saved userinfo.dat exists, starts a
 * timer that animates five progress spots, and requests the user from the server. The server
 * reply, a network failure and the timer ticks all arrive on uihandler. It either logs in with a
 * parsed user or, for a user with no saved file, shows a retry/exit dialog. logIn sets up global
 * user state, starts the download service and local data, opens HomepageAct and finishes.
 */
package txke.speciality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import txke.engine.FileEngine;
import txke.engine.HttpEngine;
import txke.entity.User;
import txke.resource.SResources;
import txke.service.DownloadService;
import txke.tools.UiUtils;
import txke.xmlParsing.UserInfoXmlParser;

public class Start extends Activity {

	/**
	 * what codes for uihandler messages; FINDUSER is passed to HttpEngine with the request and is
	 * matched as the what of its reply.
	 */
	private static final int FINDUSER = 1001;
	private static final int TIMESTEP = 1002;
	private static final int CMDUPLOADTTID = 1003;

	private static final int DIALOG_FAIL = 1;

	private String filepath;
	private String m_username;

	private AlertDialog mFailDialog;

	private ImageView[] ivProgressSpots;
	private int ProgressSpotnum = 5;
	private int tickCount = 0;

	private final Timer timer = new Timer();
	private TimerTask task;

	private User m_finduser;
	/**
	 * True when userinfo.dat was absent at start; such a user has no cached profile to fall back
	 * on.
	 */
	private boolean bnewUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		getChannel();
		getTtid();
		
		ivProgressSpots = new ImageView[ProgressSpotnum];
		ivProgressSpots[0] = (ImageView) findViewById(R.id.logoprogressspot1);
		ivProgressSpots[1] = (ImageView) findViewById(R.id.logoprogressspot2);
		ivProgressSpots[2] = (ImageView) findViewById(R.id.logoprogressspot3);
		ivProgressSpots[3] = (ImageView) findViewById(R.id.logoprogressspot4);
		ivProgressSpots[4] = (ImageView) findViewById(R.id.logoprogressspot5);

		filepath = getFilesDir() + "/userinfo.dat";
		if (FileEngine.isExist(filepath)) {
			bnewUser = false;
		} else {
			bnewUser = true;
		}

		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIMESTEP;
				tickCount++;
				message.getData().putInt("times", tickCount);
				uihandler.sendMessage(message);
			}
		};
		// The first tick comes after 200 ms, then one every second. Each tick increments tickCount on
		// the timer thread and posts the count to the UI handler.
		timer.schedule(task, 200, 1000);

		findUser();
	}

	Handler uihandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the cache fallback has logged in and finished is ignored.
			if (msg.what == FINDUSER && !isFinishing()) {
				if (msg.getData().getBoolean("done")) {
					// On success msg.obj is an Object array whose second element holds the raw
					// response bytes.
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(data);
					try {
						UserInfoXmlParser parser = new UserInfoXmlParser();
						m_finduser = parser.getUserInfo(is);
						if (m_finduser != null) {
							// The full response is kept as text; storeUserInfo saves only its user
							// element so a later start can log in from the cache.
							String content = new String(data);
							storeUserInfo(content);
							logIn();
						} else {
							showDialog(DIALOG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog(DIALOG_FAIL);
					}

				} else if (msg.getData().getBoolean("wrongurl")) {
					// On a failed request, a returning user not yet known logs in from the cached
					// file; if the cache is empty or will not parse, no dialog is shown here.
					if (!bnewUser) {
						if (m_finduser == null) {
							String fileContent = FileEngine.read(filepath);
							if (fileContent != null && fileContent.length() > 0) {
								InputStream fileStream = new ByteArrayInputStream(
										fileContent.getBytes());
								UserInfoXmlParser parser = new UserInfoXmlParser();
								m_finduser = parser.getUserInfo(fileStream);

								if (m_finduser != null)
									logIn();
							}
						}
					} else {
						if (bnewUser)
							showDialog(DIALOG_FAIL);
					}
				}
			} else if (msg.what == TIMESTEP) {
				int times = msg.getData().getInt("times");
				// Six steps over five spots: tick 6 gives 0 and lights the first spot, tick 7
				// gives 1 and lights the second, and tick 5 gives 5, which matches no index, so
				// all five show p3.
				int temptimes = times % 6;
				if (temptimes < 6 && temptimes >= 0) {
					for (int j = 0; j < 5; j++) {
						if (j == temptimes) {
							ivProgressSpots[j]
									.setImageResource(R.drawable.p2);
						} else {
							ivProgressSpots[j]
									.setImageResource(R.drawable.p3);
						}
					}
				}
				// Cache fallback: from tick 11, about 10.2 seconds after start, a returning user
				// still unidentified is read from the file on each tick until a parse succeeds and
				// logIn cancels the timer.
				if (times > 10 && (!bnewUser) && m_finduser == null) {
					String fileContent = FileEngine.read(filepath);
					if (fileContent != null && fileContent.length() > 0) {
						InputStream fileStream = new ByteArrayInputStream(
								fileContent.getBytes());
						UserInfoXmlParser parser = new UserInfoXmlParser();
						m_finduser = parser.getUserInfo(fileStream);
						if (m_finduser != null)
							logIn();
					}
				}
			}
		}
	};

	/**
	 * Reached only after a user has been parsed, so m_finduser is non-null. Cancelling the timer
	 * at the end stops later ticks from running the cache fallback again.
	 */
	private void logIn() {
		sentTaoBaoTTID(0);

		TxkeApplication app = (TxkeApplication) getApplication();
		app.setCurUser(m_finduser);
		SResources.CurUserName = m_finduser.getUsername();
		SResources.gender = m_finduser.getGender();
		// Seconds since the epoch, stored as a string.
		SResources.systemTime = String.valueOf(System.currentTimeMillis() / 1000);

		m_username = m_finduser.getUsername();
		String filepath = getFilesDir() + File.separator+ m_username;
		FileEngine.createFolder(filepath);

		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);

		isLocationChanged();
		preLoadData();
		
		Intent it = new Intent(this, HomepageAct.class);
		startActivity(it);

		timer.cancel();
		finish();
	}

	private void isLocationChanged(){
		String filepath = getFilesDir() + File.separator + "locationId.dat";
		String oldId = FileEngine.read(filepath);
		Log.e("locationid", oldId+"");
		Log.e("X_LOCATIONID", SResources.LOCATIONCITYID+"");
		// The flag is false only when both ids exist and match; a first run with no saved file
		// counts as changed.
		if (oldId != null && SResources.LOCATIONCITYID!=null && oldId.equals(SResources.LOCATIONCITYID))
			SResources.isLocationChanged =false;
		else
			SResources.isLocationChanged =true;
		// The current id replaces the saved one, so the next start compares against it.
		if(SResources.LOCATIONCITYID!=null)
			FileEngine.write(filepath,SResources.LOCATIONCITYID,false);
	}
	
	//加载预下载数据
	private void preLoadData(){
		String dataFolderPath = getFilesDir() + "/data";
		File dataFolder = new File(dataFolderPath);
		boolean isNeedInstall = false;
		if (dataFolder != null) {
			String[] fileList = dataFolder.list();
			// A missing folder makes list() return null; that, or fewer than two entries, triggers
			// a copy of all bundled files.
			if (fileList == null || fileList.length < 2) 
				isNeedInstall = true;
		}
		if (isNeedInstall) {
			FileEngine.createFolder(dataFolderPath);
			String[] preLoadFileName = {"homebulletin.dat","homespecial.dat","homeflight.dat","homepiaobo.dat","jmspecial.dat",
					"jmflight.dat","emcospecial.dat","specialmsg.dat","recospecial.dat","recflight.dat","bloggrouptype.dat"};
			if(preLoadFileName==null ||preLoadFileName.length<1) return;
			for (int i=0;i<preLoadFileName.length;i++){
				 // Each asset is copied on its own in 1 KB chunks; an IOException skips only that
				 // file and the loop moves on.
				 try {
					InputStream in = getAssets().open(preLoadFileName[i]);
					if (in != null) {
						String temFilePath = getFilesDir() + "/data" + File.separator + preLoadFileName[i];
						File OutFile = new File(temFilePath);
						OutputStream out = new FileOutputStream(OutFile);
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	private void findUser() {
		String url = SResources.HOST_NAME + SResources.LINK_FINDUSER;
		HttpEngine.getHttpEngine().begineGet(url, FINDUSER, uihandler, this, false);
	}

	private void storeUserInfo(String content) {
		// Keeps the text from the opening user tag up to just before the closing one, then appends
		// the closing tag again. The opening tag must be found past index 0 and before the closing
		// tag, or nothing is written.
		int startPos = content.indexOf("<user>");
		int endPos = content.indexOf("</user>");
		if (startPos > 0 && endPos > startPos) {
			String userinfo = content.substring(startPos, endPos);
			userinfo += "</user>";
			FileEngine.write(filepath, userinfo, false);
		}
	}

	// 检查时间是否是同一天
	private boolean isSameDay(long last) {
		boolean ret = false;
		Date lastDate = new Date(last);
		Date date = new Date();
		if (lastDate != null && lastDate.getYear() == date.getYear()
				&& lastDate.getMonth() == date.getMonth()
				&& lastDate.getDate() == date.getDate()) {
			ret = true;
		}
		return ret;
	}

	// 发送给淘宝TTID，每天一次
	private void sentTaoBaoTTID(int type) {
		String filepath = getFilesDir() + "/ttidconfig.dat";
		String lastTimeStr = FileEngine.read(filepath);
		// lastTime is the millisecond time of the last send; isSameDay compares its local year,
		// month and day with the current date.
		long lastTime = UiUtils.str2long(lastTimeStr);

		if (!isSameDay(lastTime)) {
			// The new time is saved before the request is made, so at most one send per calendar
			// day is attempted, whatever the request's outcome.
			FileEngine.write(filepath, String.valueOf(System.currentTimeMillis()), false);
			
			String act = "startup";
			// logIn passes 0, which keeps "startup".
			if (type == 1) {
				act = "startup1";
			} else if (type == 2) {
				act = "login1";
			}

			String url = "http://m.taobao.com/syscheck.htm?ttid="
					+ SResources.TTID + "&clt_act=" + act;
			HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADTTID,
					null, this, false,0);
		}
	}

	// 获取渠道号
	private void getChannel() {
		// Reads at most 512 bytes of the raw resource and decodes them with the platform default
		// charset.
		byte word_utf[] = new byte[512];
		String channel = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.channel);
			int i, ch, len;
			i = 0;
			while (true) {
				ch = is.read();
				if (ch == -1 || i >= 512)
					break;
				word_utf[i] = (byte) ch;
				i++;
			}
			len = i;

			try {
				channel = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		
		if (channel != null) {
			// Only the text between the first "[" and the first "]" is kept; for example, content
			// "ab[12_3]" gives "12_3". If either bracket is missing or the read fails, the channel
			// is "0_0".
			int pos1 = channel.indexOf("[");
			int pos2 = channel.indexOf("]");
			if (pos1 >= 0 && pos2 >= 0) {
				channel = channel.substring(pos1 + 1, pos2);
			} else {
				channel = "0_0"; // 默认 0_0
			}
		} else {
			channel = "0_0"; // 默认 0_0
		}

		SResources.K_CHANNEL = channel;
	}

	// 获取TTID
	private void getTtid() {
		// Same bounded read and bracket extraction as getChannel, with its own default value.
		byte word_utf[] = new byte[512];
		String ttid = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.ttid);
			int i, ch, len;
			i = 0;
			while (true) {
				ch = is.read();
				if (ch == -1 || i >= 512)
					break;
				word_utf[i] = (byte) ch;
				i++;
			}
			len = i;

			try {
				ttid = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		if (ttid != null) {
			int pos1 = ttid.indexOf("[");
			int pos2 = ttid.indexOf("]");
			if (pos1 >= 0 && pos2 >= 0) {
				ttid = ttid.substring(pos1 + 1, pos2);
			} else {
				ttid = "YOUR_TTID"; // 默认ttid
			}
		} else {
			ttid = "YOUR_TTID"; // 默认ttid
		}

		SResources.TTID = ttid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_FAIL:
			AlertDialog.Builder ab = new AlertDialog.Builder(Start.this);
			ab.setTitle("网络有误")
					.setMessage("网络有误，请确认网络设置正确或稍后重试！")
					.setIcon(R.drawable.icon);
			mFailDialog = ab.create();
			mFailDialog.setButton("重试",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Resetting the count restarts the spot animation and gives the
							// ten-tick cache fallback a full window again.
							tickCount = 0;
							findUser();
						}
					});
			mFailDialog.setButton2("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Stops the timer before finishing so no more tick messages are
							// posted.
							timer.cancel();
							finish();
						}
					});
			break;
		default:
			break;
		}
		// For any other id this returns whatever dialog was built earlier, which may be null.
		return mFailDialog;
	}

	protected void onDestroy() {
		super.onDestroy();

		// Also stops the timer when the activity ends by other means, such as the system back key.
		if (timer != null) {
			timer.cancel();
		}
	}
}
