/*
 * Checks ImageManager's background fetch. A picture must load into an ImageView and land in
 * IMGCACHE under the MD5 of its URL. A second manager must show it from that file while the host
 * points where connections fail. With a BitmapFactory shadow that throws OutOfMemoryError, the
 * fetch must still end, seen as an imgThread log ending with the URL.
 */
package txke.imageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import txke.speciality.AppTestCase;
import txke.tools.MD5;
import txke.tools.UiUtils;

public class ImageManagerTest extends AppTestCase {
	@Test
	public void pictureFetchedOnceIsShownThenServedFromImgcache() {
		Application app = RuntimeEnvironment.getApplication();
		String url = UiUtils.buildPicLink("partsimage", 2);
		ImageView first = new ImageView(app);
		new ImageManager(app).fetchDrawableOnThread(url, first);
		waitFor(() -> first.getDrawable() != null);
		// 60 is the width the test expects of the picture this link is served as.
		assertEquals(60, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(app.getFilesDir(), ImageManager.IMGCACHE + "/" + MD5.toMd5(url.getBytes())).isFile());

		// From here the network is unreachable, so the second load can only come from the cache
		// file.
		app.getSharedPreferences("config", 0).edit().putString("host", "127.0.0.1:1").commit();
		ImageView again = new ImageView(app);
		new ImageManager(app).fetchDrawableOnThread(url, again);
		waitFor(() -> again.getDrawable() != null);
		assertEquals(60, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@Config(shadows = NoMemory.class)
	public void pictureThatFindsNoMemoryEndsItsFetch() {
		Application app = RuntimeEnvironment.getApplication();
		String url = UiUtils.buildPicLink("partsnomemory", 2);
		new ImageManager(app).fetchDrawableOnThread(url, new ImageView(app));
		// The fetch is over once imgThread has logged a line ending with the URL.
		waitFor(() -> ShadowLog.getLogsForTag("imgThread").stream().anyMatch(l -> l.msg.endsWith(url)));
	}

	/** Decoding as on a device whose memory is used up. */
	@Implements(BitmapFactory.class)
	public static class NoMemory {
		@Implementation
		protected static Bitmap decodeByteArray(byte[] data, int offset, int length) {
			// Every byte-array decode throws, as on a device whose heap is full.
			throw new OutOfMemoryError();
		}
	}
}
