/*
 * Draws a pie-shaped wedge that starts at twelve o'clock, sweeps clockwise, and is filled with a
 * two-colour radial gradient. The constructor sizes it to a 16dp square. onBoundsChange rebuilds
 * the shader whenever the bounds change, and setSweep sets the wedge as a fraction of a full
 * circle.
 */
package afzkl.development.mVideoPlayer.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientArcDrawable extends Drawable {

    private int[] gradientColors = GradientColors.paletteOne;
    private int sweepAngle = 360;
    private Paint paint;

    /* Constructors */

    public GradientArcDrawable(Resources resources, int[] gradientColors) {
        // Paint must exist before setBounds below, since the resulting onBoundsChange sets a
        // shader on it.
        initPaint();
        this.gradientColors = gradientColors;
        // Converts 16dp to pixels; e.g. density 2.0 gives a 32x32 bound, which differs from the
        // empty default and so triggers onBoundsChange.
        int size = (int) (resources.getDisplayMetrics().density * 16);
        setBounds(0, 0, size, size);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /* Public methods */

    public GradientArcDrawable setSweep(float sweep) {
        sweepAngle = (int) (360 * sweep);
        // Converts a 0..1 fraction to degrees with a 75-degree floor so small values stay visible;
        // e.g. 0.1 gives 36, raised to 75, while 0.5 gives 180.
        sweepAngle = Math.max(sweepAngle, 75);
        invalidateSelf();
        return this;
    }

    /* Overridden methods */

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        // -90 starts the arc at the top, and useCenter true closes it through the centre to form a
        // wedge.
        canvas.drawArc(rect, -90, sweepAngle, true, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        Rect bounds = getBounds();
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        Rect bounds = getBounds();
        return bounds.width();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        final int cx = bounds.width() / 2;
        final int cy = bounds.height() / 2;
        // Centred gradient with a radius of half the width, running from the first colour at the
        // centre to the second at the edge; only the first two colours are read.
        RadialGradient shader = new RadialGradient(cx, cy, cx, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void setAlpha(int arg0) {
    }

    @Override
    public void setColorFilter(ColorFilter arg0) {
    }

}
