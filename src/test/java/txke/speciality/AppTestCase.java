package txke.speciality;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the server stand-in that Maven starts on port stub.port
 * (8080, the app's default host setting).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final int PORT = Integer.getInteger("stub.port", 8080);

	@BeforeClass
	public static void waitForServer() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", PORT), 1000);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	private final List<Activity> mScreens = new ArrayList<Activity>();

	/** Points the app's host setting at the stand-in of this run, and notes every screen made. */
	@Before
	public void pointAtServer() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("host", "127.0.0.1:" + PORT).commit();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Screens());
	}

	/**
	 * Stops the screens' timers and lets requests still on their way finish here, so that nothing
	 * of this test reaches the main looper while the next test's app is made.
	 */
	@After
	public void finishRequests() throws Exception {
		for (Activity act : mScreens)
			for (Class<?> c = act.getClass(); c != Activity.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == Timer.class) {
						f.setAccessible(true);
						Timer timer = (Timer) f.get(act);
						if (timer != null)
							timer.cancel();
					}
		long end = System.currentTimeMillis() + 20000;
		while (requestsRunning() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean requestsRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith("txke.engine.HttpThread")
						|| e.getClassName().startsWith("txke.imageManager."))
					return true;
		return false;
	}

	private class Screens implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity act, Bundle state) {
			mScreens.add(act);
		}

		public void onActivityStarted(Activity act) {
		}

		public void onActivityResumed(Activity act) {
		}

		public void onActivityPaused(Activity act) {
		}

		public void onActivityStopped(Activity act) {
		}

		public void onActivitySaveInstanceState(Activity act, Bundle state) {
		}

		public void onActivityDestroyed(Activity act) {
		}
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The Intent the activity started last (waiting for it), removed from the queue. */
	protected static Intent nextStarted(Activity act) {
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	/** The text of a TextView under the given view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** Starts the screen named by the Intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		assertNotNull(intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from Start, as its launcher does, and returns the homepage that login opens. */
	protected static HomepageAct startApp() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		return launch(nextStarted(start));
	}
}
