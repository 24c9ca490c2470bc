/* Stand-in for Highlight 1.8.0 (zhy.com.highlight, not served): the members this app calls, written from its callers. */
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/** Places a tip next to its anchor by filling in the tip's margins; {@link #offset} is a spare gap. */
public abstract class OnBaseCallback implements HighLight.OnPosCallback {

    protected float offset;

    public OnBaseCallback() {
    }

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        getPosition(rightMargin, bottomMargin, rectF, marginInfo);
    }

    /**
     * @param rightMargin  distance from the anchor's right edge to the right of the content
     * @param bottomMargin distance from the anchor's bottom edge to the bottom of the content
     * @param rectF        the anchor's bounds in the content
     * @param marginInfo   the tip's margins, to fill in
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
