package bratenia.ccma.profiler;

import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.h.b.a.adjust.ArrowKeyHandler;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * The cluster navigator of the Profiler window (View &#9656; Cluster Navigator), shown while the document's setting
 * is on: the clusters of the active compound, each at its position and matched or not, as the compound table's
 * Matched column counts them. Choosing a cluster picks it, as a click on the chart does, for the arrow keys
 * ({@link ArrowKeyHandler}).
 */
final class ClusterNavigator extends ListView<ClusterKey>
{
    /**
     * Two decimals with a literal suffix; for example 3.456 is written "3.46 ppm".
     */
    private static final NumberFormat PPM_FORMAT = new DecimalFormat("0.00 ppm");

    private final AppController window;
    /**
     * Set while update writes the list, so the selection events it causes are not taken as the
     * user's choice.
     */
    private boolean syncing = false;

    /** @param window the Profiler window that shows the navigator */
    ClusterNavigator(AppController window)
    {
        this.window = window;
        setPrefWidth(Sizes.em(15.0));
        setCellFactory(list -> new ListCell<ClusterKey>()
        {
            @Override
            protected void updateItem(ClusterKey key, boolean empty)
            {
                super.updateItem(key, empty);
                // Cells are reused, so an empty cell must have its text cleared.
                setText(empty || key == null ? null : describe(key));
            }
        });
        getSelectionModel().selectedItemProperty().addListener((observable, old, key) -> choose(key));
        // The arrow keys adjust the chosen cluster on the chart
        setOnMouseClicked(event -> window.getChartPane().requestFocus());
        // Only a cluster-selection change leaves positions as they were. Each other listed change
        // may move clusters, so the rows are rewritten.
        window.getProjectState().addListener(property -> update(property != ProjectState.Property.CLUSTER_SELECTION),
            ProjectState.Property.CONTENTS, ProjectState.Property.PROFILE, ProjectState.Property.SELECTION,
            ProjectState.Property.CLUSTER_SELECTION, ProjectState.SettingKey.CLUSTER_NAVIGATOR);
        update(false);
    }

    /**
     * Lists the clusters of the active compound, with the active cluster chosen, and shows the list while the
     * document's setting is on.
     *
     * @param moved true if clusters may have moved, so that the rows are written again
     */
    private void update(boolean moved)
    {
        final ProjectState state = window.getProjectState();
        setVisible(state.isClusterNavigatorVisible());
        // Unmanaged while hidden, so the layout gives its width to the rest of the window.
        setManaged(isVisible());
        if (!isVisible())
        {
            return;
        }
        // Nothing is listed without a metaprofile, since describe needs one.
        final Compound compound = state.getMetaProfile() == null ? null : state.getCurrentCompound();
        final List<ClusterKey> clusters = Lists.newArrayList();
        for (int cluster = 0; compound != null && cluster < compound.getClusterCount(); cluster++)
        {
            clusters.add(new ClusterKey(state.getActiveKey(), cluster));
        }
        syncing = true;
        try
        {
            // Items are replaced only when the cluster list differs, so a selection change alone
            // keeps the existing cells.
            if (!clusters.equals(getItems()))
            {
                getItems().setAll(clusters);
            }
            // indexOf gives -1 when no listed cluster is active.
            getSelectionModel().select(clusters.indexOf(state.getActiveCluster()));
            if (moved)
            {
                // refresh rewrites the cells, so the positions in their text are current.
                refresh();
            }
        }
        finally
        {
            syncing = false;
        }
    }

    /** @return the position of the cluster, where the metaprofile moves it, and whether it is matched */
    private String describe(ClusterKey key)
    {
        final ProjectState state = window.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        final Compound compound = state.getCompoundStore().getCompound(key.getCompoundKey());
        if (profile == null || compound == null)
        {
            return null;
        }
        final TransformPpm mode = profile.getTransform(key);
        // The table reports matches as cluster indices of the compound.
        final boolean matched = window.getCompTable().getMatches(key.getCompoundKey()).contains(key.getClusterIndex());
        // For example, a centre of 3.40 with a 0.05 shift gives "3.45 ppm", two spaces, then the
        // matched text.
        return PPM_FORMAT.format(compound.getClusterCenter(key.getClusterIndex()) + mode.getPpm()) + "  "
            + (matched ? ProfilerMessages.clusterNavMatchedText$ : ProfilerMessages.clusterNavNotMatchedText$);
    }

    /** Picks the chosen cluster as the active one, which the arrow keys then adjust on the chart. */
    private void choose(ClusterKey key)
    {
        // Ignored while update writes the list, and when the choice is cleared.
        if (!syncing && key != null)
        {
            final ProjectState state = window.getProjectState();
            // A choice picks this cluster alone, as a click without the shortcut key does.
            state.setSelectedClusters(ImmutableSet.of(key));
            state.setActiveCluster(key);
        }
    }
}
