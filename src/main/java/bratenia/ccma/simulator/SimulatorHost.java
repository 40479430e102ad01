/*
 * Builds the Spin Simulator window around one SpinContext held by a SimulatorDocument: toolbar on
 * top, chart and status bar in the middle, spin-system editor on the right. Edits go out as
 * commands through execute or as direct setters on the context. Any context change makes
 * contextListener call refresh, which rewrites every control; meanwhile the refreshing flag keeps
 * the control listeners from sending those writes back as edits. Closing goes through a save
 * prompt first.
 */
package bratenia.ccma.simulator;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.SimulationOptions;
import bratenia.ccma.chart.gesture.KeyNudgeGesture;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.curve.PeakMapCurve;
import bratenia.ccma.spin.Formats;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.chooser.SpinChooser;
import bratenia.ccma.spin.command.AdjustWidthCommand;
import bratenia.ccma.spin.command.EditFrequencyCommand;
import bratenia.ccma.spin.command.EditProtonsCommand;
import bratenia.ccma.spin.command.KeyboardScalingAdjuster;
import bratenia.ccma.spin.command.ReassignSpinDefCommand;
import bratenia.ccma.spin.command.RemoveSpinDefinitionCommand;
import bratenia.ccma.spin.command.RemoveSpinSystemCommand;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.context.SpinSpectra;
import bratenia.ccma.spinsim.SpinSimAlgorithm;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The Spin Simulator module's host and window. It shows the simulated spectrum of a simulation (.xss) over a
 * spectrum: a default one at {@link SpinContext#DEFAULT_FREQUENCY}, or one opened from a CNX file. Beside the chart
 * it lists the spin definitions of the spin system being edited, with their proton count and width; the arrow keys
 * on the chart adjust the scaling factor (up, down) and the position (left, right) of the selected ones.
 */
public class SimulatorHost extends HelpHost implements DialogOwner
{
    private final HelpActions helpActions = new HelpActions(this);
    private final SimulatorDocument document;
    private final SpinContext context;
    private final ChartPane chartPane;
    /**
     * Red curve of the simulated spectrum; refresh gives it a source whenever the context has
     * spectra and removes it otherwise.
     */
    private final ChartCurve simulationCurve = new ChartCurve(Messages.simulationCurveName$, null, Color.RED, null);
    private final TextField frequencyField = new TextField();
    private final ChoiceBox<SpinSimAlgorithm> algorithmBox = new ChoiceBox<>();
    private final ComboBox<String> systemBox = new ComboBox<>();
    private final Label scalingLabel = new Label();
    private final ListView<String> definitionList = new ListView<>();
    /**
     * Proton counts offered for a definition run from 1 to 10, starting at 1.
     */
    private final Spinner<Integer> protonSpinner = new Spinner<>(1, 10, 1);
    private final TextField widthField = new TextField();
    /**
     * The lambdas read getDocument only on a click, so these initializers may run before the
     * constructor assigns document.
     */
    private final Button removeDefinitionButton = button(Messages.removeSpinDefinitionActionName$,
        () -> execute(new RemoveSpinDefinitionCommand(getDocument())));
    private final Button reassignButton = button(Messages.reassignSpinDefActionName$,
        () -> execute(new ReassignSpinDefCommand(getDocument())));
    private final Button removeSystemButton = button(Messages.removeSpinSystemActionName$,
        () -> execute(new RemoveSpinSystemCommand(getDocument())));
    private final StateListener contextListener = key -> refresh();
    /**
     * True only while refresh writes the controls; the listeners of the algorithm box, system box,
     * definition list and proton spinner check it before acting.
     */
    private boolean refreshing = false;

    /** Must be called on the FX thread. */
    public SimulatorHost()
    {
        super(FeatureFlags.SIMULATOR);
        // Made after super so it can take the host's invoker; context and chartPane are then taken
        // from it.
        document = new SimulatorDocument(this);
        context = document.getContext();
        chartPane = document.getChartPane();
        chartPane.getChartState().getSpectrumCurve().setName(Messages.spectrumCurveName$);
        chartPane.getChartState().getCurves().add(simulationCurve);
        // Arrow keys on the chart build a KeyboardScalingAdjuster for the key combination pressed,
        // which works on the selected definitions.
        KeyNudgeGesture.install(document, chartPane,
            (chart, combination) -> new KeyboardScalingAdjuster(document, combination));

        final VBox center = new VBox(chartPane, document.getStatusBar());
        VBox.setVgrow(chartPane, Priority.ALWAYS);
        // BorderPane takes center, top, right, bottom and left in that order, so the toolbar sits
        // on top and the editor on the right.
        setContent(new BorderPane(center, createToolBar(), createEditor(), null, null));

        // The listener is added before reset so that reset's changes reach refresh; the explicit
        // refresh after it fills the controls even if reset reports no change.
        context.addListener(contextListener);
        getStage().setOnCloseRequest(event -> {
            // Consuming the request keeps the window open and leaves closing to closeAfter, behind
            // the save prompt.
            event.consume();
            closeAfter(new SimulationDialog(this, false));
        });
        context.reset();
        refresh();
    }

    /** Opens the simulation or the file the options name; without options, the window starts a new simulation. */
    @Override
    public void setContext(DocumentOptions options)
    {
        super.setContext(options);
        // Options that are unopened, or of another type, leave the new simulation the constructor
        // started.
        if (options instanceof SimulationOptions && !options.isUnopened())
        {
            execute(new OpenSimulationTask(this, (SimulationOptions) options));
        }
    }

    private ToolBar createToolBar()
    {
        frequencyField.setPrefColumnCount(6);
        // Sent on Enter only for a positive number: "400" sends 400.0, while "0", "-5" or "abc" do
        // nothing.
        frequencyField.setOnAction(event -> {
            final Double frequency = parse(frequencyField.getText());
            if (frequency != null && frequency > 0.0)
            {
                execute(new EditFrequencyCommand(document, frequency));
            }
        });
        algorithmBox.getItems().setAll(SpinSimAlgorithm.values());
        algorithmBox.setOnAction(event -> {
            // The algorithm is set on the context directly; the guard drops actions raised while
            // refresh sets the box's value.
            if (!refreshing)
            {
                context.setAlgorithm(algorithmBox.getValue());
            }
        });
        return new ToolBar(
            button(Messages.newSimulationActionName$, () -> execute(new SimulationDialog(this, true))),
            button(Messages.openSimulationActionName$,
                () -> execute(new OpenSimulationTask(this, new SimulationOptions()))),
            button(Messages.openSpectrumActionName$, () -> execute(new OpenSpectrumTask(this))),
            button(Messages.saveSimulationActionName$, () -> execute(new SaveSimulationTask(this, false))),
            button(Messages.saveAsSimulationActionName$, () -> execute(new SaveSimulationTask(this, true))),
            new Separator(),
            new Label(Messages.frequencyLabel$), frequencyField,
            new Label(Messages.algorithmLabel$), algorithmBox);
    }

    private VBox createEditor()
    {
        systemBox.setMaxWidth(Double.MAX_VALUE);
        systemBox.setOnAction(event -> {
            if (!refreshing && systemBox.getSelectionModel().getSelectedIndex() >= 0)
            {
                context.setIndex(systemBox.getSelectionModel().getSelectedIndex());
            }
        });
        definitionList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        definitionList.getSelectionModel().getSelectedIndices().addListener(
            (ListChangeListener<Integer>) change -> {
                if (!refreshing)
                {
                    // The selected rows are copied into a sorted set, so selecting row 3 and then
                    // row 1 gives {1, 3}.
                    context.setSelection(new TreeSet<>(definitionList.getSelectionModel().getSelectedIndices()));
                }
            });
        protonSpinner.valueProperty().addListener((observable, was, protons) -> {
            // Proton counts are changed only when exactly one definition is selected; the command
            // names the current system and that definition.
            final int peak = selectedPeak();
            if (!refreshing && peak >= 0)
            {
                execute(new EditProtonsCommand(document, context.getIndex(), peak, protons));
            }
        });
        widthField.setOnAction(event -> {
            // Needs a number that parses and exactly one selected definition; the command is built
            // with createDirect for the current system and that definition.
            final Double width = parse(widthField.getText());
            final int peak = selectedPeak();
            if (width != null && peak >= 0)
            {
                execute(AdjustWidthCommand.createDirect(document, context.getIndex(), peak, width));
            }
        });
        final VBox editor = new VBox(Sizes.em(0.4),
            new Label(Messages.spinSystemLabel$), systemBox, scalingLabel,
            new Label(Messages.spinDefinitionsLabel$), definitionList,
            new Label(Messages.protonsLabel$), protonSpinner,
            new Label(Messages.widthLabel$), widthField,
            removeDefinitionButton, reassignButton, removeSystemButton);
        VBox.setVgrow(definitionList, Priority.ALWAYS);
        editor.setPadding(new Insets(Sizes.em(0.5)));
        editor.setPrefWidth(Sizes.em(16));
        return editor;
    }

    /** Shows the context: the spectrum, the simulated spectrum and the editor's values. On the FX thread. */
    private void refresh()
    {
        // Set before try and cleared in finally, so an exception in refresh cannot leave the
        // guarded listeners muted.
        refreshing = true;
        try
        {
            // Compared by identity: the chart gets the peak list only when the context holds a
            // different object, not on every refresh.
            if (chartPane.getChartState().getSpectrum() != context.getPeakList())
            {
                chartPane.getChartState().setSpectrum(context.getPeakList());
            }
            final SpinSpectra spectra = context.getSpectra();
            // Without spectra the curve loses its source; otherwise its source ignores the
            // requested range and returns the one curve built here.
            final PeakMapCurve curve = spectra == null ? null : new PeakMapCurve(spectra.getAmplitudes(), chartPane);
            simulationCurve.setSource(curve == null ? null : range -> curve);

            // Needs a peak list in the context, as its magnet frequency is read here.
            frequencyField.setText(Formats.DECIMAL.format(context.getPeakList().getMagnetFreq()));
            algorithmBox.setValue(context.getAlgorithm());
            final Simulation simulation = context.getSimulation();
            final int spin = context.getIndex();
            final List<String> systems = new ArrayList<>();
            // Systems are named from 1: a simulation with 3 spin systems lists names for 1, 2 and
            // 3.
            for (int i = 0; simulation != null && i < simulation.getSpinCount(); i++)
            {
                systems.add(Messages.printf(Messages.spinSystemName$, i + 1));
            }
            final List<String> definitions = new ArrayList<>();
            // With no system selected (index -1) the definition list is left empty.
            for (int peak = 0; spin >= 0 && peak < simulation.getPeakCount(spin); peak++)
            {
                definitions.add(SpinChooser.definitionName(simulation, spin, peak));
            }
            // lists are replaced only when they change, so that a selection being made is not disturbed
            if (!systemBox.getItems().equals(systems))
            {
                systemBox.getItems().setAll(systems);
            }
            systemBox.getSelectionModel().select(spin);
            scalingLabel.setText(spin < 0 ? "" : Messages.printf(Messages.scalingFactorLabel$,
                Formats.DECIMAL.format(simulation.getScalingFactor(spin))));
            if (!definitionList.getItems().equals(definitions))
            {
                definitionList.getItems().setAll(definitions);
            }
            // Compared as sets, so order does not matter; only a different selection clears and
            // reselects the rows.
            if (!context.getSelection().equals(new TreeSet<>(definitionList.getSelectionModel().getSelectedIndices())))
            {
                definitionList.getSelectionModel().clearSelection();
                context.getSelection().forEach(definitionList.getSelectionModel()::select);
            }
            // The proton and width controls are enabled only for a single selected definition, and
            // only then filled with its values.
            final int peak = selectedPeak();
            protonSpinner.setDisable(peak < 0);
            widthField.setDisable(peak < 0);
            if (peak >= 0)
            {
                protonSpinner.getValueFactory().setValue(simulation.getProtonCount(spin, peak));
                widthField.setText(Formats.DECIMAL.format(simulation.getSpinWidth(spin, peak)));
            }
            removeDefinitionButton.setDisable(context.getSelection().isEmpty());
            reassignButton.setDisable(context.getSelection().isEmpty());
            // Needs at least two systems, so the last one stays: with one system the button is
            // disabled.
            removeSystemButton.setDisable(simulation == null || spin < 0 || simulation.getSpinCount() < 2);
        }
        finally
        {
            refreshing = false;
        }
    }

    /** @return the one selected spin definition, or -1 unless exactly one is selected */
    private int selectedPeak()
    {
        final Set<Integer> selection = context.getSelection();
        // A selection of {2} gives 2; an empty one or {1, 4} gives -1.
        return selection.size() == 1 ? selection.iterator().next() : -1;
    }

    private static Double parse(String text)
    {
        try
        {
            // Surrounding blanks are trimmed: " 400 " gives 400.0; Double.valueOf also accepts
            // forms such as "1e2".
            return Double.valueOf(text.trim());
        }
        catch (NumberFormatException e)
        {
            // Null stands for text that is not a number; each caller then does nothing.
            return null;
        }
    }

    private static Button button(String text, Runnable action)
    {
        final Button button = new Button(text);
        button.setOnAction(event -> action.run());
        button.setMaxWidth(Double.MAX_VALUE);
        return button;
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    /** @return the document: the simulation context and its chart */
    public SimulatorDocument getDocument()
    {
        return document;
    }

    /** @return the state of the simulation's file */
    @Override
    public SpinContext getLicenseState()
    {
        // The same context serves as the license state that SaveSimulationTask writes and
        // SimulationDialog resets.
        return context;
    }
}
