package bratenia.ccma.application.options;

import java.util.Map;

/**
 * Defines the public interface for reading the options that carry whether
 * the overlays state should be preserved.
 */
public class OverlayOptions extends PreserveZoomOptions
{
    private final boolean mPreserveOverlays;

    public OverlayOptions()
    {
        this((Map<String, ?>) null);
    }

    public OverlayOptions( Map<String, ?> source )
    {
        super(source);

        boolean preserveOverlays = false;

        if ( source != null )
        {
            if ( source.containsKey("preserve.overlays") && source.get("preserve.overlays") instanceof Boolean )
            {
                preserveOverlays = (Boolean) source.get("preserve.overlays");
            }
        }

        mPreserveOverlays = preserveOverlays;
    }

    public boolean isPreserveOverlays()
    {
        return mPreserveOverlays;
    }
}
