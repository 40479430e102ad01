package bratenia.utils.probability;

/**
 * Counts a number of states, stored as a fraction of a probability
 */
public final class Counter {

    private final Probability probability;
    private int capacity = 0;

    /**
     * Creates a new Counter with the given number of states.
     *
     * @param probability
     *                the probability holding the count
     * @param capacity
     *                the number of states we are counting
     */
    public Counter(Probability probability, int capacity) {
        // capacity must be positive, because setCount divides by it.
        if (probability == null || capacity <= 0) {
            throw new IllegalArgumentException();
        }

        this.probability = probability;
        this.capacity = capacity;
    }

    /**
     * @return the current count
     */
    public int getCount() {
        // Rounds to the nearest state, so capacity 3 and probability 0.6667 give 2.
        return (int) Math.round(this.probability.getProbability() * this.capacity);
    }

    /**
     * sets <code>count</code> to <code>count</code> clamped to the interval [0,capacity]
     */
    public void setCount(final int count) {
        // Clamps before dividing. With capacity 4, a count of 6 stores 1.0 and a count of -2
        // stores 0.0.
        final double p = ((double) Math.max(0, Math.min(this.capacity, count))) / (double) this.capacity;
        this.probability.setProbability(p);
    }

    /**
     * See {@link #add(int)}
     */
    public void increment() {
        add(1);
    }

    /**
     * adds <code>count</code> to the current count. Will cap at the number of states.
     */
    public void add(final int count) {
        // Only positive amounts are accepted; lowering the count goes through setCount.
        if (count <= 0) {
            throw new IllegalArgumentException();
        }

        // let setCount do all the work
        setCount(getCount() + count);
    }

}
