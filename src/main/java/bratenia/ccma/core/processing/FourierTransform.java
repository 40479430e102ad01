package bratenia.ccma.core.processing;

import bratenia.utils.math.Complex;
import bratenia.utils.math.Fft;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Turns an FID into a spectrum and back, with zero filling and exponential line broadening. A spectrum's points
 * run from the highest frequency down, as a {@link bratenia.ccma.spectrum.PeakList}'s do; the FID's frequencies are
 * measured from the spectrum's centre. Not on the FX thread.
 */
public final class FourierTransform {

    private FourierTransform() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param fid an FID
     * @param size the number of points of the result
     * @return the FID cut or padded with zeros to the number of points
     */
    public static Complex[] zeroFill(Complex[] fid, int size) {
        Preconditions.checkArgument(size > 0);
        final Complex[] result = Arrays.copyOf(fid, size);
        Arrays.fill(result, Math.min(fid.length, size), size, Complex.ZERO);
        return result;
    }

    /**
     * @param fid an FID
     * @param lineBroadening the exponential line broadening in Hz; 0 for none
     * @param spectralWidth the spectral width in Hz
     * @return the spectrum of the FID, from the highest frequency down
     */
    public static Complex[] transform(Complex[] fid, double lineBroadening, double spectralWidth) {
        final int n = fid.length;
        final Complex[] vector = new Complex[n];
        for (int k = 0; k < n; k++) {
            // the first point is halved, so the spectrum has no offset
            final double weight = Math.exp(-Math.PI * lineBroadening * k / spectralWidth) * (k == 0 ? 0.5 : 1.0);
            vector[k] = fid[k].scale(weight);
        }
        // the inverse transform's kernel is e^(-2 pi i jk/n): a frequency f lands on bin f/sw*n
        Fft.inverse(vector);
        final Complex[] spectrum = new Complex[n];
        for (int j = 0; j < n; j++) {
            // bin (n/2 - i) mod n holds the frequency that point i shows
            spectrum[j] = vector[Math.floorMod(n / 2 - j, n)].scale(n);
        }
        return spectrum;
    }

    /**
     * @param spectrum a spectrum, from the highest frequency down
     * @return the FID of the spectrum: the inverse of {@link #transform} without line broadening, but for the first
     *    point, which is not doubled back
     */
    public static Complex[] inverse(Complex[] spectrum) {
        final int n = spectrum.length;
        final Complex[] vector = new Complex[n];
        for (int j = 0; j < n; j++) {
            vector[Math.floorMod(n / 2 - j, n)] = spectrum[j].scale(1.0 / n);
        }
        Fft.forward(vector);
        return vector;
    }

    /**
     * @param spectrum a spectrum, from the highest frequency down
     * @param lineBroadening the exponential line broadening in Hz
     * @param spectralWidth the spectral width in Hz
     * @return the spectrum with its lines broadened
     */
    public static Complex[] broaden(Complex[] spectrum, double lineBroadening, double spectralWidth) {
        final Complex[] fid = inverse(spectrum);
        final int n = fid.length;
        for (int k = 0; k < n; k++) {
            // the FID of a real spectrum wraps around: its late half is its negative times
            final int time = Math.min(k, n - k);
            fid[k] = fid[k].scale(Math.exp(-Math.PI * lineBroadening * time / spectralWidth));
        }
        fid[0] = fid[0].scale(2.0);
        return transform(fid, 0d, spectralWidth);
    }
}
