/*
 * Keeps one index lit in a row of on/off lights. next and previous step it by one, wrapping when
 * periodic (the default) or stopping at the ends otherwise; setPosition jumps directly. A size of
 * zero or less leaves no array, so every mover does nothing.
 */
package txke.flinggallery;

import android.content.Context;
import android.util.Log;

public class Light {

	boolean[] lights;
	Context context;
	int position;
	private boolean mIsPeriodicity;

	public Light(Context context, int gallerysize) {
		this.context = context;
		if (gallerysize <= 0) {
			lights = null;
		} else {
			lights = new boolean[gallerysize];
			lights[0] = true;
		}

		mIsPeriodicity = true;

	}

	public void setPeriodicity(boolean isPeriodicity) {
		mIsPeriodicity = isPeriodicity;
	}

	public boolean IsPeriodicity() {
		return mIsPeriodicity;
	}

	/**
	 * Example with 3 lights at index 2: periodic moves to 0, non-periodic stays at 2.
	 */
	public void next() {
		if (lights == null || lights.length == 0)
			return;
		lights[position] = false;
		position++;
		if (position >= lights.length && mIsPeriodicity) {
			position = 0;
		} else if (position >= lights.length && !mIsPeriodicity) {
			position = lights.length - 1;
		}
		lights[position] = true;
	}

	public void previous() {
		if (lights == null || lights.length == 0)
			return;

		lights[position] = false;
		position--;
		if (position <= -1 && mIsPeriodicity) {
			position = lights.length - 1;
		} else if (position <= -1 && !mIsPeriodicity) {
			position = 0;
		}
		lights[position] = true;

	}

	/**
	 * Indices outside 0..length-1 are logged and ignored, leaving the lit index as it was.
	 */
	public void setPosition(int i) {

		if (lights == null || lights.length == 0)
			return;
		if (i < 0 || i > lights.length - 1) {
			Log.e(getClass().getSimpleName(),
					"The position out rang of array!");
			return;
		}
		if (position != i) {
			lights[position] = false;
			lights[i] = true;
			position = i;
		}
	}

	/**
	 * Returns the live array, or null when built with size zero or less.
	 */
	public boolean[] getValues() {
		return lights;
	}
}
