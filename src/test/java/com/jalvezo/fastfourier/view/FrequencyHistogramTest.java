/*
 * Renders FrequencyHistogram into an 8 by 8 bitmap and checks pixels: bar widths and heights for
 * four bins, then that bars thinner than a pixel still cover the width. Native graphics mode makes
 * the canvas really paint the bitmap.
 */
package com.jalvezo.fastfourier.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrequencyHistogramTest
{
    @Test
    public void drawsFirstHalfAsBarsWithLargestReachingTop()
    {
        FrequencyHistogram histogram = new FrequencyHistogram(RuntimeEnvironment.getApplication());
        // Measuring and laying out gives the view its 8 by 8 size, from which bar widths and
        // heights follow.
        histogram.measure(View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8, View.MeasureSpec.EXACTLY));
        histogram.layout(0, 0, 8, 8);
        // Only the first half, 2 4 1 8, is drawn; bars are 2 pixels wide.
        histogram.draw(new double[] {2, 4, 1, 8, 8, 8, 8, 8});
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        histogram.draw(new Canvas(bitmap));

        // Heights scale against the largest value 8 over 8 pixels, so 2, 4, 1, 8 give tops at 8
        // minus each: 6, 4, 7, 0.
        int[] tops = {6, 4, 7, 0};
        for (int bar = 0; bar < 4; bar++)
        {
            for (int y = 0; y < 8; y++)
            {
                int expected = y >= tops[bar] ? Color.BLUE : Color.TRANSPARENT;
                assertEquals("bar " + bar + " at y " + y, expected, bitmap.getPixel(bar * 2, y));
                assertEquals("bar " + bar + " at y " + y, expected, bitmap.getPixel(bar * 2 + 1, y));
            }
        }

        // 16 bars of equal height on 8 pixels, half a pixel each, still show across the view.
        double[] flat = new double[32];
        Arrays.fill(flat, 1);
        histogram.draw(flat);
        // The bitmap is reused, so the first bars are erased before the second draw.
        bitmap.eraseColor(Color.TRANSPARENT);
        histogram.draw(new Canvas(bitmap));
        for (int x = 0; x < 8; x++)
        {
            // Row 0 is checked because equal bars all reach the top.
            assertNotEquals("x " + x, Color.TRANSPARENT, bitmap.getPixel(x, 0));
        }
    }
}
