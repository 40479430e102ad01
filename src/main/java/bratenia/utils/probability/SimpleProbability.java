/*
 * Stores one probability behind synchronized accessors so concurrent readers and writers see the
 * same value, clamped on every write.
 */
package bratenia.utils.probability;

/**
 * Probability holding a value clamped to the interval [0,1]
 */
public class SimpleProbability implements Probability {

    /**
     * Reads as zero until the first set.
     */
    private double probability = 0.0;

    /**
     * @see bratenia.utils.probability.Probability#getProbability()
     */
    @Override
    public synchronized double getProbability() {
        assert this.probability >= 0.0 && this.probability <= 1.0;

        return this.probability;
    }

    /**
     * @see bratenia.utils.probability.Probability#setProbability(double)
     */
    @Override
    public synchronized void setProbability(final double value) {
        // Clamps into [0,1]: 1.7 becomes 1.0, -0.2 becomes 0.0, 0.4 is kept.
        this.probability = Math.min(1.0, Math.max(0.0, value));
    }
}
