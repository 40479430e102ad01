package bratenia.ccma.cache.listener;

/**
 * Receives the changes of a compound (see {@code compound2.CompoundBase}, {@code ClusterListBase} and
 * {@code PeakClusterList}). Each callback is made on the JavaFX thread, after the change.
 */
public interface ClusterListener {

    /** The compound's UUID changed. */
    void onClear();

    /** The compound's fit style changed. */
    void onCommit();

    /** The compound's timestamp changed. */
    void onFlush();

    /** The compound's scan id changed. */
    void onMerge();

    /** The compound's name changed. */
    void onSplit();

    /** The compound's comment changed. */
    void onRebuild();

    /** The compound's mass window changed. */
    void onStart();

    /** The compound's description changed. */
    void onStop();

    /** The compound's pH range changed. */
    void onPause();

    /** The compound's source changed. */
    void onResume();

    /** The compound's threshold changed. */
    void onClose();

    /**
     * A cluster was inserted or removed.
     *
     * @param cluster the cluster index
     * @param added true if the cluster was inserted, false if it was removed
     */
    void onSelectionChanged(int cluster, boolean added);

    /** The lower bound of a cluster changed. */
    void onIndexSelected(int cluster);

    /** The upper bound of a cluster changed. */
    void onIndexDeselected(int cluster);

    /**
     * A peak was inserted into or removed from a cluster.
     *
     * @param cluster the cluster index
     * @param peak the peak index within the cluster
     * @param added true if the peak was inserted, false if it was removed
     */
    void onRangeChanged(int cluster, int peak, boolean added);

    /** The alpha expression of a peak changed. */
    void onItemAdded(int cluster, int peak);

    /** The beta expression of a peak changed. */
    void onItemRemoved(int cluster, int peak);

    /** The gamma expression of a peak changed. */
    void onItemMoved(int cluster, int peak);
}
