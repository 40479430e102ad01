package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.chart.gesture.KeyNudgeGesture;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Set;

import javafx.geometry.Point2D;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyEvent;

/**
 * Turns arrow-key nudges into adjustment commands for the selected clusters, or passes the
 * key on to the compound table when nothing editable is selected.
 * 
 */
public final class ArrowKeyHandler extends KeyNudgeGesture
{
    /**
     * Constructor
     * 
     * @param context the AppController with access to the command-history
     * @param keyCodeCombination a {@link KeyCodeCombination} describing the arrow-keys, the
     *            KeyEvent is fired from.
     */
    public ArrowKeyHandler(final AppController context, final KeyCodeCombination keyCodeCombination)
    {
        super(context, keyCodeCombination);
        this.context = context;
    }

    @Override
    protected void applyVertical(final double delta)
    {
        // With nothing editable selected, the key goes on to the compound table as DOWN instead of
        // changing a concentration.
        final Set<ClusterKey> keys = getSelectedKeys();
        if (keys.isEmpty())
        {
            fireKey(KeyCode.DOWN);
            return;
        }
        // Only the compound of the first selected cluster is adjusted.
        ClusterKey key = Iterables.getFirst(keys, null);
        final AdjustConcAction concCommand = AdjustConcAction.ofConcentrationOffset(context,
                                                                                    key.getCompoundKey(),
                                                                                    delta,
                                                                                    !wasRecentlyRun());
        context.execute(concCommand);
    }

    @Override
    protected void applyHorizontal(final double delta)
    {
        final Set<ClusterKey> keys = getSelectedKeys();
        if (keys.isEmpty())
        {
            fireKey(KeyCode.LEFT);
            return;
        }
        // Only the horizontal distance is used for the shift; y is NaN because it plays no part.
        final Point2D then = new Point2D(0, Double.NaN);
        final Point2D now = new Point2D(delta, Double.NaN);

        // AdjustXformsCommand.mergeWith absorbs only commands built with mergeable false, so
        // passing !wasRecentlyRun() lets a nudge that follows a recent run be folded into the
        // earlier command.
        final AdjustXformsCommand xformCommand = AdjustXformsCommand.createForPoints(context,
                                                                                     keys,
                                                                                     then,
                                                                                     now,
                                                                                     !wasRecentlyRun());
        context.execute(xformCommand);
    }

    @Override
    protected void nudgeRight(double delta)
    {
        // Checked here as well as in applyHorizontal, so an empty selection forwards RIGHT rather
        // than LEFT.
        final Set<ClusterKey> keys = getSelectedKeys();
        if (keys.isEmpty())
        {
            fireKey(KeyCode.RIGHT);
            return;
        }
        applyHorizontal(delta);
    }

    @Override
    protected void nudgeUp(double delta)
    {
        // Checked here as well as in applyVertical, so an empty selection forwards UP rather than
        // DOWN.
        final Set<ClusterKey> keys = getSelectedKeys();
        if (keys.isEmpty())
        {
            fireKey(KeyCode.UP);
            return;
        }
        applyVertical(delta);
    }

    /**
     * Returns the selected keys if the concentration of the first key's compound is
     * editable. It is assumed that the keys all correspond to the same CompoundRef.
     * 
     * @return the selected ClusterKeys or an empty set
     */
    private Set<ClusterKey> getSelectedKeys()
    {
        // If the specified CompoundRef is editable, do the adjustment
        final ProjectState state = context.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        Set<ClusterKey> keys = state.getSelectedClusters();

        // Only the first key's compound decides whether the whole selection is returned.
        final CompoundKey selection = keys.isEmpty() ? null : Iterables.getFirst(keys, null)
                                                                       .getCompoundKey();

        // If the concentration for selection compound has a value that is editable.
        final boolean isEditable = profile != null && selection != null
                && !profile.getConcentration(selection).isUnknown();
        // A missing profile, an empty selection or an unknown concentration all yield an empty
        // set.
        if (!isEditable)
        {
            keys = Collections.emptySet();
        }
        return keys;
    }

    private void fireKey(KeyCode keyCode)
    {
        ManagedTableView table = context.getCompTable();
        // A row is selected first when none is, so the forwarded arrow key has a row to start
        // from; an empty table is left as it is.
        if (table.getSelectionModel().isEmpty() && !table.getItems().isEmpty())
        {
            table.getSelectionModel().select(0);
        }

        // The key press is deferred with runLater rather than fired from within the current key
        // handling.
        FxThreads.runLater(() -> {
            table.fireEvent(new KeyEvent(null,
                                         context.getCompTable(),
                                         KeyEvent.KEY_PRESSED,
                                         null,
                                         null,
                                         keyCode,
                                         false,
                                         false,
                                         false,
                                         false));
        });
    }

    /** The controller that executes the commands. */
    final AppController context;
}
