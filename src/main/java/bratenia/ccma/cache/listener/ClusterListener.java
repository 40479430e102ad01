package bratenia.ccma.cache.listener;

/**
 * Receives the changes of a compound (see {@code compound2.CompoundBase}, {@code ClusterListBase} and
 * {@code PeakClusterList}). Each callback is made on the JavaFX thread, after the change.
 */
public interface ClusterListener {

    /** The compound's UUID changed. */
    void onUuidChanged();

    /** The compound's fit style changed. */
    void onStyleChanged();

    /** The compound's timestamp changed. */
    void onTimestampChanged();

    /** The compound's scan id changed. */
    void onScanIdChanged();

    /** The compound's name changed. */
    void onNameChanged();

    /** The compound's comment changed. */
    void onCommentChanged();

    /** The compound's mass window changed. */
    void onMagnetFreqChanged();

    /** The compound's description changed. */
    void onDescriptionChanged();

    /** The compound's pH range changed. */
    void onPhRangeChanged();

    /** The compound's source changed. */
    void onSourceChanged();

    /** The compound's threshold changed. */
    void onThresholdChanged();

    /**
     * A cluster was inserted or removed.
     *
     * @param cluster the cluster index
     * @param added true if the cluster was inserted, false if it was removed
     */
    void onClusterListChanged(int cluster, boolean added);

    /** The lower bound of a cluster changed. */
    void onLowerBoundChanged(int cluster);

    /** The upper bound of a cluster changed. */
    void onUpperBoundChanged(int cluster);

    /**
     * A peak was inserted into or removed from a cluster.
     *
     * @param cluster the cluster index
     * @param peak the peak index within the cluster
     * @param added true if the peak was inserted, false if it was removed
     */
    void onPeakListChanged(int cluster, int peak, boolean added);

    /** The alpha expression of a peak changed. */
    void onAlphaChanged(int cluster, int peak);

    /** The beta expression of a peak changed. */
    void onBetaChanged(int cluster, int peak);

    /** The gamma expression of a peak changed. */
    void onGammaChanged(int cluster, int peak);
}
