/*
 * Crops a bitmap to its centered square and draws it as a circle, as a Glide transformation used
 * for filter icons. The output bitmap is taken from Glide's pool when one of the right size is
 * free, otherwise it is created.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class GlideMaskListener extends BitmapTransformation {
    public GlideMaskListener(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The circle's diameter is the shorter side; e.g. 300x200 gives size 200.
        final int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Offsets that center the square: for 300x200, width = (300 - 200) / 2 = 50 and height =
        // 0.
        final int width = (toTransform.getWidth() - size) / 2;
        final int height = (toTransform.getHeight() - size) / 2;

        // When pool.get gives null, a new bitmap is created below.
        final Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_4444);
        final Bitmap bitmap = result != null
                ? result
                : Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final BitmapShader shader =
                new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // With a square source both offsets are zero and no matrix is needed.
        if (width != 0 || height != 0) {
            final Matrix matrix = new Matrix();
            // Shifts the source left and up by the offsets, e.g. by 50 pixels for 300x200, so the
            // middle square lands at the canvas origin.
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        float r = size / 2f;
        // A circle centered in the square whose radius is half its side, e.g. 100 for size 200,
        // touching all four edges.
        canvas.drawCircle(r, r, r, paint);

        return bitmap;
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key, so all instances of this transformation
        // share cached results.
        return "circle";
    }
}
