/* Stand-in for Highlight 1.8.0 (zhy.com.highlight, not served): the members this app calls, written from its callers. */
package zhy.com.highlight.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/** A rectangular hole: the anchor's bounds grown by dx and dy, its edge blurred by blurRadius. */
public class RectLightShape implements HighLight.LightShape {
    private final float dx;
    private final float dy;
    private final float blurRadius;

    public RectLightShape(float dx, float dy, float blurRadius) {
        this.dx = dx;
        this.dy = dy;
        this.blurRadius = blurRadius;
    }

    @Override
    public void shape(Canvas canvas, Paint paint, RectF anchorBounds) {
        RectF hole = new RectF(anchorBounds);
        hole.inset(-dx, -dy);
        paint.setMaskFilter(blurRadius > 0 ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.drawRect(hole, paint);
        paint.setMaskFilter(null);
    }
}
