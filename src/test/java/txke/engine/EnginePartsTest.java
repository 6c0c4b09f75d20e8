/*
 * Exercises engine parts of the app under Robolectric against the HTTP server that the base class
 * waits for. The areas covered are the HTTP cache and its startup purge, private-message storage,
 * location updates with reverse geocoding, the picture queue, file moves and XML segmenting, and
 * HttpEngine's refusal, resume and cancel handling. Cache tests switch the host setting between
 * the live server and an unreachable address to tell cached answers from fresh ones. They also
 * rewrite the serialized cache index to age entries. Replies come from worker threads through
 * Handlers on the main looper, so each check on them follows waitFor, which idles that looper.
 */
package txke.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import txke.entity.PrivateMessage;
import txke.entity.Special;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;
import txke.speciality.AppTestCase;
import txke.speciality.TxkeApplication;
import txke.tools.MD5;
import txke.tools.UiUtils;

public class EnginePartsTest extends AppTestCase {
	/**
	 * Host of the server the base class waits for; the stub.port system property overrides the
	 * 8080 default, as in AppTestCase.PORT.
	 */
	private static final String LIVE = "127.0.0.1:" + Integer.getInteger("stub.port", 8080);
	/**
	 * An address at which the tests expect every connection to fail, so any answer seen while it
	 * is set must have come from the cache.
	 */
	private static final String DEAD = "127.0.0.1:1";
	/**
	 * Request path the tests expect the cache to key a guess-like page by; %s takes the special
	 * id, and age and cacheBody look entries up by this exact string.
	 */
	private static final String GUESS = "/special/special/specialUserRec.html?specialId=%s&onePage=15&page=1";
	/**
	 * Same as GUESS for the similar-users list, ten per page.
	 */
	private static final String USERLIKE = "/special/special/getSamiliarUsers.html?specialId=%s&onePage=10&page=1";
	/**
	 * A path with specialId=none that the tests expect the server to refuse, so no request for it
	 * ever reports done.
	 */
	private static final String REFUSED = "/special/special/addSpecialFavor.html?specialId=none";

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * A first read fills the cache, and the dead host then gets the same titles. Once the entry is
	 * aged past its 60-minute life, a dead-host read comes back empty. A live refetch renews the
	 * entry, so the dead host is served from the cache again.
	 */
	@Test
	public void httpCacheServesWithinLifeTimeAndFetchesAgainAfter() throws Exception {
		SpecialEngine engine = new SpecialEngine(mApp);
		List<String> titles = guessLike(engine, "1001");
		assertFalse(titles.isEmpty());
		setHost(DEAD);
		assertEquals(titles, guessLike(engine, "1001"));

		// 61 minutes puts the entry one minute past its life, so the next read must go to the
		// network, which fails on the dead host.
		age(String.format(GUESS, "1001"), 61);
		assertTrue(guessLike(engine, "1001").isEmpty());
		// The live fetch must replace the stale entry; the last dead-host read proves it did.
		setHost(LIVE);
		assertEquals(titles, guessLike(engine, "1001"));
		setHost(DEAD);
		assertEquals(titles, guessLike(engine, "1001"));
	}

	/**
	 * Of two entries cached for special 1002, the purge that TxkeApplication.onCreate runs must
	 * drop only the aged guess-like one, with both its index record and its body file.
	 */
	@Test
	public void startupPurgeDropsOutdatedEntriesOnly() throws Exception {
		SpecialEngine engine = new SpecialEngine(mApp);
		String guess = String.format(GUESS, "1002"), users = String.format(USERLIKE, "1002");
		assertFalse(guessLike(engine, "1002").isEmpty());
		// Caches the user-like list too; it stays fresh, so the purge must keep it.
		request(engine, () -> engine.downUserLike("1002", 1, false));
		age(guess, 61);

		((TxkeApplication) mApp).onCreate();
		assertNull(HttpCacheManager.getHttpCacheIndex(mApp, guess));
		assertFalse(cacheBody(guess).exists());
		assertNotNull(HttpCacheManager.getHttpCacheIndex(mApp, users));
		assertTrue(cacheBody(users).exists());
	}

	@Test
	public void privateMessagesAreStoredListedMarkedReadAndDeleted() {
		// Set before any store call; the expectations treat s20001 as the current user's id, which
		// getLatestPrivateMSG also receives.
		HttpEngine.X_SID = "s20001";
		DatabaseOperate db = new DatabaseOperate(mApp);
		db.addReceivePrivateMSG(Arrays.asList(pm("11", "u20001", "在吗", "1700000000000"),
				pm("12", "u20001", "龙井还有吗", "1700000060000"), pm("13", "u20002", "你好", "1700000100000")));
		db.addSendPrivateMSG(pm("14", "u20001", "有的", "1700000120000"));

		List<PrivateMessage> talk = db.getAllPrivateMSGs("u20001");
		// Two received from u20001 plus the one sent to u20001; the message from u20002 stays out.
		assertEquals(3, talk.size());
		assertEquals("龙井还有吗", talk.get(1).getContent());
		assertEquals("1700000060000", talk.get(1).getCreated());
		assertEquals("1700000060000", db.getLatestPrivateMSG("u20001", "s20001").get(1).getCreated());
		// Only messages created strictly after 1700000000000 come back, so the first is the one at
		// 1700000060000.
		assertEquals("1700000060000", db.getNewPrivateMSG("u20001", "1700000000000").get(0).getCreated());
		// Type 1 marks the two received messages and type 2 the sent one, in created order.
		assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(talk.get(0).getType(), talk.get(1).getType(), talk.get(2).getType()));
		// A stored message starts with readed 1; modifyReaded turns it to 2 below.
		assertEquals(1, talk.get(0).getReaded());
		// A user's homepage row carries the latest message, here the reply sent at 1700000120000,
		// so its content is 有的.
		PrivateMessage index = conversation(db, "u20001");
		assertEquals("有的", index.getContent());
		assertEquals(1, index.getReaded());
		// One homepage row per user: u20001 and u20002.
		assertEquals(2, db.getpmHomepage().size());

		db.modifyReaded("u20001");
		assertEquals(2, db.getAllPrivateMSGs("u20001").get(0).getReaded());
		assertEquals(2, conversation(db, "u20001").getReaded());

		// Deleting by user removes both the messages and the homepage row of u20001 and leaves
		// u20002's message.
		db.delPrivateMSG("u20001");
		assertTrue(db.getAllPrivateMSGs("u20001").isEmpty());
		assertNull(conversation(db, "u20001"));
		assertEquals(1, db.getAllPrivateMSGs("u20002").size());
	}

	/**
	 * startLocationService must return the last known network fix, and a simulated move must reach
	 * the listener. The address the engine keeps must come from the geocoder's answer for the
	 * first fix.
	 */
	@Test
	@Config(shadows = AddressGeocoder.class)
	public void locationUpdateReachesListenerAndAddress() {
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager service = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
		Location first = location(30.27, 120.15);
		service.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, first);
		List<Location> heard = new ArrayList<Location>();
		LocationListener listener = heard::add;

		LocationEngine engine = new LocationEngine(mApp);
		assertEquals(first, engine.startLocationService(listener));
		Location moved = location(30.29, 120.16);
		service.simulateLocation(moved);
		waitFor(() -> !heard.isEmpty());
		assertEquals(moved.getLatitude(), heard.get(0).getLatitude(), 0);
		// Address line, locality, thoroughfare, sub-admin area and country, in that order, joined
		// by newlines.
		assertEquals("浙江省杭州市西湖区文三路\n杭州市\n文三路\n西湖区\n中国", engine.getAddr());
		// The test expects the geocoder to have been asked about the first fix, not the moved one.
		assertArrayEquals(new double[] { 30.27, 120.15 }, AddressGeocoder.asked, 0);

		// After stopping, a further fix must not reach the listener; idling first runs anything
		// the shadow posted before the count is checked.
		engine.stopLocationService();
		service.simulateLocation(location(30.31, 120.17));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard.size());
	}

	/**
	 * installpic enqueues a URL with two numbers, and the queue runs on a daemon thread so it
	 * never holds the JVM open. Observers must get {7, 3001}, and the picture must be on disk and
	 * readable back.
	 */
	@Test
	public void imageQueueStoresPicturesAndTellsObservers() throws Exception {
		String url = UiUtils.buildPicLink("partsqueue", 1);
		RemoteResRefresh queue = new RemoteResRefresh(mApp);
		List<int[]> told = new ArrayList<int[]>();
		queue.addObserver((o, arg) -> told.add((int[]) arg));
		RemoteResRefresh.installpic(url, 3001, mApp, 7);
		Thread worker = new Thread(queue);
		worker.setDaemon(true);
		worker.start();

		waitFor(() -> !told.isEmpty());
		// The observer argument puts 7, the last installpic argument, before 3001.
		assertArrayEquals(new int[] { 7, 3001 }, told.get(0));
		assertTrue(RemoteResRefresh.exists(url));
		// Stored under pic/cache by the MD5 of the URL; over 100 bytes shows a picture body was
		// written.
		assertTrue(new File(mApp.getFilesDir(), "pic/cache/" + MD5.toMd5(url.getBytes())).length() > 100);
		assertNotNull(RemoteResRefresh.getpic(url));
	}

	/**
	 * moveFile must fail onto a directory and keep the source, then move onto a file path.
	 * xmlSegment must write the one adlist element to 1.dat even though no further piece follows.
	 */
	@Test
	public void moveKeepsTheSourceUntilCopiedAndSegmentingNeedsNoThirdPiece() throws Exception {
		File src = new File(mApp.getFilesDir(), "move.dat");
		Files.write(src.toPath(), "龙井".getBytes("UTF-8"));
		// The cache directory exists, so moving onto it fails and the source must survive.
		assertFalse(FileEngine.moveFile(src.getPath(), mApp.getCacheDir().getPath()));
		assertTrue(src.exists());
		File dest = new File(mApp.getCacheDir(), "moved.dat");
		assertTrue(FileEngine.moveFile(src.getPath(), dest.getPath()));
		assertFalse(src.exists());
		assertEquals("龙井", FileEngine.read(dest.getPath()));

		FileEngine.xmlSegment("<list><adlist>a</adlist></list>".getBytes(), mApp.getCacheDir().getPath());
		assertEquals("<adlist>a</adlist>", FileEngine.read(mApp.getCacheDir() + "/1.dat"));
	}

	@Test
	public void refusedRequestIsNotServedFromCacheLater() {
		List<Bundle> told = new ArrayList<Bundle>();
		for (int i = 0; i < 2; i++) {
			long start = System.currentTimeMillis();
			// Same refused request both rounds, with a 60 lifetime, so a cached refusal would show
			// as done in the second round.
			HttpEngine.getHttpEngine().begineGet(SResources.HOST_NAME + REFUSED, 1, collect(told), mApp, false, 60L);
			// A round ends on done, or once LAST_HTTPTIME shows a request finished at or after
			// this round's start and no HttpThread frame is left on any stack.
			waitFor(() -> done(told) || HttpEngine.LAST_HTTPTIME >= start && !requestsRunning());
		}
		assertFalse(done(told));
	}

	@Test
	public void downloadReportsARefusalTakesAWholeReplyOnResumeAndCancelsByEqualUrl() throws Exception {
		// A refused path must end with wrongurl and never report a percent.
		List<Bundle> refused = download(REFUSED, 0);
		assertTrue(refused.get(refused.size() - 1).getBoolean("wrongurl"));
		assertFalse(refused.stream().anyMatch(b -> b.containsKey("percent")));

		// Started at byte 100, yet the saved file must equal the full body fetched directly.
		List<Bundle> resumed = download("/pic/partsresume_1.jpg", 100);
		try (InputStream in = new URL("http://" + LIVE + "/pic/partsresume_1.jpg").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(resumed.get(resumed.size() - 1).getString("file")).toPath()));
		}

		List<Bundle> cancelled = new ArrayList<Bundle>();
		String apk = "http://" + LIVE + "/download/client.apk?parts";
		// new String gives a distinct object with the same text, so the later cancel only works if
		// the engine matches URLs by equals.
		HttpEngine.getHttpEngine().begineDownloadGet(new String(apk), 2, collect(cancelled), mApp, 0, 0);
		// The first message means the download is under way before it is cancelled.
		waitFor(() -> !cancelled.isEmpty());
		HttpEngine.getHttpEngine().cancel(new String(apk));
		waitFor(() -> !requestsRunning());
		assertFalse(done(cancelled));
	}

	/** Downloads a path of the stand-in from the given position until the engine reports its end. */
	private List<Bundle> download(String path, long startPos) {
		List<Bundle> told = new ArrayList<Bundle>();
		HttpEngine.getHttpEngine().begineDownloadGet("http://" + LIVE + path, 1, collect(told), mApp, startPos, startPos);
		// Stops on wrongurl as well as done, so a refused path does not run into waitFor's
		// 20-second limit.
		waitFor(() -> told.stream().anyMatch(b -> b.getBoolean("done") || b.getBoolean("wrongurl")));
		return told;
	}

	private static boolean done(List<Bundle> told) {
		// Bundle.getBoolean reads a missing key as false, so only an explicit done counts.
		return told.stream().anyMatch(b -> b.getBoolean("done"));
	}

	private static Handler collect(List<Bundle> told) {
		// Runs on the main looper, so messages are collected only while waitFor idles it.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.getData());
			}
		};
	}

	/** The platform geocoder for a Geocoder made anywhere in the test (ShadowGeocoder keeps its answer per instance). */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		/**
		 * Coordinates of the latest lookup, read back by the location test.
		 */
		static double[] asked;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			asked = new double[] { latitude, longitude };
			Address addr = new Address(Locale.CHINA);
			addr.setAddressLine(0, "浙江省杭州市西湖区文三路");
			addr.setLocality("杭州市");
			addr.setThoroughfare("文三路");
			addr.setSubAdminArea("西湖区");
			addr.setCountryName("中国");
			return Arrays.asList(addr);
		}
	}

	private static Location location(double lat, double lng) {
		// A network-provider fix stamped with the current time.
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	/**
	 * Nickname is 昵称 plus the user name and gender is 1, so each stored row has those fields
	 * filled.
	 */
	private static PrivateMessage pm(String id, String user, String content, String created) {
		PrivateMessage msg = new PrivateMessage();
		msg.setId(id);
		msg.setUsername(user);
		msg.setNickname("昵称" + user);
		msg.setContent(content);
		msg.setCreated(created);
		msg.setGender("1");
		return msg;
	}

	/**
	 * A user's homepage row, or null when there is none; used to check read state and deletion as
	 * the list shows them.
	 */
	private static PrivateMessage conversation(DatabaseOperate db, String user) {
		for (PrivateMessage msg : db.getpmHomepage())
			if (user.equals(msg.getUsername()))
				return msg;
		return null;
	}

	private void setHost(String host) {
		// commit writes synchronously, so the next request already sees the new host.
		mApp.getSharedPreferences("config", 0).edit().putString("host", host).commit();
	}

	/** Sends a request of SpecialDetailAct's lists and waits until the engine reports to that screen's key. */
	private void request(SpecialEngine engine, Runnable ask) {
		// A one-element array because the anonymous Handler can only capture effectively final
		// locals.
		int[] told = { 0 };
		engine.setObserver("specialdetailact", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told[0]++;
			}
		});
		ask.run();
		waitFor(() -> told[0] > 0);
	}

	/** Page 1 of a special's guess-like list as SpecialDetailAct asks for it (kept 60 minutes). */
	private List<String> guessLike(SpecialEngine engine, String id) {
		// Reset before each read so the titles come only from this request; the empty result after
		// aging relies on that.
		engine.mGuessLikeList.reset();
		request(engine, () -> engine.downGuessLikeSpecial(id, 1, false));
		List<String> titles = new ArrayList<String>();
		for (Special s : engine.mGuessLikeList.specialList)
			titles.add(s.getTitle());
		return titles;
	}

	private File cacheBody(String path) {
		// Body file of a cache entry: the MD5 of its path, under CACHEFOLDER in the files
		// directory.
		return new File(mApp.getFilesDir(), HttpCacheManager.CACHEFOLDER + "/" + MD5.toMd5(path.getBytes()));
	}

	/** Moves the stored time of a cache entry back by the given minutes. */
	private void age(String path, long minutes) throws Exception {
		// index.dat is a stream of serialized HttpCache objects ended by a null; the read loop
		// stops on it and the rewrite appends it again.
		File index = new File(mApp.getFilesDir(), HttpCacheManager.CACHEFOLDER + "/index.dat");
		List<HttpCache> entries = new ArrayList<HttpCache>();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(index))) {
			for (Object o; (o = in.readObject()) != null;)
				entries.add((HttpCache) o);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(index))) {
			for (HttpCache c : entries) {
				if (c.HttpUrl.equals(path))
					c.created -= minutes * 60000;
				out.writeObject(c);
			}
			out.writeObject(null);
		}
	}
}
