/*
 * Builds on the Eclipse NLS bundle base to split message strings that pack a singular and a plural
 * form around a separator. It also formats messages with arguments.
 */
package bratenia.ccma.util;

import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

import bratenia.utils.StringUtils2;

/**
 * Base class for message bundles.  A message may hold a singular and a plural form,
 * joined by {@link #PLURAL_SEPARATOR}.
 */
public abstract class NlsMessages extends NLS {
    public static final String PLURAL_SEPARATOR = "<->>";
    private static final Pattern PLURAL_PATTERN = Pattern.compile(PLURAL_SEPARATOR);

    protected NlsMessages() {
        // Any subclass constructor reaches this throw, so no instance can be created and the
        // members are used statically.
        throw new UnsupportedOperationException();
    }

    public static final String singular(String resource) {
        if (resource == null) throw new IllegalArgumentException();
        // A limit of 2 cuts only at the first separator: for file<->>files, singular gives file
        // and plural gives files. Without a separator, both methods return the whole string.
        String[] parts = PLURAL_PATTERN.split(resource, 2);
        if (parts.length == 1) return resource;
        return parts[0];
    }

    public static final String plural(String resource) {
        if (resource == null) throw new IllegalArgumentException();
        String[] parts = PLURAL_PATTERN.split(resource, 2);
        if (parts.length == 2) return parts[1];
        return resource;
    }

    public static final String pluralize(String resource, boolean plural) {
        if (plural) return plural(resource);
        return singular(resource);
    }

    public static final String printf(String resource, Object... args) {
        return StringUtils2.format(resource, args);
    }
}
