package bratenia.ccma.profiler;

import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chart.gesture.ClickCrosshair;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.h.b.a.adjust.ArrowKeyHandler;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;

import com.google.common.collect.Sets;

import java.util.Set;

import javafx.geometry.Point2D;

/**
 * The crosshair of the Profiler's chart. A click picks the cluster of the active compound nearest to it, which the
 * arrow keys then adjust ({@link ArrowKeyHandler}); with the shortcut key down, the cluster is added to those
 * picked. A click away from the active compound's clusters picks none.
 */
final class ClusterCrosshair extends ClickCrosshair
{
    /** A cluster is picked by a click at most this far from its centre. */
    private static final double REACH = Sizes.em(2.0);

    private final AppController window;

    /** @param window the Profiler window whose chart the crosshair is drawn on */
    ClusterCrosshair(AppController window)
    {
        super(window);
        this.window = window;
    }

    @Override
    protected void onClick(Point2D coord, boolean extended)
    {
        final ProjectState state = window.getProjectState();
        final PeakList peakList = state.getPeakList();
        final MetaProfile profile = state.getMetaProfile();
        // Only clusters of the active compound can be picked; with no active compound the loop
        // does not run.
        final CompoundKey key = state.getActiveKey();
        final Compound compound = (key == null || peakList == null) ? null : state.getCompoundStore().getCompound(key);
        ClusterKey nearest = null;
        // REACH is scaled by the chart's x scale so it can be compared with the x positions below,
        // which are in points.
        double distance = REACH * getChartPane().getXScale();
        for (int cluster = 0; compound != null && profile != null && cluster < compound.getClusterCount(); cluster++)
        {
            final ClusterKey candidate = new ClusterKey(key, cluster);
            // The cluster's centre, moved by its transform, converted from ppm to points.
            final double x = peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS,
                compound.getClusterCenter(cluster) + profile.getTransform(candidate).getPpm());
            // On a tie the later cluster wins. Each hit narrows the reach to the best distance so
            // far.
            if (Math.abs(x - coord.getX()) <= distance)
            {
                distance = Math.abs(x - coord.getX());
                nearest = candidate;
            }
        }
        // With the shortcut key, the earlier picks are kept and the hit is added. Without it, the
        // picks start empty, so a miss clears them.
        final Set<ClusterKey> picked = extended ? Sets.newLinkedHashSet(state.getSelectedClusters())
            : Sets.newLinkedHashSet();
        if (nearest != null)
        {
            picked.add(nearest);
        }
        state.setSelectedClusters(picked);
        // A miss leaves no active cluster, even when the earlier picks are kept.
        state.setActiveCluster(nearest);
        // The chart takes focus so the arrow keys reach ArrowKeyHandler.
        getChartPane().requestFocus();
    }
}
