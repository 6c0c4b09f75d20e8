/*
 * Drives FlingHomeGallery with synthetic touch events and compares the indicator strip's pixels
 * with the p1 and p2 drawables. The first test checks that a tap fires the item listener and that
 * a drag moves one position and fires the change listener. It also checks that the strip follows
 * and that a long press fires its own listener. The second test checks that auto switching happens
 * only while the gallery is attached to a window.
 */
package txke.flinggallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import txke.speciality.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlingHomeGalleryTest {
	@Test
	public void tapCallsItsListenerAndFlingsMoveOnWithTheLights() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FlingHomeGallery gallery = new FlingHomeGallery(act);
		gallery.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "龙井", "酱鸭", "定胜糕" }));
		act.setContentView(gallery);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> heard = new ArrayList<String>();
		gallery.setOnItemClickListener((parent, view, position, id) -> heard.add("点击" + position));
		gallery.setOnViewChangedListener((oldPos, newPos) -> heard.add(oldPos + "→" + newPos));
		assertEquals("●○○", lights(gallery));

		// Down and up at the same x is a tap on the shown item 0.
		touch(gallery, 240, 240);
		assertEquals("[点击0]", heard.toString());

		// Finger moving left from 400 to 100 over 60 ms flings to the next item, 0→1.
		touch(gallery, 400, 300, 200, 100);
		assertEquals("[点击0, 0→1]", heard.toString());
		assertEquals(1, gallery.getCurrentViewPosition());
		assertEquals("○●○", lights(gallery));

		// Two rightward drags: the first goes back 1→0, the second wraps from 0 to the last item,
		// 2.
		touch(gallery, 100, 200, 300, 400);
		touch(gallery, 100, 200, 300, 400);
		assertEquals("[点击0, 0→1, 1→0, 0→2]", heard.toString());
		assertEquals("○○●", lights(gallery));

		gallery.setOnItemLongPressListener((parent, view, position, id) -> heard.add("长按" + position));
		long down = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 100, 0));
		// Holding down while the looper runs one second makes a long press on item 2; the tap
		// after it must still report a click on 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, 100, 0));
		touch(gallery, 240, 240);
		assertEquals("[点击0, 0→1, 1→0, 0→2, 长按2, 点击2]", heard.toString());
	}

	@Test
	public void autoSwitchMovesOnOnlyWhileTheGalleryIsShown() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FlingHomeGallery gallery = new FlingHomeGallery(act);
		gallery.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "龙井", "酱鸭", "定胜糕" }));
		List<String> heard = new ArrayList<String>();
		gallery.setOnViewChangedListener((oldPos, newPos) -> heard.add(oldPos + "→" + newPos));
		// Delay 0 and auto switch on before attaching. Detaching must stop the switches and
		// attaching again must resume them.
		gallery.setSwitchDelay(0);
		gallery.setAutoSwitch(true);
		act.setContentView(gallery);
		runFor(1200);
		assertTrue(heard.toString(), heard.size() > 0 && heard.get(0).equals("0→1"));
		ViewGroup content = (ViewGroup) gallery.getParent();
		content.removeView(gallery);
		// The short run lets any switch already posted before detaching land before the list is
		// cleared.
		runFor(50);
		heard.clear();
		runFor(1200);
		assertEquals("[]", heard.toString());
		content.addView(gallery);
		runFor(1200);
		assertTrue(heard.toString(), heard.size() > 0);
		gallery.setAutoSwitch(false);
	}

	/** Lets the given real time pass, running the frames that the switch thread posts. */
	private static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Real sleep because the switch runs on its own thread; idleFor then runs what it
			// posted to the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** One finger down at the first x, moving through the others, up at the last, 20 ms apart. */
	private static void touch(FlingHomeGallery gallery, float... xs) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events at y=100, 20 ms apart from the shared down time.
			MotionEvent ev = MotionEvent.obtain(down, down + i * 20, action, xs[i], 100, 0);
			gallery.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Keeps consecutive gestures 200 ms apart on the clock.
		SystemClock.sleep(200);
	}

	/** The light strip under the gallery as drawn: ● for a p2 light, ○ for a p1 light. */
	private static String lights(FlingHomeGallery gallery) {
		ImageView strip = (ImageView) gallery.findViewById(R.id.imageView);
		Bitmap shown = ((BitmapDrawable) strip.getDrawable()).getBitmap();
		Bitmap on = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.p2);
		Bitmap off = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.p1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < gallery.getGalleryCount(); i++) {
			// Samples the centre of light i, with lights as wide as p2, 4 px apart and 4 px below
			// the top; a 10-px light gives x = 14·i + 5, y = 4 + half its height.
			int pixel = shown.getPixel((on.getWidth() + 4) * i + on.getWidth() / 2, 4 + on.getHeight() / 2);
			// Matches the corner pixel of each drawable; anything else reads as ?.
			sb.append(pixel == on.getPixel(0, 0) ? "●" : pixel == off.getPixel(0, 0) ? "○" : "?");
		}
		return sb.toString();
	}
}
