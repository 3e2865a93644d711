/*
 * Picasso transformation that draws the source into a new ARGB_8888 bitmap of the same size,
 * shaped as a rounded rectangle inset by inset pixels on each side, leaving the border
 * transparent. The source is recycled once drawn, since a new bitmap is always returned.
 */
package com.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornerTransform implements com.squareup.picasso.Transformation {
    private final int radius;
    private final int inset;

    public RoundedCornerTransform(int radius, int inset) {
        this.radius = radius;
        this.inset = inset;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Example: a 100x80 source with inset 4 fills the rectangle from (4,4) to (96,76); radius
        // applies to both corner axes.
        canvas.drawRoundRect(new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset), radius, radius, paint);

        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return String.valueOf(0);
    }
}
