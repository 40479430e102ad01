/*
 * Adds two preserve flags, one for the compound selection and one for the compound set, on top of
 * the CNX options. Both are read from the same map once at construction and default to false.
 */
package bratenia.ccma.application.options;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the CNX options that also carry
 * whether the compound selection and the compound set should be preserved.
 */
public final class RefEditorOptions extends CnxOptions
{
    private final boolean mPreserveCompSelection;
    private final boolean mPreserveCompset;

    public RefEditorOptions()
    {
        this((Map<String, ?>) null);
    }

    public RefEditorOptions( Path openedFile )
    {
        // A null path gives a null map and so the all-default options; otherwise the map holds
        // only the opened file, which leaves both flags false.
        this(openedFile == null ? null : ImmutableMap.<String, Object> of("opened.file", openedFile));
    }

    public RefEditorOptions( Map<String, ?> source )
    {
        super(source);

        boolean preserveCompSelection = false;
        boolean preserveCompset = false;

        if ( source != null )
        {
            // Each flag is taken only from a Boolean value, so a string "true" or a null leaves it
            // false.
            if ( source.containsKey("preserve.comp.selection") && source.get("preserve.comp.selection") instanceof Boolean )
            {
                preserveCompSelection = (Boolean) source.get("preserve.comp.selection");
            }
            if ( source.containsKey("preserve.compset") && source.get("preserve.compset") instanceof Boolean )
            {
                preserveCompset = (Boolean) source.get("preserve.compset");
            }
        }

        mPreserveCompset = preserveCompset;
        mPreserveCompSelection = preserveCompSelection;
    }

    public boolean isPreserveCompSelection()
    {
        return mPreserveCompSelection;
    }

    public boolean isPreserveCompset()
    {
        return mPreserveCompset;
    }
}
