/*
 * Contract for a bitmap blur implementation: its scale factor and supported bitmap config, the
 * blur itself, drawing, and release.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A bitmap blur: blurs in place (when it can modify the bitmap) and draws the result. */
public interface BlurEffect {
    boolean canModifyBitmap();

    float scaleFactor();

    void render(Canvas canvas, Bitmap bitmap);

    Bitmap.Config getSupportedBitmapConfig();

    Bitmap blur(Bitmap bitmap, float radius);

    void destroy();
}
