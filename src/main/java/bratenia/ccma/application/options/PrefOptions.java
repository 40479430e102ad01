/*
 * Adds a preferences mode to the document options; it defaults to PrefMode.GENERAL when the map or
 * the key is absent.
 */
package bratenia.ccma.application.options;

import bratenia.ccma.prefs.PrefMode;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the preferences.
 */
public final class PrefOptions extends DocumentOptions
{
    private final PrefMode mPrefMode;

    public PrefOptions()
    {
        this((Map<String, ?>) null);
    }

    public PrefOptions( PrefMode prefMode )
    {
        // A null mode becomes a null map, so it yields GENERAL rather than a null mode.
        this(prefMode == null ? null
                : ImmutableMap.<String, Object> of("pref.mode", prefMode));
    }

    public PrefOptions( Map<String, ?> source )
    {
        super(source);

        PrefMode prefMode = PrefMode.GENERAL;

        if ( source != null )
        {
            if ( source.containsKey("pref.mode") )
            {
                // Unlike the absent case, a key present with a null value sets the mode to null,
                // and a value of another type throws ClassCastException.
                prefMode = (PrefMode) source.get("pref.mode");
            }
        }

        mPrefMode = prefMode;
    }

    public PrefMode getPrefMode()
    {
        return mPrefMode;
    }
}
