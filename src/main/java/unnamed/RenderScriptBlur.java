/*
 * Blurs bitmaps in place with RenderScript's intrinsic Gaussian blur. The output allocation is
 * kept between calls and recreated only when the bitmap's dimensions differ from cachedWidth and
 * cachedHeight. destroy releases the script, the RenderScript context and the cached allocation,
 * after which blur can't be used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur implements BlurEffect {
    /**
     * -1 matches no real bitmap size, so the first blur call always creates the output allocation.
     */
    public int cachedHeight = -1;
    public int cachedWidth = -1;
    public final ScriptIntrinsicBlur blurScript;
    public Allocation outputAllocation;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final RenderScript renderScript;

    @Override
    public boolean canModifyBitmap() {
        return true;
    }

    public RenderScriptBlur(Context context) {
        this.renderScript = RenderScript.create(context);
        // U8_4 means four unsigned bytes per pixel, which matches the ARGB_8888 config this class
        // reports as supported.
        this.blurScript = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
    }

    @Override
    public float scaleFactor() {
        return 6.0f;
    }

    @Override
    public void render(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
    }

    @Override
    public Bitmap.Config getSupportedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public final boolean isSameSize(Bitmap bitmap) {
        return bitmap.getHeight() == this.cachedHeight && bitmap.getWidth() == this.cachedWidth;
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        // A new input allocation is created on every call and destroyed at the end. Only the
        // output allocation is cached.
        Allocation input = Allocation.createFromBitmap(this.renderScript, bitmap);
        // Reuse the output allocation unless the bitmap size changed
        if (!isSameSize(bitmap)) {
            Allocation allocation = this.outputAllocation;
            if (allocation != null) {
                allocation.destroy();
            }
            this.outputAllocation = Allocation.createTyped(this.renderScript, input.getType());
            this.cachedWidth = bitmap.getWidth();
            this.cachedHeight = bitmap.getHeight();
        }
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and other values throw.
        this.blurScript.setRadius(radius);
        this.blurScript.setInput(input);
        this.blurScript.forEach(this.outputAllocation);
        // Copying back into the source bitmap makes the blur in place, so the returned object is
        // the argument itself.
        this.outputAllocation.copyTo(bitmap);
        input.destroy();
        return bitmap;
    }

    @Override
    public final void destroy() {
        this.blurScript.destroy();
        this.renderScript.destroy();
        Allocation allocation = this.outputAllocation;
        if (allocation != null) {
            allocation.destroy();
        }
    }
}
