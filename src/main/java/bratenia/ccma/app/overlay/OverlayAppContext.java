package bratenia.ccma.app.overlay;

import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.spectrum.PeakList;

import java.nio.file.Path;

/**
 * A window that shows its document over a spectrum, the overlay, which also sets the document's scale.
 */
public interface OverlayAppContext extends WindowContext
{
    /**
     * Shows a spectrum under the document in place of the one shown. Must be called on the FX thread.
     *
     * @param file the file the spectrum was read from.
     * @param spectrum the spectrum.
     */
    void setOverlay(Path file, PeakList spectrum);
}
