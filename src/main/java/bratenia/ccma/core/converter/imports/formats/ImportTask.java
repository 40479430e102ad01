package bratenia.ccma.core.converter.imports.formats;

/**
 * The base of the tasks that import a spectrum file.
 */
public abstract class ImportTask {

    /**
     * How the number of points of an imported FID is chosen (zero filling).
     */
    public enum ImportMode {

        /** The number of points is chosen from the data. */
        AUTO(-1);

        private final int value;

        private ImportMode(int value) {
            this.value = value;
        }

        /**
         * @return the value under which the mode is stored, for example in the preferences.
         */
        public int getValue() {
            return value;
        }
    }
}
