/*
 * Stores a concentration range, shows it as text in the filter pane and then selects the table row
 * with the highest known concentration. The constructor normalizes the bounds once. A run updates
 * the text at once on the FX thread and queues the selection for a later FX pass. A non-silent run
 * without the long description may also offer to show the maximum concentration column.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.format.PrecisionFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.h.a.location.LocationFilterPane;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.math.MathUtils;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/** Shows the given concentration range on the label and selects the item with the highest concentration. */
public final class SetLabelRangeTask extends BaseCommand
{
    private final AppController host;
    private final DoubleRange range;

    /**
     * @param letsRound whether to round the bounds to two decimal places first.
     */
    public SetLabelRangeTask(final AppController host, final DoubleRange range, final boolean letsRound)
    {
        super(true, false);
        Preconditions.checkNotNull(host);
        this.host = host;

        final DoubleRange bounds;

        // With rounding, a range of 1.234 to 7.891 becomes 1.23 to 7.89 before formatting.
        if (letsRound)
        {
            bounds = new DoubleRange(
                MathUtils.roundHalfUp(range.lowerBound().doubleValue(), 2),
                MathUtils.roundHalfUp(range.upperBound().doubleValue(), 2));
        }
        else
        {
            bounds = range;
        }

        // Each bound is formatted and parsed back, so the stored range holds only values the
        // formatter can print, with at least two fraction digits.
        final PrecisionFormat formatter = new PrecisionFormat(10);
        formatter.setMinimumFractionDigits(2);

        final Double newLo = Double.valueOf(formatter.format(bounds.lowerBound()));
        final Double newHi = Double.valueOf(formatter.format(bounds.upperBound()));

        this.range = new DoubleRange(newLo, newHi);
    }

    @Override
    public void run()
    {
        super.run();

        // updateLabel asserts the FX thread, so run must be called on it.
        updateLabel();
        // Select the top item on the FX thread.
        FxThreads.runLater(this::selectTopItem);

        // Silent runs and runs that use the long description still refresh the label and
        // selection, but skip the column offer.
        if (isSilent() || isUseLongDescription())
        {
            return;
        }

        // The preference is cleared before the offer, so licensed users see it once while
        // unlicensed users see it on each qualifying run.
        if (Activation.getInstance().isUnlicensed() || Prefs.getBoolean("profiler.introduce.maxconc"))
        {
            Prefs.setBoolean("profiler.introduce.maxconc", false);
            host.execute(new OfferToggleCommand(host, CompTableColumn.MAXIMUM_CONC));
        }
    }

    // Updates the label with the range.
    private void updateLabel()
    {
        FxThreads.assertThread(true);

        final LocationFilterPane label = host.getFilterContext();

        String value;
        // A zero-width range shows one value, e.g. 2.5 to 2.5 gives "@2.5", while 1.5 to 3.0 gives
        // "@1.5 to 3.0".
        if (range.width() == 0.0)
        {
            value = "@" + range.lowerBound().doubleValue();
        }
        else
        {
            value = "@" + range.lowerBound();
            value += " to " + range.upperBound().doubleValue();
        }
        label.setText(value);
    }

    // Selects the item with the highest concentration, if any.
    private void selectTopItem()
    {
        FxThreads.assertThread(true);

        final CompTable table = host.getCompTable();
        final ProjectState state = host.getProjectState();
        final ConcentrationModel model = state.getModel();

        // Starting at negative infinity lets the first known concentration win the first
        // comparison; ties keep the earlier row because the test is strictly greater.
        double topConc = Double.NEGATIVE_INFINITY;

        CompoundKey topKey = null;
        for (int i = 0; i < table.getItems().size(); ++ i)
        {
            final ChosenFile item = table.getItems().get(i);
            final CompoundKey key = item.getKey();
            assert key != null;

            final Concentration conc = model.getConcentration(key);
            // Unknown concentrations are skipped.
            if (!conc.isUnknown() && conc.getValue() > topConc)
            {
                topConc = conc.getValue();
                topKey = key;
            }
        }

        // Only a positive maximum is selected, e.g. values unknown, 0.0 and 3.2 select the 3.2
        // row, while rows that are all unknown or zero clear the selection by passing null.
        if (topConc > 0.0 && topKey != null)
        {
            state.setSelection(ImmutableSet.of(topKey));
        }
        else
        {
            state.setSelection((Set<CompoundKey>)null);
        }
    }
}
