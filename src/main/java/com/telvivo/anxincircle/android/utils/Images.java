/*
 * Produces upload-sized image bytes from a file: reads the dimensions first, picks a power-of-two
 * sample size, decodes at that size and compresses into a byte array.
 */
package com.telvivo.anxincircle.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Images {

    /**
     * The image at path, scaled down by powers of two to fit maxWidth x maxHeight, re-encoded
     * (PNG stays PNG, anything else becomes JPEG).
     */
    public static byte[] getFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size and MIME type and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until both sides fit: 4000 x 3000 into 1280 x 1280 stops at 4, giving 1000 x
        // 750.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        boolean png = "image/png".equals(options.outMimeType);
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality of 90; the bitmap is recycled once its bytes are written, as
        // only the bytes are returned.
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
