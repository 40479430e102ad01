/*
 * Adds peak editing to the cluster list, where each peak in a PeakCluster has a height (gamma), a
 * position (alpha) and a width (beta). Each mutator locks the compound, calls checkWritable,
 * changes the cluster fetched through clusterAt, and then fires a ClusterListener event after the
 * lock is released. Setters fire only when the new value differs from the old one, while inserts
 * and removals always fire. The copy constructor relies on the superclass having already rebuilt
 * the clusters before it copies their peaks.
 */
package bratenia.ccma.compound2;

import bratenia.ccma.cache.listener.ClusterListener;
import bratenia.utils.expression.Expression;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/** This file defines the base class for PeakClusterList.
  */
@SuppressWarnings("serial")
public abstract class PeakClusterList extends ClusterListBase
{
    //----------------------------------------------------------------------------------------------------------------------
    // methods
    //----------------------------------------------------------------------------------------------------------------------
    PeakClusterList()
    {
    }

    /**
     * super(rhs) has already added one cluster per source cluster and copied its bounds, so index
     * i is valid here and appending keeps each cluster's peak order.
     */
    PeakClusterList(PeakClusterList rhs)
    {
        super(rhs);
        
        for(int i=0; i< rhs.getClusterCount(); i++)
        {            
            for(int j=0; j< rhs.getPeakCount(i); j++)
            {
                addPeak(i, rhs.getPeakGamma(i, j), rhs.getPeakAlpha(i, j), rhs.getPeakBeta(i, j));
            }            
        }
    }

    /** Add a peak to the tail of a cluster's peak collection
      * @param cluster the parent cluster
      * @param gamma the peak height
      * @param alpha the peak position
      * @param width the peak width
      */
    public void addPeak(int cluster, Expression gamma, Expression alpha, Expression width)
    {
        synchronized(this)
        {
            checkWritable();
            // Using the current peak count as the position appends the peak; for example, a
            // cluster with 3 peaks gets the new peak at index 3. Because this lock is still held,
            // the event fired by insertPeak runs while the compound is locked.
            insertPeak(cluster, getPeakCount(cluster), gamma, alpha, width);
        }
    }

    /** Insert a peak at the given location in the given cluster
      */
    public void insertPeak(int idx, int peakPosition, Expression gamma, Expression alpha, Expression width)
    {
        synchronized(this)
        {
            checkWritable();
            clusterAt(idx).insertPeak(peakPosition, gamma, alpha, width);
        }
        // The true flag marks an insertion; removePeak passes false for the same event.
        getListeners().fireAll(l -> ((ClusterListener) l).onPeakListChanged(idx, peakPosition, true));
    }

    /** Remove a peak at the given index in the cluster specified by the given cluster index
      * @param cluster the cluster from which to remove the peak
      * @param peak the index of the item to remove
      */
    public void removePeak(int cluster, int peak)
    {
        synchronized(this)
        {
            checkWritable();
            clusterAt(cluster).removePeak(peak);
        }
        getListeners().fireAll(l -> ((ClusterListener) l).onPeakListChanged(cluster, peak, false));
    }

    /** Remove the peaks given by pairs of cluster and peak indices
      */
    public void removePeaks(int[] cluster, int[] peak)
    {
        synchronized(this)
        {
            checkWritable();

            // checkWritable runs first, so a read-only compound throws
            // UnsupportedOperationException even when the arrays are null.
            if (cluster == null || peak == null)
            {
                throw new IllegalArgumentException();
            }

            if (cluster.length != peak.length)
            {
                throw new IllegalArgumentException("Indices size mismatch");
            }
            
            if (cluster.length > 0)
            {
                int clusterCount = getClusterCount();

                // Holds one bucket of peak indices per cluster; a cluster index outside
                // 0..clusterCount-1 throws at the get below, before any peak is removed.
                List peakLists = Lists.newArrayList();

                for(int i = 0; i < clusterCount; i++)
                {
                    peakLists.add(new ArrayList());
                }

                for(int i = 0; i < cluster.length; i++)
                {
                    List al = (List)peakLists.get(cluster[i]);
                    al.add(Integer.valueOf(peak[i]));
                }

                // remove from the highest index down so earlier indices stay valid
                for(int i = 0; i < clusterCount; i++)
                {
                    List<Integer> peaks = (List<Integer>)peakLists.get(i);
                    if (peaks.size() > 0)
                    {
                        Integer[] indices = peaks.toArray(new Integer[0]);
                        // For example, requests for peaks 3, 0 and 1 in one cluster sort to [0, 1,
                        // 3] and are removed in the order 3, 1, 0.
                        Arrays.sort(indices);

                        for(int j = indices.length-1; j >= 0; j--)
                        {
                            // Each removal fires its own onPeakListChanged event with false, while
                            // this compound's lock is still held.
                            removePeak(i, indices[j].intValue());
                        }
                    }
                }
            }
        }
    }

    public int getPeakCount(int idx)
    {
        synchronized(this)
        {
            return clusterAt(idx).peakCount();
        }
    }

    public int getTotalPeaks()
    {
        synchronized(this)
        {
            // Sums peakCount over the indices that clusterIndices yields; an empty stream sums to
            // 0.
            return clusterIndices().map(index -> clusterAt(index).peakCount()).sum();
        }
    }

    public void setPeakAlpha(int cluster, int index, Expression alpha)
    {
        final boolean require;
        synchronized(this)
        {
            checkWritable();
            final PeakCluster clusterRef = clusterAt(cluster);
            // The change flag is computed from the old value before the set, and the set always
            // runs, so an equal value is written again but fires no event.
            require = !clusterRef.getPosition(index).equals(alpha);
            clusterRef.setPosition(index, alpha);
        }
        if (require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onAlphaChanged(cluster, index));
        }
    }

    public Expression getPeakAlpha(int cluster, int index)
    {
        synchronized(this)
        {
            return clusterAt(cluster).getPosition(index);
        }
    }

    public void setPeakBeta(int cluster, int index, Expression beta)
    {
        final boolean require;
        synchronized(this)
        {
            checkWritable();
            PeakCluster clusterRef = clusterAt(cluster);
            require = !clusterRef.getWidth(index).equals(beta);
            clusterRef.setWidth(index, beta);
        }
        if (require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onBetaChanged(cluster, index));
        }
    }

    public Expression getPeakBeta(int cluster, int index)
    {
        synchronized(this)
        {
            return clusterAt(cluster).getWidth(index);
        }
    }

    public void setPeakGamma(int cluster, int index, Expression gamma)
    {        
        final boolean require;
        synchronized(this)
        {
            checkWritable();
            PeakCluster clusterRef = clusterAt(cluster);
            require = !clusterRef.getHeight(index).equals(gamma);
            clusterRef.setHeight(index, gamma);
        }
        if (require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onGammaChanged(cluster, index));
        }
    }

    public Expression getPeakGamma(int cluster, int index)
    {
        synchronized(this)
        {
            return clusterAt(cluster).getHeight(index);
        }
    }

    /**
     * The peak count is read once when the stream is built, so peaks added or removed later do not
     * change its range; a cluster with no peaks gives an empty stream.
     */
    public final IntStream peakIndexStream(int clusterIndex)
    {
        return IntStream.range(0, getPeakCount(clusterIndex));
    }

    //--------------------------------------------------------------------------------------
    // base class interface
    //--------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        synchronized(this)
        {
            boolean outcome = super.equals(obj);

            if (outcome)
            {
                // The superclass has already compared the compound fields and the cluster lists,
                // so this step only requires the other object to be a PeakClusterList as well.
                outcome = obj instanceof PeakClusterList;
            }

            return outcome;
        }
    }

    @Override
    public int hashCode()
    {
        // Equal compounds share an identity, and the inherited hash uses only the identity, so the
        // hash stays consistent with equals.
        return super.hashCode();
    }
}
