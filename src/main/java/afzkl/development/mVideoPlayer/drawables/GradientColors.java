/*
 * Fixed two-colour palettes for GradientArcDrawable; in each array the first entry is the
 * gradient's centre colour and the second its outer colour.
 */
package afzkl.development.mVideoPlayer.drawables;

public final class GradientColors {

    public static final int paletteOne[] = new int[]{
            0xFFB6DE5F, 0xFF56721C
    };

    public static final int paletteTwo[] = new int[]{
            0xFFEDCA30, 0xFFB09418
    };

    public static final int paletteThree[] = new int[]{
            0xFF33B5E5, 0xFF0086B2
    };

    public static final int paletteFour[] = new int[]{
            0xFF589DD6, 0xFF2E78B4
    };
}
