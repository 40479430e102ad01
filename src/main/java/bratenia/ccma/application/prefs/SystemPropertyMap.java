package bratenia.ccma.application.prefs;

import bratenia.utils.StringUtils2;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Load all defined java preferences that are currently defined in the system.
 *
 */
final public class SystemPropertyMap extends TreeMap implements PrefStore {

    /**
     * Constructor is package-local.
     *
     */
    SystemPropertyMap() {
    }

    /**
     * Fill in instance from the system properties, replacing any previous
     * contents.
     *
     */
    @Override
    public void load() {

        clear();

        final Properties props = System.getProperties();

        // Look through all java system properties for the ones that are
        // preferences.
        final Enumeration props_emum = props.keys();
        while (props_emum.hasMoreElements()) {

            final String next_key = (String) props_emum.nextElement();
            if (next_key != null) {
                final String trimmed_key = next_key.trim().toLowerCase();
                if (PrefDefaults.isPreference(trimmed_key)) {
                    // Found a system property that is a preference.
                    final String raw_value = (String) props.get(next_key);
                    if (!StringUtils2.isBlank(raw_value)) {
                        final Object obj_value = PrefDefaults.parseValue(trimmed_key, raw_value);
                        if (obj_value != null) {
                            put(trimmed_key, obj_value);
                        }
                    }
                }
            }
        }

        // Ensure the debug key is predictable.
        final String debug_lc = System.getProperty("debug");
        final String debug_uc = System.getProperty("DEBUG");
        final String debug_cc = System.getProperty("Debug");
        final boolean is_debugging = (debug_lc != null) || (debug_uc != null) || (debug_cc != null);
        if (is_debugging) {
            put("platform.debug.mode", true);
        }

        // Ensure the Debug Mem key is predictable.
        final String mem_lc = System.getProperty("debugmem");
        final String mem_uc = System.getProperty("DEBUGMEM");
        final boolean is_memory_debugging = (mem_lc != null) || (mem_uc != null);
        if (is_memory_debugging) {
            put("platform.debug.mem", true);
        }
    }

    /**
     * Does nothing; system properties are not written back.
     *
     */
    @Override
    public void save() {
        // DO NOTHING. Can't save back into the system preference store.
    }
}
