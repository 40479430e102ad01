package bratenia.ccma.core.converter.imports;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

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

        /** A straight line between breakpoints. */
        LINEAR("linear"),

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

    /**
     * A baseline correction: its type and the numeric settings of that type.
     */
    public static final class BaselineCorrection {

        private final BaselineType type;
        private final ImmutableMap<String, Double> settings;

        public BaselineCorrection(BaselineType type) {
            this(type, ImmutableMap.of());
        }

        /**
         * @param type the type of correction
         * @param settings the settings of the type, by name
         */
        public BaselineCorrection(BaselineType type, Map<String, ? extends Number> settings) {
            this.type = Preconditions.checkNotNull(type);
            this.settings = ImmutableMap.copyOf(Maps.transformValues(settings, Number::doubleValue));
        }

        public BaselineType getType() {
            return type;
        }

        /** @return the settings of the type, by name */
        public Map<String, Double> getSettings() {
            return settings;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaselineCorrection && ((BaselineCorrection) obj).type == type
                && ((BaselineCorrection) obj).settings.equals(settings);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + settings.hashCode();
        }
    }
}
