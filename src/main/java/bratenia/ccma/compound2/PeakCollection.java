package bratenia.ccma.compound2;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

/**
 * The PeakCollection interface declares methods that describe and manipulate collections of peaks.
 */
public interface PeakCollection
{
    /**
     * Interface fields are implicitly public, static and final. This is the display name used by
     * default.
     */
    static final String defaultDisplayName = UiStrings.compoundDefaultDisplayName$;
    /**
     * PEAK_BASED is the fit style used by default.
     */
    static final FitStyle defaultStyle = FitStyle.PEAK_BASED;

    /**
     * Returns the model key of this peak collection.
     *
     * @return The model key
     */
    CompoundKey getKey();

    /**
     * Returns the unique ID.
     *
     * @return This peak collection's unique ID
     */
    UUID getId();

    /**
     * Returns the timestamp.
     * @return the value of the timestamp
     */
    long getTimestamp();

    /**
     * Returns the fit style.
     *
     * @return The fit style of this peak collection
     */
    FitStyle getStyle();

    /**
     * Returns the scan id.
     *
     * @return The scan id, or -1
     */
    long getScanId();

    /**
     * Returns the name of the peak collection.
     * @return A string representation of the peak collection name.
     */
    String getName();

    /**
     * Returns the comment associated with the peak collection.
     * @return A string representation of the peak collection comment.
     */
    String getComment();

    /**
     * Returns the magnet frequency.
     *
     * @return The magnet frequency, in MHz
     */
    double getMagnetFreq();

    /**
     * Returns the description associated with the peak collection.
     * @return A string representation of the peak collection description.
     */
    String getDescription();

    /**
     * Returns the range.
     *
     * @return The PeakCollection's range.
     */
    DoubleRange getRange();

    /**
     * Returns the source of this peak collection.
     *
     * @return The peak collection's source.
     */
    String getSource();

    /**
     * Returns how many clusters are in the Object.
     * @return The number of clusters in the Object
     */
    int getClusterCount();

    /**
     * Calls the specified handler once for each cluster index.
     *
     * @param handler Receives each cluster index; must not be null
     */
    default void forEachCluster(final IntConsumer handler)
    {
        // A null handler is rejected with IllegalArgumentException before the cluster count is
        // read.
        Preconditions.checkArgument(handler != null);

        // The count is read once. Clusters added or removed during the loop are not seen, and
        // removing one can leave stale indices.
        final int clusterCount = getClusterCount();

        // With zero clusters the handler is never called.
        for (int i = 0; i < clusterCount; i++) { handler.accept(i); }
    }

    /**
     * Returns a stream over the indices of the clusters.
     *
     * @return The stream of cluster indices
     */
    default IntStream clusterIndices() { return IntStream.range(0, getClusterCount()); }
}
