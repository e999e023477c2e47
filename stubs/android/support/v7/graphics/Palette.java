/*
 * Stand-in for the support library's Palette (palette-v7), which no registry serves. It hands the
 * work on to androidx.palette, which does the same: the colours are extracted off the main thread
 * and onGenerated arrives on the main thread.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;

/**
 * Unlike the support library's Palette, whose Builder.generate returns the AsyncTask doing the
 * work, generate returns nothing here.
 */
public final class Palette {
    private final androidx.palette.graphics.Palette palette;

    private Palette(androidx.palette.graphics.Palette palette) {
        this.palette = palette;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getMutedSwatch() {
        androidx.palette.graphics.Palette.Swatch swatch = palette.getMutedSwatch();
        return swatch == null ? null : new Swatch(swatch.getRgb());
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final androidx.palette.graphics.Palette.Builder builder;

        Builder(Bitmap bitmap) {
            builder = androidx.palette.graphics.Palette.from(bitmap);
        }

        public void generate(final PaletteAsyncListener listener) {
            builder.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette palette) {
                    listener.onGenerated(new Palette(palette));
                }
            });
        }
    }

    public static final class Swatch {
        private final int rgb;

        Swatch(int rgb) {
            this.rgb = rgb;
        }

        public int getRgb() {
            return rgb;
        }
    }
}
