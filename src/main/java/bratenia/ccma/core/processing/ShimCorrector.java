package bratenia.ccma.core.processing;

import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.utils.math.Complex;

/**
 * Corrects the line shape of a spectrum by reference deconvolution: the FID of the reference peak (the points
 * within the correction's half width of it) is compared with the FID of a Lorentzian line of the same place and area
 * and of the wanted width, and the spectrum's FID is multiplied by the ratio of the two.
 */
public final class ShimCorrector {

    /** Keeps the ratio from growing where the reference's FID has decayed: a share of its largest power. */
    private static final double REGULARIZATION = 1e-4;

    private ShimCorrector() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param spectrum a spectrum, from the highest frequency down
     * @param correction the reference peak and its half width, in points
     * @param width the width at half height, in points, that the reference peak is given; 0 or less for the width
     *    it has
     * @return the corrected spectrum
     */
    public static Complex[] correct(Complex[] spectrum, ShimCorrection correction, double width) {
        final int n = spectrum.length;
        final double centre = correction.getPeakIndex();
        final int low = Math.max(0, (int) Math.floor(centre - correction.getHalfWidth()));
        final int high = Math.min(n - 1, (int) Math.ceil(centre + correction.getHalfWidth()));

        final double halfWidth = (width > 0d ? width : measureWidth(spectrum, centre, low, high)) / 2d;
        double area = 0d;
        double shape = 0d;
        for (int j = low; j <= high; j++) {
            final double offset = j - centre;
            area += spectrum[j].getReal();
            shape += halfWidth * halfWidth / (halfWidth * halfWidth + offset * offset);
        }
        final double amplitude = shape > 0d ? area / shape : 0d;

        final Complex[] reference = new Complex[n];
        final Complex[] ideal = new Complex[n];
        for (int j = 0; j < n; j++) {
            if (j < low || j > high) {
                reference[j] = Complex.ZERO;
                ideal[j] = Complex.ZERO;
            } else {
                final double offset = j - centre;
                final double denominator = halfWidth * halfWidth + offset * offset;
                reference[j] = spectrum[j];
                ideal[j] = new Complex(amplitude * halfWidth * halfWidth / denominator,
                    amplitude * halfWidth * offset / denominator);
            }
        }

        final Complex[] referenceFid = FourierTransform.inverse(reference);
        final Complex[] idealFid = FourierTransform.inverse(ideal);
        final Complex[] fid = FourierTransform.inverse(spectrum);
        double maxPower = 0d;
        for (Complex point : referenceFid) {
            maxPower = Math.max(maxPower, point.getReal() * point.getReal() + point.getImag() * point.getImag());
        }
        final double floor = REGULARIZATION * maxPower;
        for (int k = 0; k < n; k++) {
            final Complex r = referenceFid[k];
            final double power = r.getReal() * r.getReal() + r.getImag() * r.getImag();
            final Complex ratio = idealFid[k].multiply(new Complex(r.getReal(), -r.getImag()))
                .scale(1d / (power + floor));
            fid[k] = fid[k].multiply(ratio);
        }
        fid[0] = fid[0].scale(2d);
        return FourierTransform.transform(fid, 0d, 1d);
    }

    /** @return the width at half height, in points, of the real peak at the centre, within the given points */
    private static double measureWidth(Complex[] spectrum, double centre, int low, int high) {
        final int top = (int) Math.max(low, Math.min(high, Math.round(centre)));
        final double half = spectrum[top].getReal() / 2d;
        int left = top;
        while (left > low && spectrum[left - 1].getReal() > half) {
            left--;
        }
        int right = top;
        while (right < high && spectrum[right + 1].getReal() > half) {
            right++;
        }
        return Math.max(1d, right - left + 1);
    }
}
