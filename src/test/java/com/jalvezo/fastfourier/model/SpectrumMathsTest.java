/*
 * Checks the maths beneath the spectrum: FFT against a DFT summed by hand, how FFTHelper folds or
 * pads a window to a set length and turns shorts into doubles, and the log forms of ComplexSignal,
 * each with small inputs whose results can be worked by hand.
 */
package com.jalvezo.fastfourier.model;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SpectrumMathsTest
{
    @Test
    public void fftEqualsDirectlySummedDft()
    {
        double[] real = {1, -2, 3.5, 0, 7, -1, 2, 4};
        double[] imag = {0, 1, -1, 2, 0.5, 3, -2, 1};
        // Clones go in so the original arrays can later show the input signal was left unchanged.
        ComplexSignal signal = new ComplexSignal(real.clone(), imag.clone());

        ComplexSignal result = new FFT(8).fft(signal);

        for (int k = 0; k < 8; k++)
        {
            double sumReal = 0;
            double sumImag = 0;
            for (int n = 0; n < 8; n++)
            {
                double angle = -2 * Math.PI * k * n / 8;
                // Expands (re + i·im)(cos a + i·sin a) for the n-th term.
                sumReal += real[n] * Math.cos(angle) - imag[n] * Math.sin(angle);
                sumImag += real[n] * Math.sin(angle) + imag[n] * Math.cos(angle);
            }
            assertArrayEquals(new double[] {sumReal, sumImag},
                    new double[] {result.getRealPart()[k], result.getImagPart()[k]}, 1e-9);
        }
        assertArrayEquals(real, signal.getRealPart(), 0);
        assertArrayEquals(imag, signal.getImagPart(), 0);
    }

    @Test
    public void adjustWindowFoldsOrZeroPads()
    {
        double[] signal = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        // Folding to 3 adds each sample into slot index mod 3: 1+4+7+10 = 22, 2+5+8 = 15, 3+6+9 =
        // 18.
        assertArrayEquals(new double[] {22, 15, 18}, FFTHelper.adjustWindow(signal, 3), 0);
        assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0},
                FFTHelper.adjustWindow(signal, 12), 0);
        // Sums beyond the range of a sample are kept whole.
        assertArrayEquals(new double[] {60000}, FFTHelper.adjustWindow(new double[] {30000, 30000}, 1), 0);
        assertArrayEquals(new double[] {-32768, 0, 32767},
                FFTHelper.convertToDouble(new short[] {-32768, 0, 32767}), 0);
    }

    @Test
    public void logFormsStartAtZeroAfterPaddingTheShorterPart()
    {
        // The real part is padded to [3, 30, 0]: amplitudes 5, 50, 500.
        ComplexSignal signal = new ComplexSignal(new double[] {3, 30}, new double[] {4, 40, 500});

        // Each value is log10 against the smallest amplitude, 5; power, the square, doubles the
        // log.
        assertArrayEquals(new double[] {0, 1, 2}, signal.getAmplitudeInLog(), 1e-12);
        assertArrayEquals(new double[] {0, 2, 4}, signal.getPowerInLog(), 1e-12);
        // Zero power, in silence or in one bin, maps to 0 as the smallest value does.
        assertArrayEquals(new double[] {0, 0}, new ComplexSignal(new double[2]).getPowerInLog(), 0);
        // Power here is 0, 1, 100; the 1 gives 0 and 100 gives 2.
        assertArrayEquals(new double[] {0, 0, 2},
                new ComplexSignal(new double[] {0, 1, 10}).getPowerInLog(), 1e-12);
    }
}
