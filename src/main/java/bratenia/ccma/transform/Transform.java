package bratenia.ccma.transform;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.Set;

/**
 * Sets the transform window of a cluster: its lower and upper bounds. Undoable. Does nothing, silently, if the
 * document no longer holds the compound or the cluster, or the window does not change. Runs on the FX thread.
 */
public final class Transform extends BaseCommand
{
    private final Document window;
    private final Compound compound;
    private final int cluster;
    private final Expression lower;
    private final Expression upper;
    private Expression previousLower = null;
    private Expression previousUpper = null;

    private Transform(Document window, Compound compound, int cluster, Expression lower, Expression upper,
        boolean trackInUndoHistory, boolean inverse)
    {
        super(true, trackInUndoHistory, inverse);
        Preconditions.checkNotNull(window);
        Preconditions.checkNotNull(compound);
        Preconditions.checkNotNull(lower);
        Preconditions.checkNotNull(upper);
        setShortDescription(UiStrings.editTransformUndoMenuName$);
        setLongDescription(UiStrings.editTransformRedoMenuName$);
        this.window = window;
        this.compound = compound;
        this.cluster = cluster;
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * @param window the window.
     * @return a command that makes the transform window of the single selected cluster unbounded.
     */
    public static Transform create(Document window)
    {
        final DocumentState state = window.getState();
        final Set<Integer> selection = state.getSelectedClusters();
        Preconditions.checkState(selection.size() == 1, "one cluster must be selected");
        return create(window, state.getCompound(), selection.iterator().next(), Expression.NEGATIVE_INFINITY,
            Expression.POSITIVE_INFINITY, true);
    }

    /**
     * @param window the window.
     * @param compound the window's compound.
     * @param cluster the index of the cluster.
     * @param lower the lower bound.
     * @param upper the upper bound.
     * @param trackInUndoHistory true to make the change undoable.
     * @return a command that sets the cluster's transform window.
     */
    public static Transform create(Document window, Compound compound, int cluster, Expression lower,
        Expression upper, boolean trackInUndoHistory)
    {
        return new Transform(window, compound, cluster, lower, upper, trackInUndoHistory, false);
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);
        final DocumentState state = window.getState();
        if (state.getCompound() != compound || !compound.isValidIndex(cluster))
        {
            setSilent(true);
            return;
        }
        previousLower = compound.getClusterAlpha(cluster);
        previousUpper = compound.getClusterBeta(cluster);
        if (previousLower.equals(lower) && previousUpper.equals(upper))
        {
            setSilent(true);
            return;
        }
        compound.setClusterAlpha(cluster, lower);
        compound.setClusterBeta(cluster, upper);
        state.setModified(true);
    }

    @Override
    public Command getInverse()
    {
        return new Transform(window, compound, cluster, previousLower, previousUpper, true, !isUseLongDescription());
    }
}
