/*
 * Brackets its work in a begin/end operation on the host's project state, tagged with the class's
 * simple name. Between the two, it shows the compound filter dialog and passes a single chosen
 * range to a label-range task run through the host.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.dialog.FilterCompoundsDialog;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.range.DoubleRange;

/**
 * Asks for a concentration range with the filter dialog and, when a single range was chosen,
 * runs a {@link SetLabelRangeTask} for it.
 */
public final class CheckStateTask extends BaseCommand
{
    private final AppController host;

    public CheckStateTask(final AppController host)
    {
        super(false, false);
        // Rejecting a null host here lets run dereference it without checks.
        if (host == null)
        {
            throw new IllegalArgumentException();
        }
        this.host = host;
    }

    @Override
    public void run()
    {
        super.run();
        final FilterContext filter = host.getFilterContext();
        final ProjectState state = host.getProjectState();
        // The matching endOperation sits in finally, so the state is closed after an early return
        // or an exception.
        state.beginOperation(getClass().getSimpleName());

        try
        {
            // Without a filter context, no dialog appears, but the operation is still begun and
            // ended.
            if (filter != null)
            {
                boolean groupMode = false;

                final ChooserDialog<?> chooser = new FilterCompoundsDialog(host).display();
                // A non-null result of any type other than DoubleRange throws ClassCastException
                // here.
                final DoubleRange range = (DoubleRange)chooser.getResult();
                groupMode = chooser.isMultiple();

                // Nothing to apply when several choices were allowed or no range was given.
                if (groupMode || range == null)
                {
                    setSilent(true);
                    return;
                }

                final Command setRangeTask = new SetLabelRangeTask(host, range, false);
                host.execute(setRangeTask);
            }
        }
        finally
        {
            state.endOperation(getClass().getSimpleName());
        }
    }
}
