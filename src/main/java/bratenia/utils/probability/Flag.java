package bratenia.utils.probability;

/**
 * A mutable boolean value
 */
public class Flag {

    public static final Flag NEVER_SET = new NeverSet();

    private boolean value = false;

    /**
     * sets the flag to <code>true</code>
     */
    public synchronized void set() {
        this.value = true;
    }

    /**
     * @return <code>true</code> if this flag has been set, <code>false</code> otherwise
     *
     * @see NeverSet
     */
    public synchronized boolean isSet() {
        return this.value;
    }

    /**
     * Flag that always returns false
     */
    private static class NeverSet extends Flag {

        /**
         * @return always <code>false</code>
         *
         * @see bratenia.utils.probability.Flag#isSet()
         */
        @Override
        public synchronized boolean isSet() {
            return false;
        }
    }
}
