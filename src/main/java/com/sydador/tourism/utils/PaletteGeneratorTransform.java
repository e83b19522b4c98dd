package com.sydador.tourism.utils;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Picasso transformation that leaves the image as it is and records its Palette, so that the
 * screen showing the image can read its colours afterwards with getPalette. Add it last, so the
 * palette is the one of the bitmap that is displayed.
 */
public class PaletteGeneratorTransform implements Transformation {

    private static final PaletteGeneratorTransform INSTANCE = new PaletteGeneratorTransform();

    /**
     * Keyed weakly by bitmap, so palettes go away with their bitmaps. Picasso transforms on its
     * own threads, hence the synchronized map.
     */
    private static final Map<Bitmap, Palette> PALETTES =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    public static PaletteGeneratorTransform instance() {
        return INSTANCE;
    }

    private PaletteGeneratorTransform() {
    }

    /**
     * The palette recorded for this bitmap, generated now when there is none (e.g. when Picasso
     * served the image from its memory cache without transforming it). Never null: a missing or
     * recycled bitmap gives a palette without swatches, whose getters return their defaults.
     */
    public static Palette getPalette(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            // A transparent pixel yields no swatch.
            return Palette.from(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).generate();
        }
        Palette palette = PALETTES.get(bitmap);
        if (palette == null) {
            palette = Palette.from(bitmap).generate();
            PALETTES.put(bitmap, palette);
        }
        return palette;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        PALETTES.put(source, Palette.from(source).generate());
        // The same bitmap is returned, so it must not be recycled.
        return source;
    }

    @Override
    public String key() {
        return "PaletteGeneratorTransform";
    }
}
