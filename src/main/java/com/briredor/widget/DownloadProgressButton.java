package com.briredor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.briredor.R;
import com.briredor.util.DensityUtils;

import java.util.Locale;

/**
 * A rounded download button that draws its own progress.
 * <ul>
 * <li>{@link #STATE_NORMAL}: filled with the background colour, text in the cover colour (white).</li>
 * <li>{@link #STATE_DOWNLOADING} and {@link #STATE_PAUSE}: a border in the background colour; the
 * part up to the progress is filled with the background colour and the rest with the second
 * colour. The text is drawn in the text colour, and in the cover colour where it lies over the
 * filled part.</li>
 * </ul>
 * The shown text is the current text (setCurrentText, or setProgressText's text plus the percent).
 */
public class DownloadProgressButton extends AppCompatTextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int backgroundColor;
    private int backgroundSecondColor;
    private int textColor;
    private int textCoverColor;
    private float borderWidth;
    private float radius;

    private int state = STATE_NORMAL;
    /** 0 to 100. */
    private float progress;
    private CharSequence currentText = "";

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundColor = ContextCompat.getColor(context, R.color.colorAccent);
        backgroundSecondColor = ContextCompat.getColor(context, R.color.background);
        textColor = backgroundColor;
        textCoverColor = ContextCompat.getColor(context, R.color.white);
        borderWidth = DensityUtils.dipToPx(1f);
        radius = DensityUtils.dipToPx(3f);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getText() != null) {
            currentText = getText();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public void setCurrentText(CharSequence text) {
        currentText = text != null ? text : "";
        // Kept as the TextView text too, which sizes a wrap_content button.
        setText(currentText);
        invalidate();
    }

    public CharSequence getCurrentText() {
        return currentText;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param progress percent, 0 to 100; values outside are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    /**
     * Sets the progress and shows the text followed by the percent, e.g. ("", 45.36f) shows "45.4%".
     */
    public void setProgressText(String text, float progress) {
        setProgress(progress);
        setCurrentText((text != null ? text : "")
                + String.format(Locale.US, "%.1f%%", this.progress));
    }

    /**
     * The button colour (fill, border and progress); no background drawable is set.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    /**
     * The colour of the part after the progress.
     */
    public void setBackgroundSecondColor(int color) {
        backgroundSecondColor = color;
        invalidate();
    }

    /**
     * The text colour outside the filled part.
     */
    @Override
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(color);
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = borderWidth / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float progressRight = bounds.left + bounds.width() * progress / 100f;

        backgroundPaint.setStyle(Paint.Style.FILL);
        if (state == STATE_NORMAL) {
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        } else {
            backgroundPaint.setColor(backgroundSecondColor);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
            if (progress > 0f) {
                canvas.save();
                canvas.clipRect(bounds.left, bounds.top, progressRight, bounds.bottom);
                backgroundPaint.setColor(backgroundColor);
                canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
                canvas.restore();
            }
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(borderWidth);
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        }

        drawText(canvas, progressRight);
    }

    private void drawText(Canvas canvas, float progressRight) {
        String text = currentText.toString();
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        float x = (getWidth() - textPaint.measureText(text)) / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float y = getHeight() / 2f - (metrics.descent + metrics.ascent) / 2f;
        if (state == STATE_NORMAL) {
            textPaint.setColor(textCoverColor);
            canvas.drawText(text, x, y, textPaint);
            return;
        }
        // The text is drawn twice: in the cover colour over the filled part, and in the text colour
        // after it.
        canvas.save();
        canvas.clipRect(0, 0, progressRight, getHeight());
        textPaint.setColor(textCoverColor);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(progressRight, 0, getWidth(), getHeight());
        textPaint.setColor(textColor);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }
}
