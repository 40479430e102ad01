package bratenia.ccma.core.converter.imports;

/**
 * The parameters with which a spectrum file is imported.
 */
public class ImportParameters {

    /**
     * The baseline correction applied on import.
     */
    public enum BaselineType {

        /** No baseline correction. */
        NONE("none"),

        /** A spline through breakpoints found in the spectrum. */
        CMX_SPLINE("cmxspline");

        private final String key;

        private BaselineType(String key) {
            this.key = key;
        }

        /**
         * @return the name under which the type is stored, for example in the preferences.
         */
        public String getKey() {
            return key;
        }
    }
}
