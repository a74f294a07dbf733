/*
 * Draws a grid of partly transparent watermark text over the view's background whenever the
 * license info gives a non-empty watermark. onDraw checks the text, then drawWatermarks tiles it:
 * each cell is the text's measured width or font height, widened by a spacing factor, and each
 * axis gets as many whole cells as fit the canvas. Each copy is drawn at its cell's midpoint. The
 * watermark is fetched again from the license manager on every helper call.
 */
package com.nornetec.dmandroid.application.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.arielle.license.LicenseManagerFactory;

public class TopLevelBackgroundView extends View {
    /**
     * Extra gap as a fraction of the text width: text 100px wide gives a 154px step.
     */
    private static final double WATERMARK_X_SPACING = 0.54;
    private static final double WATERMARK_Y_SPACING = 0.89;
    private final Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TopLevelBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watermarkPaint.setTextSize(32);
        watermarkPaint.setTypeface(Typeface.SANS_SERIF);
        watermarkPaint.setARGB(0x86, 0x6f, 0x58, 0x1e);
    }

    private String getWatermark() {
        return LicenseManagerFactory.getLicenseManager().getLicenseInfo().getWatermark();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWatermark().length() > 0) {
            drawWatermarks(canvas);
        }
    }

    private void drawWatermarks(Canvas canvas) {
        final int watermarkCountX = getWatermarkCountX(canvas);
        final int watermarkCountY = getWatermarkCountY(canvas);
        for (int watermarkXIndex = 0; watermarkXIndex < watermarkCountX; watermarkXIndex++) {
            for (int watermarkYIndex = 0; watermarkYIndex < watermarkCountY; watermarkYIndex++) {
                canvas.drawText(getWatermark(), getWatermarkXPos(watermarkXIndex), getWatermarkYPos(watermarkYIndex), watermarkPaint);
            }
        }
    }

    private float getWatermarkWidth() {
        return watermarkPaint.measureText(getWatermark());
    }

    private float getWatermarkHeight() {
        final Paint.FontMetrics fontMetrics = watermarkPaint.getFontMetrics();
        // top is negative, lying above the baseline, so its absolute value plus bottom gives the
        // full line height.
        return fontMetrics.bottom + Math.abs(fontMetrics.top);
    }

    private int getWatermarkCountY(Canvas canvas) {
        // Partial cells are dropped, so if one step is taller than the canvas the count is zero
        // and nothing is drawn.
        return (int) Math.floor(canvas.getHeight() / getYStep());
    }

    private int getWatermarkCountX(Canvas canvas) {
        return (int) Math.floor(canvas.getWidth() / getXStep());
    }

    private int getWatermarkYPos(int yIndex) {
        final double step = getYStep();
        // Centre of the cell: a step of 50 at index 1 gives 75. For drawText this is the baseline,
        // so the glyphs sit above it.
        return (int) Math.floor(yIndex * step + step / 2);
    }

    private double getYStep() {
        final float watermarkHeight = getWatermarkHeight();
        final double step = watermarkHeight + (watermarkHeight * WATERMARK_Y_SPACING);
        return step;
    }

    private int getWatermarkXPos(int xIndex) {
        final double step = getXStep();
        return (int) Math.floor(xIndex * step + step / 2);
    }

    private double getXStep() {
        final float watermarkWidth = getWatermarkWidth();
        final double step = watermarkWidth + (watermarkWidth * WATERMARK_X_SPACING);
        return step;
    }

}
