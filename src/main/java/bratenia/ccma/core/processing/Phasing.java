package bratenia.ccma.core.processing;

import bratenia.utils.math.Complex;

/**
 * Phases spectra: the phase of point j of n points is turned by {@code phi0 + phi1 * j / n} degrees.
 */
public final class Phasing {

    /** The first-order phases tried, in degrees: the widest, then each finer step around the best. */
    private static final double[][] SEARCH = { {180d, 10d}, {10d, 1d}, {1d, 0.1d} };

    private Phasing() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param spectrum a spectrum
     * @param phi0 the zero-order phase in degrees
     * @param phi1 the first-order phase in degrees
     * @return the phased spectrum
     */
    public static Complex[] phase(Complex[] spectrum, double phi0, double phi1) {
        final int n = spectrum.length;
        final Complex[] result = new Complex[n];
        for (int j = 0; j < n; j++) {
            final double angle = Math.toRadians(phi0 + phi1 * j / n);
            result[j] = spectrum[j].multiply(new Complex(Math.cos(angle), Math.sin(angle)));
        }
        return result;
    }

    /**
     * Finds the phases that make the spectrum's lines absorptive: for each first-order phase, the zero-order phase
     * that makes the sum of the real parts largest, and of those the pair that leaves the least negative real part.
     *
     * @param spectrum a spectrum
     * @return the zero-order and the first-order phase, in degrees
     */
    public static double[] autoPhase(Complex[] spectrum) {
        double bestPhi1 = 0d;
        double bestScore = score(spectrum, 0d);
        for (double[] search : SEARCH) {
            final double centre = bestPhi1;
            for (double phi1 = centre - search[0]; phi1 <= centre + search[0] + 1e-9; phi1 += search[1]) {
                final double score = score(spectrum, phi1);
                if (score < bestScore || score == bestScore && Math.abs(phi1) < Math.abs(bestPhi1)) {
                    bestScore = score;
                    bestPhi1 = phi1;
                }
            }
        }
        return new double[] {zeroOrder(spectrum, bestPhi1), bestPhi1};
    }

    /** @return the zero-order phase, in degrees, that makes the sum of the real parts largest */
    private static double zeroOrder(Complex[] spectrum, double phi1) {
        final int n = spectrum.length;
        double re = 0d;
        double im = 0d;
        for (int j = 0; j < n; j++) {
            final double angle = Math.toRadians(phi1 * j / n);
            final double cos = Math.cos(angle);
            final double sin = Math.sin(angle);
            re += spectrum[j].getReal() * cos - spectrum[j].getImag() * sin;
            im += spectrum[j].getReal() * sin + spectrum[j].getImag() * cos;
        }
        return -Math.toDegrees(Math.atan2(im, re));
    }

    /** @return the sum of the squared negative real parts, phased with the first-order phase and its zero order */
    private static double score(Complex[] spectrum, double phi1) {
        final int n = spectrum.length;
        final double phi0 = zeroOrder(spectrum, phi1);
        double score = 0d;
        for (int j = 0; j < n; j++) {
            final double angle = Math.toRadians(phi0 + phi1 * j / n);
            final double real = spectrum[j].getReal() * Math.cos(angle) - spectrum[j].getImag() * Math.sin(angle);
            if (real < 0d) {
                score += real * real;
            }
        }
        return score;
    }
}
