/*
 * Wraps a concentration adjustment and a transform adjustment so they run, merge and invert as one
 * undoable step. Running executes the concentration part first and runs the transform part only
 * when that part took effect. Merging routes an incoming command to the matching part or parts.
 * Inversion builds a new pair from each part's inverse with the description flag flipped.
 */
package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Runs an adjust concentrations command and an adjust xforms command together as one
 * undoable operation.
 */
public final class AdjustConcAndXformCommand extends BaseCommand
{
    private final AppController host;
    private final AdjustConcAction concCommand;
    private final AdjustXformsCommand xformCommand;

    public AdjustConcAndXformCommand(final AppController host,
        final AdjustConcAction concCommand, final AdjustXformsCommand xformCommand)
    {
        // Publicly built commands start with useLongDescription false; only getInverse passes a
        // flipped value.
        this(host, concCommand, xformCommand, false);
    }

    // This private constructor lets us construct intentionally silent inverse commands

    private AdjustConcAndXformCommand(final AppController host,
        final AdjustConcAction concCommand, final AdjustXformsCommand xformCommand,
        final boolean useLongDescription)
    {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(concCommand);
        Preconditions.checkNotNull(xformCommand);

        // Set undo/redo descriptions.
        this.setShortDescription(ProfilerMessages.adjustConcAndXformUndoMenuName$);
        this.setLongDescription(ProfilerMessages.adjustConcAndXformRedoMenuName$);

        this.host = host;
        this.concCommand = concCommand;
        this.xformCommand = xformCommand;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);

        concCommand.run();
        // The pair takes the concentration part's silence, so when the concentrations did not
        // change, the transforms are skipped and the whole pair reports itself silent.
        this.setSilent(concCommand.isSilent());
        if (!isSilent())
        {
            xformCommand.run();
        }
    }

    @Override
    public boolean mergeWith(final Command cmd)
    {
        boolean merged = false;
        if (cmd instanceof AdjustConcAndXformCommand)
        {
            final AdjustConcAndXformCommand compound = (AdjustConcAndXformCommand)cmd;
            // Both merges are attempted before comparing; the pair stays consistent only if both
            // parts absorb or both refuse, otherwise IllegalStateException is thrown.
            final boolean concState = concCommand.mergeWith(compound.concCommand);
            final boolean toState = xformCommand.mergeWith(compound.xformCommand);
            if (concState != toState)
            {
                throw new IllegalStateException("both absorb, or neither do");
            }
            merged = concState;
        }
        else if (cmd instanceof AdjustConcAction)
        {
            final AdjustConcAction conc = (AdjustConcAction)cmd;
            merged = concCommand.mergeWith(conc);
        }
        else if (cmd instanceof AdjustXformsCommand)
        {
            final AdjustXformsCommand xForm = (AdjustXformsCommand)cmd;
            merged = xformCommand.mergeWith(xForm);
        }

        return merged;
    }

    @Override
    public Command getInverse()
    {
        // The casts depend on each part's inverse having the same class as the part.
        return new AdjustConcAndXformCommand(host,
            (AdjustConcAction)concCommand.getInverse(),
            (AdjustXformsCommand)xformCommand.getInverse(),
            !isUseLongDescription());
    }
}
