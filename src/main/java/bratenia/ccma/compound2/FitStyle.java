/*
 * Enumerates the fitting styles, each pairing a lowercase key used for lookup and text output with
 * a display name; fromName maps a key back to its constant.
 */
package bratenia.ccma.compound2;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import java.util.EnumSet;

/**
 * The ways a compound can be fitted, each with a lowercase key and a display name.
 */
public enum FitStyle
{
    PEAK_BASED  ("peak-based", UiStrings.fitStylePeakBasedName$),
    REGION_BASED("region-based", UiStrings.fitStyleRegionBasedName$);

    private final String key;
    private final String displayName;

    FitStyle(final String name, final String displayName)
    {
        Preconditions.checkArgument(name != null);
        Preconditions.checkArgument(displayName != null);

        // Lowercasing here and in fromName makes lookup case-insensitive.
        key = name.toLowerCase();
        this.displayName = displayName;
    }

    public static FitStyle fromName(final String name)
    {
        FitStyle style = null;

        if (!StringUtils2.isBlank(name)) // null if no style has this key
        {
            final String lowerName = name.toLowerCase();

            // Compares the lowercased input with each key; e.g. "Peak-Based" yields PEAK_BASED,
            // while an unknown, null or blank name yields null.
            style = EnumSet.allOf(FitStyle.class).stream()
                           .filter(t -> t.key.equals(lowerName))
                           .findFirst()
                           .orElse(null);
        }

        return style;
    }

    public String getDisplayName() { return displayName; }

    public String getName() { return key; }

    /**
     * Returns the key, not the display name, so the text round-trips through fromName.
     */
    @Override
    public String toString() { return getName(); }
}
