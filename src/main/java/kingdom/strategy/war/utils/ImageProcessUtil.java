/*
 * A helper that makes grey copies of bitmaps.
 */
package kingdom.strategy.war.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageProcessUtil {

    // a grey copy of the image, as locked units are shown
    public static Bitmap toGrayscale(Bitmap original) {
        // The result is a new ARGB_8888 bitmap, so the original is left unchanged and its
        // transparency is kept.
        Bitmap gray = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes the colour and keeps the brightness.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(original, 0, 0, paint);
        return gray;
    }
}
