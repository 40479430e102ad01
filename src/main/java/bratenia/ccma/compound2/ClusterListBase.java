package bratenia.ccma.compound2;

import bratenia.ccma.cache.listener.ClusterListener;
import bratenia.utils.expression.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This file defines the base class for ClusterList.
 *
 * Thread safety: cluster access is synchronized on the compound.
 */
@SuppressWarnings("serial")
public abstract class ClusterListBase extends CompoundBase
{
    //--------------------------------------------------------------------------------------
    // variables
    //--------------------------------------------------------------------------------------
    private final List<PeakCluster> clusters = new ArrayList<>(10);

    //--------------------------------------------------------------------------------------
    // methods
    //--------------------------------------------------------------------------------------
    protected ClusterListBase()
    {
    }

    /**
     * Copies only the cluster count and bounds, upper bound before lower; subclasses copy the
     * peaks. The new compound has its own empty listener bus.
     */
    protected ClusterListBase(ClusterListBase rhs)
    {
        super (rhs);

        for(int i =0; i <rhs.getClusterCount(); i++)
        {
            addCluster();
            setClusterBeta(i, rhs.getClusterBeta(i));
            setClusterAlpha(i, rhs.getClusterAlpha(i));
        }
    }

    /**
     * Add a default created Cluster at the end of the ClusterList.
     * Calls addClusterAt
     */
    public void addCluster()
    {
        // Holding the lock across the count and the insert keeps the index at the end even when
        // other threads add clusters; the nested lock is reentrant.
        synchronized (this)
        {
            addClusterAt(getClusterCount());
        }
    }

    /**
     * Add a Cluster into a ClusterList at an index point.
     * @param index
     */
    public void addClusterAt(int index)
    {
        synchronized (this)
        {
            insertCluster(index, new PeakCluster());
        }
    }

    /**
     * Remove a Cluster from a ClusterList at the given index, and notify listeners.
     * @param index the index of the Cluster to remove
     */
    public void removeCluster(final int index)
    {
        synchronized (this)
        {
            checkWritable();
            // A bad index throws IndexOutOfBoundsException here, before any listener is notified.
            clusters.remove(index);
        }
        // Listeners run after the lock is released, so listener code never runs while holding this
        // compound's monitor.
        getListeners().fireAll(l -> ((ClusterListener) l).onClusterListChanged(index, false));
    }

    @Override
    public int getClusterCount()
    {
        synchronized (this)
        {
            return clusters.size();
        }
    }

    /**
     * Set the lower bound of the cluster at the given index.
     * If the lower bound has changed, listeners will be notified with onLowerBoundChanged, after the lock is released.
     * @param index the index of the cluster
     * @param value the new lower bound expression
     */
    public void setClusterAlpha(final int index, final Expression value)
    {
        final boolean require;
        synchronized (this)
        {
            checkWritable();
            final PeakCluster cluster = clusters.get(index);
            // Compared before assigning, so listeners hear only real changes.
            require = !cluster.getLowerBound().equals(value);
            cluster.setLowerBound(value);
        }
        if (require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onLowerBoundChanged(index));
        }
    }

    /**
     * Get the lower bound of the cluster at the given index.
     * @param index the index of the cluster
     * @return the current lower bound in the range
     */
    public Expression getClusterAlpha(final int index)
    {
        synchronized (this)
        {
            return clusters.get(index).getLowerBound();
        }
    }

    /**
     * Set the upper bound of the cluster at the given index.
     * If the upper bound has changed, listeners will be notified with onUpperBoundChanged, after the lock is released.
     * @param index the index of the cluster
     * @param value the new upper bound expression
     */
    public void setClusterBeta(final int index, final Expression value)
    {
        final boolean require;
        synchronized (this)
        {
            checkWritable();
            final PeakCluster cluster = clusters.get(index);
            require = !cluster.getUpperBound().equals(value);
            cluster.setUpperBound(value);
        }
        if (require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onUpperBoundChanged(index));
        }
    }

    /**
     * Get the upper bound of the cluster at the given index.
     * @param index the index of the cluster
     * @return the current upper bound in the range
     */
    public Expression getClusterBeta(final int index)
    {
        synchronized (this)
        {
            return clusters.get(index).getUpperBound();
        }
    }

    /**
     * Insert given cluster at the given location.
     * Notify listeners with onClusterListChanged(index, true).
     *
     * @param index the location at which the item is to be inserted
     * @param cluster the cluster to insert
     */
    void insertCluster(int index, PeakCluster cluster)
    {
        // check index bounds (note: index may be one past the end)
        if (index > getClusterCount() || index < 0 || cluster == null)
        {
            // An index equal to the current count appends. A null cluster is also rejected.
            throw new IllegalArgumentException();
        }

        synchronized (this)
        {
            checkWritable();

            // first add the cluster
            clusters.add(index, cluster);
        }
        getListeners().fireAll(l -> ((ClusterListener) l).onClusterListChanged(index, true));
    }

    List<PeakCluster> getClusters()
    {
        synchronized (this)
        {
            // This is a read-only view over the live list, so it shows later changes; iterate it
            // while holding the compound's lock.
            return Collections.unmodifiableList(clusters);
        }
    }

    PeakCluster clusterAt(int index)
    {
        synchronized (this)
        {
            return clusters.get(index);
        }
    }

    public boolean isValidIndex(int index)
    {
        // Only the count is read under the lock, so the answer can go stale before the index is
        // used.
        return index >= 0 && index < getClusterCount();
    }

    //--------------------------------------------------------------------------------------
    // base class interface
    //--------------------------------------------------------------------------------------
    /**
     * Compares the compound fields and then the clusters.
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj)
    {
        synchronized (this)
        {
            // The base fields are compared first; clusters are compared only if those match.
            boolean outcome = super.equals(obj);

            if (outcome)
            {
                if (obj instanceof ClusterListBase)
                {
                    ClusterListBase c= (ClusterListBase)obj;
                    // List.equals compares element by element, so cluster order matters.
                    outcome = clusters.equals(c.clusters);
                }
                else
                {
                    outcome = false;
                }
            }

            return outcome;
        }
    }

    @Override
    public int hashCode()
    {
        // The hash depends only on the identity key, which equal compounds share.
        return super.hashCode();
    }

}
