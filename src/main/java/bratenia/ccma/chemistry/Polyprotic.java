/*
 * Models an observed delta for an acid with n pKa values and n+1 species, each species with its
 * own delta. Parameters are packed as n pKas followed by n+1 deltas, so a valid array has an odd
 * length of at least 3. weightedDelta averages the deltas, each weighted by that species' share at
 * the given pH.
 */
package bratenia.ccma.chemistry;

import com.google.common.base.Preconditions;

public class Polyprotic {

    final double[] pKas;
    final double[] deltas;

    public Polyprotic(double[] params) {

        Preconditions.checkArgument(params.length >= 3);
        Preconditions.checkArgument((params.length % 2) == 1);

        for (double p : params)
            Preconditions.checkArgument(!Double.isNaN(p) && !Double.isInfinite(p));

        pKas = new double[params.length / 2];

        deltas = new double[pKas.length + 1];

        // This holds for odd lengths: for example, 5 parameters split into 2 pKas and 3 deltas.
        assert pKas.length + deltas.length == params.length;

        int xx = 0;

        for (int ii = 0; ii < pKas.length; ++ii)
            pKas[ii] = params[xx++];

        for (int ii = 0; ii < deltas.length; ++ii)
            deltas[ii] = params[xx++];

    }

    public int getPkaCount() {
        return pKas.length;
    }

    public double getPka(int index) {
        return pKas[index];
    }

    public double getDelta(int index) {
        return deltas[index];
    }

    public double deltaAt(double pH) {
        return weightedDelta(pH, pKas, deltas);
    }

    /**
     * Unpacks params into the same layout as the constructor on every call and keeps no state.
     */
    public static double deltaAt(double pH, double[] params) {

        Preconditions.checkArgument(params.length >= 3);

        double[] pKas = new double[(params.length) / 2];

        double[] deltas = new double[pKas.length + 1];

        assert pKas.length + deltas.length == params.length;

        int xx = 0;

        for (int ii = 0; ii < pKas.length; ++ii)
            pKas[ii] = params[xx++];

        for (int ii = 0; ii < deltas.length; ++ii)
            deltas[ii] = params[xx++];

        return weightedDelta(pH, pKas, deltas);
    }

    public static double weightedDelta(double pH, double[] pKas, double[] deltas) {

        Preconditions.checkArgument(pKas.length > 0);

        Preconditions.checkArgument(pKas.length + 1 == deltas.length);

        // x is the hydrogen ion concentration [H+] = 10^−pH.
        double value = Math.pow(10.0, -pH); // x
        int n = pKas.length; // n is the number of pKas
        double numerator = 0.0;
        double denominator = 0.0;

        // Term ii is x^(n+1−ii) times the product of Ka for the first ii−1 pKas, which is
        // proportional to the share of species ii.
        for (int ii = 1; ii <= n + 1; ++ii) {

            double multiplier = Math.pow(value, n + 1 - ii);

            for (int jj = 1; jj <= ii - 1; ++jj)
                multiplier *= Math.pow(10.0, -pKas[jj - 1]);

            numerator += multiplier * deltas[ii - 1];
            denominator += multiplier;
        }

        // Worked example: with one pKa of 5 at pH 5, both terms are 1e−5, so the result is (delta0
        // + delta1)/2.
        return numerator / denominator;
    }

}
