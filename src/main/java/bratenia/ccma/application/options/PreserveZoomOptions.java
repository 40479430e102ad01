package bratenia.ccma.application.options;

import java.util.Map;

/**
 * Defines the public interface for reading the options that carry whether
 * the zoom state should be preserved.
 */
public class PreserveZoomOptions extends DocumentOptions
{
    private final boolean mPreserveZoom;

    public PreserveZoomOptions()
    {
        this((Map<String, ?>) null);
    }

    public PreserveZoomOptions( Map<String, ?> source )
    {
        super(source);

        boolean preserveZoom = false;

        if ( source != null )
        {
            if ( source.containsKey("preserve.zoom") && source.get("preserve.zoom") instanceof Boolean )
            {
                preserveZoom = (Boolean) source.get("preserve.zoom");
            }
        }

        mPreserveZoom = preserveZoom;
    }

    public boolean isPreserveZoom()
    {
        return mPreserveZoom;
    }
}
