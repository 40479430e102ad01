package bratenia.ccma.profiler.dialog.bins.wizard;

import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.ccma.profiler.dialog.export.pdata.PDataExporter;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * The Spectral Binning wizard: the spectra and the output folder, then how the bins are made, the excluded regions,
 * the line binned and the normalization. Its outcome is a {@link BinningTypes}.
 */
public final class BinningWizard extends Wizard
{
    /** @param controller the Profiler window */
    public BinningWizard(AppController controller)
    {
        super(new BinningTypes(), ProfilerMessages.binningWizardTitle$, true, controller.getStage());
        final BinningWizard wizard = this;
        bratenia.utils.fxthread.FxThreads.runAndWaitSafely(() -> {
            addStep(new FilesStep(wizard));
            addStep(new MethodStep(wizard));
        });
    }

    /** The spectra and the output folder. */
    private static final class FilesStep extends WizardStep
    {
        private final List<Path> files = Lists.newArrayList();
        private final TextField sources = new TextField();
        private final TextField output = new TextField();

        FilesStep(Wizard wizard)
        {
            super("binningFiles", wizard, ProfilerMessages.binningWiz1Summary$);
            sources.setEditable(false);
            sources.setPrefColumnCount(28);
            final Button chooseSources = new Button("...");
            chooseSources.setOnAction(event -> {
                final FileChooser2 chooser = new FileChooser2(wizard.getStage());
                chooser.setTitle(ProfilerMessages.binningWiz1SourceChooserTitle$);
                chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);
                final List<Path> chosen = chooser.chooseFiles(wizard.getStage());
                if (chosen != null)
                {
                    files.clear();
                    files.addAll(PDataExporter.findCnxFiles(chosen));
                    sources.setText(ProfilerMessages.printf(ProfilerMessages.pluralize(
                        ProfilerMessages.binningWiz1SourceCNXInfoText$, files.size() != 1), files.size()));
                    update();
                }
            });
            final Button chooseOutput = new Button("...");
            chooseOutput.setOnAction(event -> {
                final FileChooser2 chooser = new FileChooser2(wizard.getStage());
                chooser.setTitle(ProfilerMessages.binningWiz1OutputChooserTitle$);
                final Path chosen = chooser.showDirectoryDialog(wizard.getStage());
                if (chosen != null)
                {
                    output.setText(chosen.toString());
                }
            });
            output.textProperty().addListener((observable, was, is) -> update());
            final GridPane grid = new GridPane();
            grid.setHgap(Sizes.em(0.5));
            grid.setVgap(Sizes.em(0.5));
            grid.addRow(0, new Label(ProfilerMessages.binningWiz1SourceFilesLabel$), sources, chooseSources);
            grid.addRow(1, new Label(ProfilerMessages.binningWiz1OutputDirLabel$), output, chooseOutput);
            getChildren().add(new VBox(Sizes.em(0.5), grid, new Label(ProfilerMessages.binningWiz1OutputInfoLabel$)));
            update();
        }

        private void update()
        {
            final BinningTypes settings = (BinningTypes) getWizard().getResult();
            settings.setFiles(ImmutableSet.copyOf(files));
            final String dir = output.getText() == null ? "" : output.getText().trim();
            settings.setOutputDirectory(dir.isEmpty() ? null : Paths.get(dir));
            if (files.isEmpty())
            {
                showStatus(sources.getText() == null || sources.getText().isEmpty()
                    ? ProfilerMessages.binningWiz1SourceFolderWarningText$
                    : ProfilerMessages.binningWiz1SourceNoCNXWarningText$, IconLabel.Status.WARN);
            }
            else if (dir.isEmpty())
            {
                showStatus(ProfilerMessages.binningWiz1OutputFolderWarningText$, IconLabel.Status.WARN);
            }
            else
            {
                setStatusMessage(null);
            }
            setComplete(!files.isEmpty() && !dir.isEmpty());
        }
    }

    /** How the bins are made, the excluded regions, the line binned and the normalization. */
    private static final class MethodStep extends WizardStep
    {
        private final RadioButton standard = new RadioButton(ProfilerMessages.binningWiz3SizeBinsRadioButtonText$);
        private final RadioButton number = new RadioButton(ProfilerMessages.binningWiz3NumBinsRadioButtonText$);
        private final RadioButton targeted = new RadioButton(ProfilerMessages.binningWiz3TargetedRadioButtonText$);
        private final RadioButton custom = new RadioButton(ProfilerMessages.binningWiz3CustomRadioButtonText$);
        private final TextField size = new TextField("0.04");
        private final TextField range = new TextField("0.5-10");
        private final ComboBox<CompoundSet> sets = new ComboBox<>();
        private final TextField file = new TextField();
        private final TextField excluded = new TextField("4.7-4.9");
        private final RadioButton spectrum = new RadioButton(ProfilerMessages.binningWiz5SpectrumRadioButtonText$);
        private final RadioButton subtraction = new RadioButton(ProfilerMessages.binningWiz5SubtractionRadioButtonText$);
        private final RadioButton totalArea = new RadioButton(ProfilerMessages.binningWiz6TotalAreaRadioButtonText$);
        private final RadioButton standardized = new RadioButton(ProfilerMessages.binningWiz6StandardizedRadioButtonText$);

        MethodStep(Wizard wizard)
        {
            super("binningMethod", wizard, ProfilerMessages.binningWiz3Summary$);
            final ToggleGroup methods = new ToggleGroup();
            for (RadioButton button : List.of(standard, number, targeted, custom))
            {
                button.setToggleGroup(methods);
                button.setOnAction(event -> update());
            }
            standard.setSelected(true);
            final ToggleGroup lines = new ToggleGroup();
            spectrum.setToggleGroup(lines);
            subtraction.setToggleGroup(lines);
            spectrum.setSelected(true);
            final ToggleGroup normalizations = new ToggleGroup();
            totalArea.setToggleGroup(normalizations);
            standardized.setToggleGroup(normalizations);
            totalArea.setSelected(true);
            for (RadioButton button : List.of(spectrum, subtraction, totalArea, standardized))
            {
                button.setOnAction(event -> update());
            }
            sets.setItems(FXCollections.observableArrayList(ChangeManager.getStore().getSets()));
            sets.setOnAction(event -> update());
            final Button chooseFile = new Button("...");
            chooseFile.setOnAction(event -> {
                final FileChooser2 chooser = new FileChooser2(wizard.getStage());
                chooser.setTitle(ProfilerMessages.binningWiz3CustomChooserTitle$);
                final Path chosen = chooser.showOpenDialog(wizard.getStage());
                if (chosen != null)
                {
                    file.setText(chosen.toString());
                }
            });
            for (TextField field : List.of(size, range, file, excluded))
            {
                field.textProperty().addListener((observable, was, is) -> update());
            }
            final GridPane grid = new GridPane();
            grid.setHgap(Sizes.em(0.5));
            grid.setVgap(Sizes.em(0.5));
            grid.addRow(0, new Label(ProfilerMessages.binningWiz3StandardRadioButtonText$), range);
            grid.addRow(1, standard, size);
            grid.addRow(2, number);
            grid.addRow(3, targeted, sets);
            grid.addRow(4, custom, file, chooseFile);
            grid.addRow(5, new Label(ProfilerMessages.binningWiz4ExcRegionsLabelText$), excluded);
            grid.addRow(6, new Label(ProfilerMessages.binningWiz5Summary$), spectrum, subtraction);
            grid.addRow(7, new Label(ProfilerMessages.binningWiz6Summary$), totalArea, standardized);
            getChildren().add(grid);
            update();
        }

        private void update()
        {
            final BinningTypes settings = (BinningTypes) getWizard().getResult();
            final BinningTypes.TargetLine line = subtraction.isSelected()
                ? BinningTypes.TargetLine.SUBTRACTION : BinningTypes.TargetLine.SPECTRUM;
            final BinningTypes.Normalization normalization = standardized.isSelected()
                ? BinningTypes.Normalization.STANDARDIZED : BinningTypes.Normalization.TOTAL_AREA;
            final DoubleRange[] regions = parseRegions(excluded.getText());
            BinningConfig config = null;
            String problem = null;
            if (regions == null)
            {
                problem = ProfilerMessages.binningWiz4InvalidRegionsWarningText$;
            }
            else if (standard.isSelected() || number.isSelected())
            {
                final DoubleRange[] parsed = parseRegions(range.getText());
                final Double value = parseNumber(size.getText());
                if (parsed == null || parsed.length != 1 || !(parsed[0].width() > 0.0))
                {
                    problem = ProfilerMessages.binningWiz3RangeTooShortMsg$;
                }
                else if (value == null || !(value > 0.0))
                {
                    problem = ProfilerMessages.binningWiz3MinBinSizeWarningText$;
                }
                else if (standard.isSelected() && value > parsed[0].width())
                {
                    problem = ProfilerMessages.binningWiz3SizeExceedsRangeWarningText$;
                }
                else
                {
                    config = BinningConfig.ofStandard(value, number.isSelected(), parsed[0], regions, line,
                        normalization);
                }
            }
            else if (targeted.isSelected())
            {
                if (sets.getValue() == null)
                {
                    problem = ProfilerMessages.binningWiz3MissingCompSetMsg$;
                }
                else
                {
                    config = BinningConfig.ofTargeted(sets.getValue().getUuid(), regions, line, normalization);
                }
            }
            else if (file.getText() == null || file.getText().trim().isEmpty())
            {
                problem = ProfilerMessages.binningWiz3CustomNoFileWarningText$;
            }
            else
            {
                config = BinningConfig.ofCustom(Paths.get(file.getText().trim()), regions, line, normalization);
            }
            settings.setConfiguration(config);
            if (problem != null)
            {
                showStatus(problem, IconLabel.Status.WARN);
            }
            else
            {
                setStatusMessage(null);
            }
            setComplete(config != null);
        }

        private static Double parseNumber(String text)
        {
            try
            {
                return Double.valueOf(text.trim());
            }
            catch (NumberFormatException | NullPointerException e)
            {
                return null;
            }
        }

        /** @return the ranges of "a-b, c-d" text, or null if it is not such text */
        static DoubleRange[] parseRegions(String text)
        {
            final List<DoubleRange> regions = Lists.newArrayList();
            if (text != null && !text.trim().isEmpty())
            {
                for (String part : text.split(","))
                {
                    final String[] ends = part.trim().split("(?<=\\d)\\s*-\\s*");
                    final Double lower = ends.length == 2 ? parseNumber(ends[0]) : null;
                    final Double upper = ends.length == 2 ? parseNumber(ends[1]) : null;
                    if (lower == null || upper == null)
                    {
                        return null;
                    }
                    regions.add(new DoubleRange(Math.min(lower, upper), Math.max(lower, upper)));
                }
            }
            return regions.toArray(new DoubleRange[0]);
        }
    }
}
