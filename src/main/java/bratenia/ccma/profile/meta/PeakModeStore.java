package bratenia.ccma.profile.meta;

import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;

import bratenia.utils.fxthread.FxThreads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a fit style per compound.
 */
public abstract class PeakModeStore extends ProfileBase {
    
    /** Maps compound keys to a mode. */
    private final Map modes = new HashMap();
    
    /**
     * Read once per instance from the system property. When set, loadPeakMode does nothing.
     */
    private final boolean testing = (System.getProperty("junit.running") != null);
    
    /** Nonnull. */
    public final FitStyle getFitStyle(CompoundKey conc) {
        FitStyle result = null;
        if (conc != null) result = (FitStyle) modes.get(conc);
        // Compounds without a stored style report PEAK_BASED.
        if (result == null) result = FitStyle.PEAK_BASED;
        return result;
    }
    
    /** Nullable. */
    public final void setFitStyle(CompoundKey conc, FitStyle mode) {
        // Null removes the entry, so getFitStyle falls back to PEAK_BASED.
        if (mode == null) modes.remove(conc);
        else modes.put(conc, mode);
    }
    
    /**
     * Loads a mode for the given compound from the ChangeManager.
     * 
     * @param overrideExistingMode iff true, the loaded mode is set for the compound.
     * @see #setFitStyle
     */
    protected final void loadPeakMode(final CompoundKey conc, boolean overrideExistingMode) {
        
        // Skipped while running under unit tests.
        if (testing) return;
        
        // The lookup runs through FxThreads and waits. With override off, the style is looked up
        // but never set.
        FxThreads.runAndWaitSafely(() -> {
            ChosenFile file = ChangeManager.getInstance().getChosenFile(conc);
            if (overrideExistingMode && (file != null)) setFitStyle(conc, file.getFitStyle());
        });
        
    }
    
}
