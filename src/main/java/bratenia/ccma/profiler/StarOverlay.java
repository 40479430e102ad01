package bratenia.ccma.profiler;

import bratenia.ccma.app.view.chart.overlay.Overlay;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.common.window.actions.OverlayOptions;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;

import javafx.beans.InvalidationListener;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;

/**
 * The stars of the Profiler's chart (View &#9656; Show Stars): a star over each cluster of each starred compound,
 * above the spectrum where the metaprofile moves the cluster, with the compound's name beside it while
 * View &#9656; Show Star Labels is on as well. It is drawn again when the stars, the selection or the zoom change.
 */
final class StarOverlay extends Overlay
{
    /** The outer radius of a star. */
    private static final double RADIUS = Sizes.em(0.6);

    private final AppController window;
    private final OverlayOptions options;
    /**
     * One instance serves all four registrations below.
     */
    private final InvalidationListener redrawListener = observable -> updateState();

    /**
     * @param window the Profiler window whose chart the stars are drawn on
     * @param options the window's options, which show the stars and their labels
     */
    StarOverlay(AppController window, OverlayOptions options)
    {
        super(window, false);
        this.window = window;
        this.options = options;
        setColor(Color.GOLD);
        // Stars depend on the spectrum, the metaprofile and which compounds are starred, so a
        // change to any of these redraws them.
        window.getProjectState().addListener(key -> updateState(), ProjectState.Property.CONTENTS,
            ProjectState.Property.PROFILE, ProjectState.Property.SELECTION);
        // Zoom and scroll change where each star sits on screen.
        getChartPane().viewBoundsProperty().addListener(redrawListener);
        getChartPane().visibleBoundsProperty().addListener(redrawListener);
        options.getStarsShown().addListener(redrawListener);
        options.getStarLabelsShown().addListener(redrawListener);
    }

    @Override
    protected void updateState()
    {
        super.updateState();
        // Each update removes every star and draws them all anew.
        getChildren().clear();
        final ProjectState state = window.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        if (state.getPeakList() == null || profile == null || !options.getStarsShown().get())
        {
            return;
        }
        for (Object concept : profile.getConcepts())
        {
            final CompoundKey key = (CompoundKey) concept;
            // Only starred compounds are looked up. Others get null, and the loop then draws
            // nothing for them.
            final Compound compound = profile.getAnnotations(key).isStarred()
                ? state.getCompoundStore().getCompound(key) : null;
            for (int cluster = 0; compound != null && cluster < compound.getClusterCount(); cluster++)
            {
                mark(new ClusterKey(key, cluster), compound);
            }
        }
    }

    /** Draws the star of a cluster above the highest point of the spectrum under its peaks, if the plot shows it. */
    private void mark(ClusterKey key, Compound compound)
    {
        final PeakList peakList = window.getProjectState().getPeakList();
        final double shift = window.getProjectState().getMetaProfile().getTransform(key).getPpm();
        // low and high span the cluster's peaks in points. With no peaks they stay infinite, and
        // the scan below finds nothing.
        double low = Double.POSITIVE_INFINITY;
        double high = Double.NEGATIVE_INFINITY;
        for (int peak = 0; peak < compound.getPeakCount(key.getClusterIndex()); peak++)
        {
            final double point = peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS,
                compound.getPeakPosition(key.getClusterIndex(), peak) + shift);
            low = Math.min(low, point);
            high = Math.max(high, point);
        }
        final double[] points = peakList.getPeaks();
        // Starts at 0, so a cluster over only negative points is marked from the zero line.
        double top = 0.0;
        // Covers the points from low rounded down through high, clipped to the array. For example,
        // low 10.4 and high 12.7 scan points 10, 11 and 12.
        for (int point = Math.max(0, (int) Math.floor(low)); point <= Math.min(points.length - 1, high); point++)
        {
            top = Math.max(top, points[point]);
        }
        final Rectangle2D plot = getOverlayBounds();
        final double x = getChartPane().dataToScreen((low + high) / 2.0, true);
        // The star sits 1.5 radii above the top, clamped to stay at least one radius below the
        // plot's top edge and no lower than its bottom edge.
        final double y = Math.max(plot.getMinY() + RADIUS,
            Math.min(plot.getMaxY(), getChartPane().dataToScreen(top, false) - 1.5 * RADIUS));
        // Clusters outside the visible x range get no star.
        if (x >= plot.getMinX() && x <= plot.getMaxX())
        {
            getChildren().add(star(x, y));
            if (options.getStarLabelsShown().get())
            {
                // The label starts 1.3 radii to the right, clear of the star's points.
                final Text label = new Text(x + 1.3 * RADIUS, y, key.getCompoundKey().getName());
                label.setTextOrigin(VPos.CENTER);
                getChildren().add(label);
            }
        }
    }

    /** @return a five-pointed star centred on the given point, in the overlay's colour */
    private Polygon star(double x, double y)
    {
        final Polygon star = new Polygon();
        // Ten points alternate between the outer radius and 0.4 of it, 36° apart.
        for (int point = 0; point < 10; point++)
        {
            final double radius = (point % 2 == 0) ? RADIUS : 0.4 * RADIUS;
            final double angle = Math.PI * point / 5.0;
            // Screen y grows downward, so subtracting the cosine puts point 0 straight up.
            star.getPoints().addAll(x + radius * Math.sin(angle), y - radius * Math.cos(angle));
        }
        star.setFill(getColor());
        star.setStroke(getColor().darker());
        return star;
    }
}
