package bratenia.utils.probability;

/**
 * Probability class that always has a zero probability
 */
public final class NullProbability implements Probability {

    NullProbability() {
    }

    /**
     * @see bratenia.utils.probability.Probability#getProbability()
     */
    @Override
    public double getProbability() {
        return 0;
    }

    /**
     * Does nothing, as this probability is always zero
     *
     * @see bratenia.utils.probability.Probability#setProbability(double)
     */
    @Override
    public void setProbability(final double value) {
    }
}
