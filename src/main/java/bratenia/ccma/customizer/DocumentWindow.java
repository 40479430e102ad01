/*
 * Builds the Compound Builder window and keeps it in step with the document's state. The toolbar
 * holds the compound's name and a pH spinner, the centre splits the given chart over a peak table,
 * and the status bar sits below. Changes to the compound, pH or overlay rebuild the table rows,
 * and a selection change reselects rows. A user's row selection is written back to the state. The
 * syncing flag stops these two directions from triggering each other, and dispose detaches both
 * state listeners before the base class disposes.
 */
package bratenia.ccma.customizer;

import bratenia.ccma.app.ui.base.BaseWindow;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.state.StateListener;
import bratenia.utils.expression.Expression;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiFunction;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

/**
 * The content of the Compound Builder's window: the pH the compound is evaluated at, the chart of the compound over
 * its spectrum, the table of its peaks, whose selection is the document's, and the status bar. Must be used on the
 * FX thread.
 */
final class DocumentWindow extends BaseWindow
{
    private final DocumentState state;
    private final TableView<ClusterPeak> peakTable = new TableView<>();
    private final Label compoundLabel = new Label();
    private final Spinner<Double> phSpinner;
    /**
     * The listeners are kept in fields so that dispose can remove the same instances the
     * constructor registered.
     */
    private final StateListener compoundListener = key -> updatePeaks();
    private final StateListener selectionListener = key -> updateSelection();
    /**
     * True while this window changes the table's rows or selection, or writes the selection to the
     * state; the table's selection listener and updateSelection do nothing while it is set.
     */
    private boolean syncing = false;

    /**
     * @param document the window's module.
     * @param chart the chart of the compound over its spectrum.
     */
    DocumentWindow(Document document, Node chart)
    {
        super(FeatureFlags.CUSTOMIZER, document.getState(), null);
        this.state = document.getState();

        // Ranges over the PhValue bounds, starts at the state's pH and steps by 0.1 per click.
        phSpinner = new Spinner<>(PhValue.MINIMUM.getValue(), PhValue.MAXIMUM.getValue(), state.getPh(), 0.1);
        phSpinner.setEditable(true);
        // The factory's own converter is kept so that formatting and parsing go through it, with
        // only the error handling added around it.
        final StringConverter<Double> converter = phSpinner.getValueFactory().getConverter();
        phSpinner.getValueFactory().setConverter(new StringConverter<Double>()
        {
            @Override
            public String toString(Double ph)
            {
                return converter.toString(ph);
            }

            /**
             * @return the pH of the text, taken into the valid range, or the current pH, shown again, if the text is
             *         not a number.
             */
            @Override
            public Double fromString(String text)
            {
                try
                {
                    return new PhValue(converter.fromString(text)).getValue();
                }
                catch (RuntimeException e)
                {
                    // Any failure of the parse or of PhValue falls back to the spinner's current
                    // value, so typed text never leaves the spinner without a value.
                    phSpinner.cancelEdit();
                    return phSpinner.getValue();
                }
            }
        });
        phSpinner.setPrefWidth(Sizes.em(7.0));
        phSpinner.valueProperty().addListener((observable, oldPh, newPh) -> {
            // A null spinner value is never written to the state.
            if (newPh != null)
            {
                state.setPh(newPh);
            }
        });
        final Region spacer = new Region();
        // The spacer takes all spare width, which keeps the name at the left and the pH label and
        // spinner at the right.
        HBox.setHgrow(spacer, Priority.ALWAYS);
        final HBox toolBar = new HBox(Sizes.em(0.5), compoundLabel, spacer, new Label(UiStrings.customizerPhLabelText$),
            phSpinner);
        toolBar.setAlignment(Pos.CENTER_LEFT);
        toolBar.setPadding(new Insets(Sizes.em(0.25), Sizes.em(0.5), Sizes.em(0.25), Sizes.em(0.5)));

        initTable();
        final SplitPane split = new SplitPane(chart, peakTable);
        split.setOrientation(Orientation.VERTICAL);
        // Gives the chart 60% of the height and the table the rest.
        split.setDividerPositions(0.6);
        split.setPrefHeight(Sizes.em(36.0));

        // The split is the centre, the toolbar the top and the document's status bar the bottom;
        // the sides are empty.
        final BorderPane root = new BorderPane(split, toolBar, null, document.getStatusBar(), null);
        getContentHolder().setContent(root);
        loadGeometry("customizer.window.geometry");
        setSaveGeometry(true);

        // Rebuilding the rows makes the table ask its cell value factories again, so a pH change
        // re-evaluates the position, height and width columns.
        state.addListener(compoundListener, DocumentState.Field.COMPOUND, DocumentState.Field.PH,
            DocumentState.Field.OVERLAY);
        state.addListener(selectionListener, DocumentState.Field.SELECTION);
        // Fills the label, spinner, rows and selection for the state as it is now.
        updatePeaks();
    }

    private void initTable()
    {
        peakTable.getColumns().setAll(List.of(
            column(UiStrings.customizerClusterColumnText$, (compound, peak) -> Integer.toString(peak.getCluster())),
            column(UiStrings.customizerPeakColumnText$, (compound, peak) -> Integer.toString(peak.getPeak())),
            column(UiStrings.customizerPositionColumnText$,
                (compound, peak) -> value(compound.getPeakAlpha(peak.getCluster(), peak.getPeak()), compound)),
            column(UiStrings.customizerHeightColumnText$,
                (compound, peak) -> value(compound.getPeakGamma(peak.getCluster(), peak.getPeak()), compound)),
            column(UiStrings.customizerWidthColumnText$,
                (compound, peak) -> value(compound.getPeakBeta(peak.getCluster(), peak.getPeak()), compound)),
            column(UiStrings.customizerPositionExpressionColumnText$,
                (compound, peak) -> compound.getPeakAlpha(peak.getCluster(), peak.getPeak()).getExpressionString())));
        peakTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        peakTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Selecting (0,1), (0,2) and (2,0) writes those three peaks, sorted, together with the
        // clusters {0, 2}, each cluster appearing once.
        peakTable.getSelectionModel().getSelectedItems().addListener((ListChangeListener<ClusterPeak>) change -> {
            if (!syncing)
            {
                final Set<ClusterPeak> peaks = Sets.newTreeSet(peakTable.getSelectionModel().getSelectedItems());
                final Set<Integer> clusters = Sets.newTreeSet();
                peaks.forEach(peak -> clusters.add(peak.getCluster()));
                // With the flag set, the SELECTION listener's updateSelection returns at once
                // instead of clearing and reselecting the table during the user's change.
                syncing = true;
                state.setSelection(clusters, peaks);
                syncing = false;
            }
        });
    }

    private TableColumn<ClusterPeak, String> column(String title, BiFunction<Compound, ClusterPeak, String> text)
    {
        final TableColumn<ClusterPeak, String> column = new TableColumn<>(title);
        // Sorting is turned off, so rows stay in the cluster-then-peak order that updatePeaks
        // builds.
        column.setSortable(false);
        column.setCellValueFactory(cell -> {
            final Compound compound = state.getCompound();
            // A row whose peak the current compound does not hold, or any row when there is no
            // compound, shows empty text instead of calling the accessor.
            final boolean valid = compound != null && compound.isValid(cell.getValue());
            return new ReadOnlyStringWrapper(valid ? text.apply(compound, cell.getValue()) : "");
        });
        return column;
    }

    /** @return the value of an expression at the document's scale and pH, or "?" if it cannot be evaluated. */
    private static String value(Expression expression, Compound compound)
    {
        try
        {
            // Locale.ROOT keeps the decimal point as '.', whatever the default locale is; for
            // example, 1.23456 is shown as "1.2346".
            return String.format(Locale.ROOT, "%.4f", expression.evaluate(compound.getEvalContext()));
        }
        catch (Exception e)
        {
            return "?";
        }
    }

    /** Shows the peaks of the document's compound, then its selection. */
    private void updatePeaks()
    {
        final Compound compound = state.getCompound();
        compoundLabel.setText(compound == null ? UiStrings.customizerNoCompoundText$ : compound.getName());
        // The spinner is set only when its value differs from the state's pH, and its value
        // listener then writes that pH back to the state.
        if (phSpinner.getValue() == null || phSpinner.getValue() != state.getPh())
        {
            phSpinner.getValueFactory().setValue(state.getPh());
        }
        // Clearing the rows also clears the table's selection; the flag keeps that from being
        // written to the state as an empty selection.
        syncing = true;
        peakTable.getItems().clear();
        if (compound != null)
        {
            // Adds one row per peak, cluster by cluster: clusters with 3 and 1 peaks give (0,0),
            // (0,1), (0,2), (1,0).
            for (int cluster = 0; cluster < compound.getClusterCount(); cluster++)
            {
                for (int peak = 0; peak < compound.getPeakCount(cluster); peak++)
                {
                    peakTable.getItems().add(new ClusterPeak(cluster, peak));
                }
            }
        }
        // The flag must be cleared first, because updateSelection does nothing while it is set.
        syncing = false;
        updateSelection();
    }

    /** Selects the document's selected peaks in the table. */
    private void updateSelection()
    {
        if (!syncing)
        {
            // Without the flag, the table's listener would write each partial selection back to
            // the state as rows are cleared and selected one at a time.
            syncing = true;
            peakTable.getSelectionModel().clearSelection();
            for (ClusterPeak peak : state.getSelectedPeaks())
            {
                final int row = peakTable.getItems().indexOf(peak);
                // A selected peak that has no row, where indexOf gives -1, is skipped.
                if (row >= 0)
                {
                    peakTable.getSelectionModel().select(row);
                }
            }
            syncing = false;
        }
    }

    @Override
    public void dispose()
    {
        state.removeListener(compoundListener);
        state.removeListener(selectionListener);
        super.dispose();
    }
}
