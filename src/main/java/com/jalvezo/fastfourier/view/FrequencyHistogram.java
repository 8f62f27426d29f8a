package com.jalvezo.fastfourier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class FrequencyHistogram extends View {

    private static final Paint PAINT = new Paint();

    static {
        PAINT.setColor(Color.BLUE);
        PAINT.setStyle(Paint.Style.FILL);
    }

    private double[] mAmplitude;

    public FrequencyHistogram(Context context) {
        super(context);
    }

    public FrequencyHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void normalizeAndReverse() {
        double max = 0.0;

        for (int i = 0; i < mAmplitude.length; ++i) {
            max = max > mAmplitude[i] ? max : mAmplitude[i];
        }

        for (int i = 0; i < mAmplitude.length; ++i) {
            // Stored as 1 - a/max, so each value is the bar's top as a fraction of height, and the
            // largest amplitude reaches the top edge. If max stays 0, this divides by zero.
            mAmplitude[i] = 1 - (mAmplitude[i] / max);
        }
    }

    public void draw(double[] amplitude) {
        // Copied because normalizing rewrites the array in place.
        mAmplitude = Arrays.copyOf(amplitude, amplitude.length);
        normalizeAndReverse();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAmplitude == null) {
            // don't draw anything.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only the first half is drawn, so bars are doubled in width. Example: width 512, length
        // 256 gives 4, and 128 bars fill 512 pixels. Fractional, so a view narrower than half the
        // spectrum still shows its bars.
        float barWidth = width * 2f / mAmplitude.length;

        for (int i = 0; i < mAmplitude.length / 2; ++i) {
            canvas.drawRect(
                    i * barWidth,
                    (float) (height * mAmplitude[i] ),
                    (i + 1) * barWidth,
                    height,
                    PAINT);
        }
    }
}
