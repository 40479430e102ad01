package bratenia.ccma.customizer.state;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.CustomizerPrefs;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.cache.listener.ClusterListener;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.nio.file.Path;
import java.util.Set;

/**
 * The Compound Builder's document: the compound being built, the spectrum it is shown over (which sets its scale),
 * the pH its expressions are evaluated at, and the selection of clusters and peaks. Every change is reported, on
 * the FX thread, to the listeners of the changed field; a change inside the compound is reported as
 * {@link Field#COMPOUND}. Setters may be called from any thread.
 */
public final class DocumentState extends LicenseStateBase
{
    /** The fields of the document. */
    public static enum Field
    {
        COMPOUND,
        SELECTION,
        HIGHLIGHT,
        OVERLAY,
        PH,
        OPERATION,
        LOADING,
        FILTER,
    }

    /** What a click on a peak selects: the peak, or its whole cluster. */
    public static enum Mode
    {
        PEAK,
        CLUSTER,
    }

    /** The filter range of a document without a filter: a single point. */
    private static final DoubleRange NO_FILTER = new DoubleRange(0.0, 0.0);

    /**
     * A single watcher, so the object removed from the old compound is the one that was added.
     */
    private final ClusterListener compoundWatcher = new CompoundWatcher();
    private volatile Compound compound = null;
    /**
     * The selection and highlight always hold immutable sorted copies, so the getters can return
     * them as they are.
     */
    private volatile Set<Integer> selectedClusters = ImmutableSortedSet.of();
    private volatile Set<ClusterPeak> selectedPeaks = ImmutableSortedSet.of();
    private volatile Set<Integer> highlight = ImmutableSortedSet.of();
    private volatile PeakList overlay = null;
    private volatile Path overlayFile = null;
    /**
     * Cached default scale, rebuilt only when the wanted magnet frequency differs from its own.
     */
    private volatile PeakList defaultScale = null;
    private volatile double ph = PhValue.DEFAULT.getValue();
    private volatile Set<String> operations = ImmutableSet.of();
    private volatile boolean loading = false;
    private volatile boolean defaultDetails = true;
    private volatile DoubleRange filterRange = NO_FILTER;

    /** @return the compound being built, or null if there is none. */
    public Compound getCompound()
    {
        return compound;
    }

    /**
     * Puts a compound in the document, evaluated with the document's scale and pH. The selection is kept.
     *
     * @param compound the compound, or null for none.
     */
    public void setCompound(Compound compound)
    {
        FxThreads.runAndWaitSafely(() -> {
            // Compared by identity: setting the same compound again fires nothing and does not
            // register the watcher twice.
            if (compound != this.compound)
            {
                if (this.compound != null)
                {
                    // The old compound stops reporting to the watcher before it is replaced, or
                    // its changes would still fire COMPOUND.
                    this.compound.setListening(false, compoundWatcher);
                }
                this.compound = compound;
                if (compound != null)
                {
                    applyContext(compound);
                    compound.setListening(true, compoundWatcher);
                }
                fireChanged(Field.COMPOUND);
            }
        });
    }

    /** @return true while the compound's details are the defaults, not yet given by the user. */
    public boolean isDefaultDetails()
    {
        return defaultDetails;
    }

    /** @param defaultDetails true while the compound's details are the defaults, not yet given by the user. */
    public void setDefaultDetails(boolean defaultDetails)
    {
        // Fires no change, so listeners are not told of this flag.
        this.defaultDetails = defaultDetails;
    }

    /** @return the indices of the selected clusters, in order; never null. */
    public Set<Integer> getSelectedClusters()
    {
        return selectedClusters;
    }

    /** @param clusters the indices of the selected clusters, or null for none. */
    public void setSelectedClusters(Set<Integer> clusters)
    {
        setSelection(clusters, selectedPeaks);
    }

    /** @return the selected peaks, in order; never null. */
    public Set<ClusterPeak> getSelectedPeaks()
    {
        return selectedPeaks;
    }

    /** @param peaks the selected peaks, or null for none. */
    public void setSelectedPeaks(Set<ClusterPeak> peaks)
    {
        setSelection(selectedClusters, peaks);
    }

    /**
     * @param clusters the indices of the selected clusters, or null for none.
     * @param peaks the selected peaks, or null for none.
     */
    public void setSelection(Set<Integer> clusters, Set<ClusterPeak> peaks)
    {
        // Copied before the block, on the caller's thread, so later changes to the caller's sets
        // do not reach the document; null becomes the empty set.
        final Set<Integer> newClusters = clusters == null ? ImmutableSortedSet.of() : ImmutableSortedSet.copyOf(clusters);
        final Set<ClusterPeak> newPeaks = peaks == null ? ImmutableSortedSet.of() : ImmutableSortedSet.copyOf(peaks);
        FxThreads.runAndWaitSafely(() -> {
            // One SELECTION event covers both sets, and none is fired when neither changed.
            if (!newClusters.equals(selectedClusters) || !newPeaks.equals(selectedPeaks))
            {
                selectedClusters = newClusters;
                selectedPeaks = newPeaks;
                fireChanged(Field.SELECTION);
            }
        });
    }

    /** @return the indices of the highlighted clusters; never null. */
    public Set<Integer> getHighlight()
    {
        return highlight;
    }

    /** @param clusters the indices of the highlighted clusters, or null for none. */
    public void setHighlight(Set<Integer> clusters)
    {
        final Set<Integer> newHighlight = clusters == null ? ImmutableSortedSet.of() : ImmutableSortedSet.copyOf(clusters);
        FxThreads.runAndWaitSafely(() -> {
            if (!newHighlight.equals(highlight))
            {
                highlight = newHighlight;
                fireChanged(Field.HIGHLIGHT);
            }
        });
    }

    /** @return what a click on a peak selects, as the preference customizer.select.by.cluster says. */
    public Mode getMode()
    {
        return Prefs.getBoolean(CustomizerPrefs.SELECT_BY_CLUSTER) ? Mode.CLUSTER : Mode.PEAK;
    }

    /**
     * @return the spectrum that sets the compound's scale: the overlay, or without one a default spectrum at the
     *     compound's magnet frequency.
     */
    public PeakList getPeakList()
    {
        final PeakList spectrum = overlay;
        return spectrum != null ? spectrum : getDefaultScale();
    }

    private PeakList getDefaultScale()
    {
        final Compound current = compound;
        // Without a compound, the frequency comes from the preference.
        final double frequency = current != null ? current.getMagnetFreq() : Prefs.getDouble(CustomizerPrefs.XSS_SIMFREQ);
        PeakList scale = defaultScale;
        if (scale == null || scale.getMagnetFreq() != frequency)
        {
            scale = PeakList.createDefault(frequency);
            defaultScale = scale;
        }
        return scale;
    }

    /** @return the spectrum shown under the compound, or null if there is none. */
    public PeakList getOverlay()
    {
        return overlay;
    }

    /** @return the file the overlay was read from, or null if there is none. */
    public Path getOverlayFile()
    {
        return overlayFile;
    }

    /**
     * Shows a spectrum under the compound, which then takes that spectrum's scale.
     *
     * @param file the file the spectrum was read from, or null.
     * @param spectrum the spectrum, or null for none.
     */
    public void setOverlay(Path file, PeakList spectrum)
    {
        FxThreads.runAndWaitSafely(() -> {
            overlay = spectrum;
            // The file is dropped when the spectrum is cleared, so a file is never kept without
            // its spectrum.
            overlayFile = spectrum == null ? null : file;
            if (compound != null)
            {
                // The overlay sets the scale, so the compound is evaluated again. OVERLAY is fired
                // even when the same spectrum is set again.
                applyContext(compound);
            }
            fireChanged(Field.OVERLAY);
        });
    }

    /** @return the pH the compound's expressions are evaluated at. */
    public double getPh()
    {
        return ph;
    }

    /** @param ph the pH the compound's expressions are evaluated at, within {@link PhValue#VALID_RANGE}. */
    public void setPh(double ph)
    {
        // Checked on the caller's thread: an out-of-range pH throws IllegalArgumentException
        // before anything changes.
        Preconditions.checkArgument(PhValue.VALID_RANGE.contains(ph));
        FxThreads.runAndWaitSafely(() -> {
            if (ph != this.ph)
            {
                this.ph = ph;
                if (compound != null)
                {
                    applyContext(compound);
                }
                fireChanged(Field.PH);
            }
        });
    }

    /**
     * @param unit the unit of the result.
     * @return the range of the filter that selects peaks by position; a single point if there is no filter.
     */
    public DoubleRange getFilterRange(FrequencyUnit unit)
    {
        final DoubleRange ppm = filterRange;
        // A point, meaning no filter, is returned in any unit. Other ranges are kept in ppm and
        // converted with the current scale, so the result changes when the overlay or the
        // compound's frequency changes.
        if (ppm.isPoint() || unit == FrequencyUnit.PPM)
        {
            return ppm;
        }
        final PeakList scale = getPeakList();
        return new DoubleRange(scale.convert(FrequencyUnit.PPM, unit, ppm.lowerBound()),
            scale.convert(FrequencyUnit.PPM, unit, ppm.upperBound()));
    }

    /** @param ppm the range, in ppm, of the filter that selects peaks by position, or null for no filter. */
    public void setFilterRange(DoubleRange ppm)
    {
        final DoubleRange range = ppm == null ? NO_FILTER : ppm;
        FxThreads.runAndWaitSafely(() -> {
            if (!range.equals(filterRange))
            {
                filterRange = range;
                fireChanged(Field.FILTER);
            }
        });
    }

    /**
     * Marks the start of a lengthy operation on the document, such as one that waits for a dialog.
     *
     * @param id the operation, as {@link #endOperation(String)} is given it.
     */
    public void beginOperation(String id)
    {
        Preconditions.checkNotNull(id);
        FxThreads.runAndWaitSafely(() -> {
            // The set drops duplicate ids: beginning "save" twice leaves one entry, which a single
            // endOperation("save") removes. OPERATION fires even when the id was already present.
            operations = ImmutableSet.<String> builder().addAll(operations).add(id).build();
            fireChanged(Field.OPERATION);
        });
    }

    /**
     * Marks the end of an operation; an operation that did not begin is ignored.
     *
     * @param id the operation, as {@link #beginOperation(String)} was given it.
     */
    public void endOperation(String id)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (operations.contains(id))
            {
                // Removes the id and keeps the other ids in their order.
                operations = ImmutableSet.copyOf(operations.stream().filter(o -> !o.equals(id)).iterator());
                fireChanged(Field.OPERATION);
            }
        });
    }

    /** @return true while an operation runs on the document. */
    public boolean isBusy()
    {
        // Busy until every begun id has ended.
        return !operations.isEmpty();
    }

    /** @return true while a document is being opened into the window. */
    public boolean isLoading()
    {
        return loading;
    }

    /** @param loading true while a document is being opened into the window. */
    public void setLoading(boolean loading)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (loading != this.loading)
            {
                this.loading = loading;
                fireChanged(Field.LOADING);
            }
        });
    }

    /** Evaluates the compound's expressions at the document's scale and pH. */
    private void applyContext(Compound target)
    {
        target.setPeakList(getPeakList());
        // Expressions see the pH under the name "ph".
        target.getEvalContext().put("ph", ph);
    }

    /** Reports every change inside the compound as a change of {@link Field#COMPOUND}. */
    private final class CompoundWatcher implements ClusterListener
    {
        private void changed()
        {
            fireChanged(Field.COMPOUND);
        }

        @Override public void onUuidChanged() { changed(); }
        @Override public void onStyleChanged() { changed(); }
        @Override public void onTimestampChanged() { changed(); }
        @Override public void onScanIdChanged() { changed(); }
        @Override public void onNameChanged() { changed(); }
        @Override public void onCommentChanged() { changed(); }
        @Override public void onMagnetFreqChanged() { changed(); }
        @Override public void onDescriptionChanged() { changed(); }
        @Override public void onPhRangeChanged() { changed(); }
        @Override public void onSourceChanged() { changed(); }
        @Override public void onThresholdChanged() { changed(); }
        @Override public void onClusterListChanged(int cluster, boolean added) { changed(); }
        @Override public void onLowerBoundChanged(int cluster) { changed(); }
        @Override public void onUpperBoundChanged(int cluster) { changed(); }
        @Override public void onPeakListChanged(int cluster, int peak, boolean added) { changed(); }
        @Override public void onAlphaChanged(int cluster, int peak) { changed(); }
        @Override public void onBetaChanged(int cluster, int peak) { changed(); }
        @Override public void onGammaChanged(int cluster, int peak) { changed(); }
    }
}
