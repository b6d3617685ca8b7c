/*
 * Draws a filled triangle whose corners lie on the ellipse inscribed in the bounds, at 30, 150 and
 * 270 degrees, giving a downward-pointing shape. The path is built from the bounds and rebuilt in
 * onBoundsChange, so draw only replays the cached path with the fixed colour.
 */
package afzkl.development.mVideoPlayer.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TriangleDrawable extends Drawable {

    private Paint paint;
    private Path path;

    public TriangleDrawable(Resources resources, int color, int size) {
        initPaint(color);
        // Converts size from dp to pixels; e.g. 10 at density 1.5 becomes 15 before the square
        // bounds are set.
        size *= resources.getDisplayMetrics().density;
        setBounds(0, 0, size, size);
    }

    /**
     * Maps an angle to a point on the ellipse inscribed in bounds, subtracting the sine so angles
     * run counter-clockwise on screen; e.g. bounds 0,0,20,20 at 90 degrees gives the top-centre
     * point (10, 0).
     */
    private Point pointOnCircle(Rect bounds, int degrees) {
        int height = bounds.bottom - bounds.top;
        int width = bounds.right - bounds.left;
        double x = bounds.left + (width / 2f) + ((width / 2f) * Math.cos(Math.toRadians(degrees)));
        double y = bounds.top + (height / 2f) - ((height / 2f) * Math.sin(Math.toRadians(degrees)));
        return new Point((int) x, (int) y);
    }

    private void initPaint(int color) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Builds an initial path from the still-empty bounds so draw never meets a null path; the
        // constructor's setBounds then rebuilds it at full size.
        buildPath(getBounds());
    }

    private void buildPath(Rect bounds) {
        path = new Path();
        final Point pt1 = pointOnCircle(bounds, 30);
        final Point pt2 = pointOnCircle(bounds, 150);
        final Point pt3 = pointOnCircle(bounds, 270);
        path.moveTo(pt1.x, pt1.y);
        path.lineTo(pt2.x, pt2.y);
        path.lineTo(pt3.x, pt3.y);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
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
        buildPath(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

}
