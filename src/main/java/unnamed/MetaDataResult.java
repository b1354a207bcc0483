/*
 * Holds an encoded image's bytes and fills in its width, height and rotation on request, from its
 * header and its EXIF data.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** An encoded image, with its width, height and rotation once they are read from its bytes. */
public class MetaDataResult {
    public final byte[] bytes;
    /**
     * -1 marks a value that has not been read yet.
     */
    public int width = -1;
    public int height = -1;
    public int rotation = -1;

    public MetaDataResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public static boolean isMetaDataAvailable(MetaDataResult result) {
        // True only once all three values have been read; a failed decode leaves width and height
        // at -1, so the result stays false.
        return result.width >= 0 && result.height >= 0 && result.rotation >= 0;
    }

    /** Reads the size from the image header and the rotation from its EXIF orientation (0 without one). */
    public void parseMetaData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // BitmapFactory sets -1 here when the bytes cannot be decoded.
        width = options.outWidth;
        height = options.outHeight;
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(bytes))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; flips, transposes and unknown values
            // count as 0.
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // Unreadable EXIF data counts as no rotation, so rotation is always set once parsing
            // has run.
            rotation = 0;
        }
    }
}
