// Stand-in for picasso-transformations' BlurTransformation: shrinks by the sampling, then box-blurs with the radius.
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius) {
        this(context, radius, 1);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = Math.max(1, sampling);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // A horizontal pass and a vertical pass of the same box give a blur of the whole square.
        boxBlur(pixels, buffer, width, height, 1, width);
        boxBlur(buffer, pixels, height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel with the radius pixels on both sides along one direction (edges clamped).
     * length pixels a line, lines lines; step moves along a line, lineStep to the next line.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[base + clamp(i - radius, length) * step];
                int entering = in[base + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
