package bratenia.ccma.profiler;

import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.curve.Curve;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.ccma.undo.UndoRedoCommand;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.scene.control.TableCell;

/** Test helper: Profiler windows started on the sample, with the reference library installed, and their commands. */
public final class ProfilerWindows
{
    /**
     * Static helpers only; never instantiated.
     */
    private ProfilerWindows()
    {
    }

    /**
     * Starts the suite under the given home with the reference library installed, then a Profiler window on the
     * sample as {@code -profiler profiler.cnx} does, and shows it.
     *
     * @return the window, once the sample is open
     */
    public static AppController start(Path home) throws Exception
    {
        ProfilerSample.start(home);
        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        FxThreads.runAndWaitSafely(() -> {
            // The context is set before activate, so the window shows the sample from the start.
            window.setContext(new CnxOptions(ProfilerSample.SAMPLE));
            window.activate();
        });
        // Waits for the commands that opening the sample queued, so callers see the document open.
        run(window, new BaseCommand(false, false));
        return window;
    }

    /** Runs the command in the window and waits for it and for the commands queued before it. */
    public static void run(AppController window, Command command)
    {
        // Blocks the calling thread, which must not be the FX thread if the command needs that
        // thread.
        window.getInvoker().executeAndWait(command);
    }

    /** Builds a command on the FX thread, as the menus do, and runs it. */
    public static void run(AppController window, Supplier<? extends Command> command)
    {
        // Only the building happens on the FX thread; the command then runs through the invoker,
        // which the caller waits on.
        run(window, ThreadBoundSupplier.getOnFxThread(command::get));
    }

    /** Runs Edit ▸ Undo, or Redo. */
    public static void undo(AppController window, boolean undo)
    {
        run(window, new UndoRedoCommand(window, undo));
    }

    /** Selects the rows of the given compounds in the table, as the user does. */
    public static void select(AppController window, CompoundKey... keys)
    {
        FxThreads.runAndWaitSafely(() -> {
            final CompTable table = window.getCompTable();
            // Cleared first, so only the given compounds end up selected.
            table.getSelectionModel().clearSelection();
            for (CompoundKey key : keys)
            {
                table.getSelectionModel().select(table.indexOf(key));
            }
        });
    }

    /** @return the cell of the table shown in the given column for the given compound */
    public static TableCell<?, ?> cell(AppController window, TableColumnSpec column, CompoundKey key)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> {
            final CompTable table = window.getCompTable();
            // Laid out first so cells exist for the rows shown; a compound whose row is not on
            // screen gives null.
            table.layout();
            return table.lookupAll(".table-cell").stream().map(node -> (TableCell<?, ?>) node)
                .filter(cell -> cell.getTableColumn() == table.getColumn(column)
                    && cell.getIndex() == table.indexOf(key)).findFirst().orElse(null);
        });
    }

    /** @return the sum of the sum line over the spectrum's points */
    public static double sumLine(AppController window)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> {
            final Curve curve = window.getChartState().getCurves().stream()
                .filter(line -> ProfilerMessages.legendSumLineLabel$.equals(line.getName())).findFirst().get()
                .getSource().getCurve(null);
            double sum = 0.0;
            // Sums the curve at each point index from 0 to one below the spectrum's
            // frequency-domain size.
            for (int i = 0; i < window.getProjectState().getPeakList().getFreqDomainSize(); i++)
            {
                sum += curve.evaluate(i);
            }
            return sum;
        });
    }
}
