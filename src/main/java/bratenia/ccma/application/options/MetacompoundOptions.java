/*
 * Adds a new.metacompound flag to the document options. When it is set, the options count as
 * opened even without a file, and the opened file is never deleted.
 */
package bratenia.ccma.application.options;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the reference editor.
 */
public final class MetacompoundOptions extends DocumentOptions
{
    private final boolean mNewMetacompound;

    public MetacompoundOptions()
    {
        this((Map<String, ?>) null);
    }

    public MetacompoundOptions( Path openedFile )
    {
        // A null path becomes a null map, which gives the same all-default options as the
        // no-argument constructor.
        this(openedFile == null ? null : ImmutableMap.<String, Object> of("opened.file", openedFile));
    }

    public MetacompoundOptions( Map<String, ?> source )
    {
        super(source);

        boolean newMetacompound = false;

        if ( source != null )
        {
            if ( source.containsKey("new.metacompound") && source.get("new.metacompound") instanceof Boolean )
            {
                newMetacompound = (Boolean) source.get("new.metacompound");
            }
        }

        mNewMetacompound = newMetacompound;
    }

    public boolean isNewMetacompound()
    {
        return mNewMetacompound;
    }

    @Override
    public boolean isUnopened()
    {
        // Example: with no opened.file and new.metacompound true this gives false; with the flag
        // false it falls back to whether a file was given.
        return !isNewMetacompound() && super.isUnopened();
    }

    @Override
    public boolean shouldDeleteOpenedFile()
    {
        return !isNewMetacompound() && super.shouldDeleteOpenedFile();
    }
}
