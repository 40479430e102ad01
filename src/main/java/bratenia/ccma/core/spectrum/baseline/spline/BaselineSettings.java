package bratenia.ccma.core.spectrum.baseline.spline;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The settings of a baseline correction, by name, and their text form, as they are kept in the preferences: the
 * entries {@code name=value} joined by {@code ;}.
 */
public final class BaselineSettings {

    /** The name of the setting that holds the number of windows the spline's breakpoints are found in. */
    public static final String NUM_BP_WINDOWS_KEY = "spline.num.bp.windows";

    /** The number of windows a spline baseline finds its breakpoints in, unless the settings say otherwise. */
    public static final int NUM_BP_WINDOWS = 32;

    private BaselineSettings() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param settings settings by name
     * @return the settings as text; "" for none
     */
    public static String settingsToString(Map<String, Double> settings) {
        return Joiner.on(';').withKeyValueSeparator('=').join(settings);
    }

    /**
     * @param text settings as {@link #settingsToString(Map)} writes them
     * @return the settings by name; the entries that are not a name and a number are left out
     */
    public static Map<String, Double> settingsFromString(String text) {
        final ImmutableMap.Builder<String, Double> settings = ImmutableMap.builder();
        for (String entry : Splitter.on(';').trimResults().omitEmptyStrings().split(String.valueOf(text))) {
            final int equals = entry.indexOf('=');
            if (equals > 0) {
                try {
                    settings.put(entry.substring(0, equals).trim(),
                        Double.valueOf(entry.substring(equals + 1).trim()));
                } catch (NumberFormatException e) {
                    // not a setting: the preference's placeholder for the built-in defaults
                }
            }
        }
        return settings.buildKeepingLast();
    }
}
