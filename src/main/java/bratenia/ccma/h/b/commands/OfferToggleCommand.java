/*
 * Asks the user whether to show one hidden CompTable column, and shows it if the reply is yes. The
 * run first reads the column's visibility through a ThreadBoundSupplier and stops if the column is
 * already shown. It then picks a message from the column's type and constant. It opens a yes/no
 * dialog inside a named ProjectState operation and passes a SetColumnVisibleTask to the host. Only
 * five CompTableColumn constants and LibraryColumn.AUTHOR are handled, and any other target throws
 * IllegalStateException.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.app.ui.table.columns.SetColumnVisibleTask;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;

import javafx.scene.control.ButtonType;

/**
 * Offers to show a table column that is hidden, with a message that depends on the column.
 */
public final class OfferToggleCommand extends BaseCommand
{
    private final AppController host;
    private final TableColumnSpec target;

    public OfferToggleCommand(final AppController host, final TableColumnSpec target)
    {
        super(false, false);
        // Both arguments are required, so a null fails at construction rather than later inside
        // run.
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(target);
        this.host = host;
        this.target = target;
    }

    @Override
    public void run()
    {
        super.run();
        final CompTable table = host.getCompTable();
        // The supply override returns the column's isVisible, and the result of evaluate is
        // unboxed as the condition, so an already visible column ends the command before any
        // dialog opens.
        if ((Boolean)new ThreadBoundSupplier() {
            protected Boolean isColumnVisible() {
                return table.getColumn(target).isVisible();
            }
            @Override protected Object supply() {
                return isColumnVisible();
            }
        }.evaluate())
        {
            return;
        }

        final String text;

        // A target that is not a CompTableColumn is cast to LibraryColumn, so any other
        // TableColumnSpec type throws ClassCastException.
        if (target instanceof CompTableColumn)
        {
            switch ((CompTableColumn)target)
            {
                case MAXIMUM_CONC:
                    // Each message template is filled with that column's own header text from
                    // getHeaderText(false).
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToToggleMaxConcText$, CompTableColumn.MAXIMUM_CONC.getHeaderText(false));
                    break;
                case AREA:
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToToggleAreaColumnText$, CompTableColumn.AREA.getHeaderText(false));
                    break;
                case COLOR:
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToToggleColorsColumnText$, CompTableColumn.COLOR.getHeaderText(false));
                    break;
                case STARRED:
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToToggleStarsColumnText$, CompTableColumn.STARRED.getHeaderText(false));
                    break;
                case PINNED:
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToTogglePinsColumnText$, CompTableColumn.PINNED.getHeaderText(false));
                    break;
                default:
                    throw new IllegalStateException("This command doesn't handle " + target);
            }
        }
        else
        {
            switch ((LibraryColumn)target)
            {
                case AUTHOR:
                    text = ProfilerMessages.printf(
                        ProfilerMessages.offerToToggleAuthorColumnText$, LibraryColumn.AUTHOR.getHeaderText(false));
                    break;
                default:
                    throw new IllegalStateException("This command doesn't handle " + target);
            }
        }

        final ProjectState state = host.getProjectState();
        // The operation is keyed by this class's name, and the finally block ends it with the same
        // key even if the dialog or execute throws.
        state.beginOperation(getClass().getName());
        try
        {
            final String yes = ButtonType.YES.getText();
            final String reply = Dialogs.askChoice(
                host.getWindow(), text,
                ProfilerMessages.offerToToggleColumnTitle$, Dialogs.QUESTION_ICON, true, yes, ButtonType.NO.getText());

            // Only a reply equal to the YES label shows the column; a NO, a null reply or any
            // other text leaves it hidden.
            if (yes.equals(reply))
            {
                host.execute(new SetColumnVisibleTask(table, target, true));
            }
        }
        finally
        {
            state.endOperation(getClass().getName());
        }
    }
}
