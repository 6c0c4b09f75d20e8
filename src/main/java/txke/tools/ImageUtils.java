/*
 * Two image helpers: one clips a bitmap to rounded corners by masking, the other resolves a
 * content Uri to a file path through the media DATA column.
 */
package txke.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the output to transparent, then draws an opaque rounded rectangle as the mask;
		// only its alpha matters, not its grey colour.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask has alpha, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static String getRealPathFromURI(Uri uri, ContentResolver resolver) {
		if (uri == null) {
			return null;
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		// Reads only the first row; no row or a missing column yields null, and the cursor is
		// closed before returning.
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0) {
				path = cursor.getString(index);
			}
		}
		cursor.close();
		return path;
	}
}
