/*
 * A wizard that gathers the choices for spectral binning into its result, a BinningTypes. The
 * steps run in a fixed order: FilesStep, an optional ConfigStep, MethodStep, RegionsStep, then a
 * ChoiceStep for the line binned and one for the normalization. Each step re-checks itself
 * whenever its controls change, and then calls configure(). configure() merges the partial
 * configuration from the method step, the parsed excluded regions and the two choices into one
 * BinningConfig stored in the result. It sets a null configuration while the method or regions are
 * invalid. A configuration file read in ConfigStep is pushed back into the later steps through
 * load().
 */
package bratenia.ccma.profiler.dialog.bins.wizard;

import bratenia.ccma.binning.BinDefFileIo;
import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.binning.BinningConfigSerializer;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.bins.BinEntry;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.BackgroundTask;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.file.FileFilter;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * The Spectral Binning wizard: the spectra and the output folder, optionally the configuration of an earlier
 * binning to start from, then how the bins are made, the excluded regions, the line binned and the normalization.
 * Its outcome is a {@link BinningTypes}, whose configuration is made once all the steps are complete.
 */
public final class BinningWizard extends Wizard
{
    /** The most bins an Excel workbook has columns for; more are written as tab-separated text only. */
    private static final int XLSX_MAX_BINS = 16382;

    /**
     * Shown on the files step but read by ConfigStep, whose listener includes that step only while
     * this box is checked; it is a field so both steps can reach it.
     */
    private final CheckBox importConfig = new CheckBox(ProfilerMessages.binningWiz1ImportConfigCheckboxText$);
    /**
     * Each of these four stays null until its step's constructor has returned and the assignment
     * in the wizard's constructor runs, which is why configure() checks all of them.
     */
    private MethodStep method;
    private RegionsStep regions;
    private ChoiceStep<BinningTypes.TargetLine> line;
    private ChoiceStep<BinningTypes.Normalization> normalization;

    /** @param controller the Profiler window */
    public BinningWizard(AppController controller)
    {
        // The new BinningTypes becomes the wizard's result, which settings() casts back.
        super(new BinningTypes(), ProfilerMessages.binningWizardTitle$, true, controller.getStage());
        // The steps build JavaFX controls, so they are made through FxThreads rather than on the
        // caller's thread.
        FxThreads.runAndWaitSafely(() -> {
            addStep(new FilesStep());
            addStep(new ConfigStep());
            // The assignment happens only after MethodStep's constructor, whose own refresh()
            // calls configure() while method is still null, so that call does nothing.
            addStep(method = new MethodStep());
            addStep(regions = new RegionsStep());
            // The ChoiceStep constructors select their first option, which fires configure(), but
            // line and normalization are still null then.
            addStep(line = new ChoiceStep<>("binningLine", ProfilerMessages.binningWiz5Summary$,
                BinningTypes.TargetLine.values(),
                new String[] {ProfilerMessages.binningWiz5SpectrumRadioButtonText$,
                    ProfilerMessages.binningWiz5SubtractionRadioButtonText$},
                new String[] {ProfilerMessages.binningWiz5SpectrumDescText$,
                    ProfilerMessages.binningWiz5SubtractionDescText$}));
            addStep(normalization = new ChoiceStep<>("binningNormalization", ProfilerMessages.binningWiz6Summary$,
                BinningTypes.Normalization.values(),
                new String[] {ProfilerMessages.binningWiz6TotalAreaRadioButtonText$,
                    ProfilerMessages.binningWiz6StandardizedRadioButtonText$},
                new String[] {ProfilerMessages.binningWiz6TotalAreaDescText$,
                    ProfilerMessages.binningWiz6StandardizedDescText$}));
            // The first call in which all four fields are set, so the defaults become the result's
            // configuration: bins of 0.04 over 0.5-10, with 4.7-4.9 excluded, SPECTRUM and
            // TOTAL_AREA.
            configure();
        });
    }

    private BinningTypes settings()
    {
        return (BinningTypes) getResult();
    }

    /** Makes the configuration of the choices, or none while a step is not complete. */
    private void configure()
    {
        // Guards the calls made while the steps are still being built in the constructor.
        if (method != null && regions != null && line != null && normalization != null)
        {
            // Invalid region text gives null here, and the result's configuration is then null
            // too. MethodStep.configFor also returns null while the method choices are invalid.
            final DoubleRange[] excluded = parseRegions(regions.field.getText());
            settings().setConfiguration(excluded == null ? null
                : method.configFor(excluded, line.get(), normalization.get()));
        }
    }

    /** Shows the choices of a configuration read from a file, which the user may then change. */
    private void load(BinningConfig config)
    {
        // Each setter below may itself call configure() through its step's listeners, but only
        // when a value actually changes. The last call makes sure the result reflects the loaded
        // file even if nothing changed.
        method.load(config);
        regions.field.setText(formatRegions(config.getExcludeRegions()));
        line.set(config.getTargetLine());
        normalization.set(config.getNormalization());
        configure();
    }

    private static Double parseNumber(String text)
    {
        // Null text and text that is not a number both give null, so callers only test for null.
        // Their checks such as !(value > 0.0) also reject NaN.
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
        // Blank or null text gives an empty array rather than null, so having no excluded regions
        // counts as valid.
        final List<DoubleRange> regions = Lists.newArrayList();
        if (text != null && !text.trim().isEmpty())
        {
            for (String part : text.split(","))
            {
                // Splits only at a hyphen that follows a digit, so the sign of a negative bound
                // and an exponent's minus stay with their number. For example, "-0.5 - 10" gives
                // "-0.5" and "10", and "1e-3-2" gives "1e-3" and "2".
                final String[] ends = part.trim().split("(?<=\\d)\\s*-\\s*");
                // Anything other than exactly two ends, such as "3-4-5" or "7", leaves both null.
                final Double lower = ends.length == 2 ? parseNumber(ends[0]) : null;
                final Double upper = ends.length == 2 ? parseNumber(ends[1]) : null;
                if (lower == null || upper == null)
                {
                    // One bad part rejects the whole text, not just that region.
                    return null;
                }
                // The ends may come in either order, so "10-0.5" gives the same region as
                // "0.5-10".
                regions.add(new DoubleRange(Math.min(lower, upper), Math.max(lower, upper)));
            }
        }
        return regions.toArray(new DoubleRange[0]);
    }

    private static String formatRegions(DoubleRange[] regions)
    {
        // Writes regions in the form parseRegions reads back, using Double's string form. For
        // example, 4.7..4.9 becomes "4.7-4.9", and an empty array becomes "", which parses to no
        // regions.
        final List<String> parts = Lists.newArrayList();
        for (DoubleRange region : regions)
        {
            parts.add(region.lowerBound() + "-" + region.upperBound());
        }
        return String.join(", ", parts);
    }

    private FileChooserControl chooser(String title, FileChooserControl.ChooserMode mode, Runnable onChosen)
    {
        // Each control gets its own chooser, owned by the wizard's stage; onChosen runs after the
        // user picks files.
        final FileChooser2 files = new FileChooser2(getStage());
        files.setTitle(title);
        final FileChooserControl control = new FileChooserControl(title, files, mode);
        control.setOnFilesChosen(event -> onChosen.run());
        return control;
    }

    private static GridPane grid()
    {
        // The shared layout of the steps: a grid with half-em gaps between its cells.
        final GridPane grid = new GridPane();
        grid.setHgap(Sizes.em(0.5));
        grid.setVgap(Sizes.em(0.5));
        return grid;
    }

    /** The spectra, found in the chosen files and folders, and the output folder. */
    private final class FilesStep extends WizardStep
    {
        /**
         * Choosing sources starts a search for the spectra, while choosing the output folder only
         * re-checks the step.
         */
        private final FileChooserControl sources = chooser(ProfilerMessages.binningWiz1SourceChooserTitle$,
            FileChooserControl.ChooserMode.MULTI_OPEN, this::search);
        private final FileChooserControl output = chooser(ProfilerMessages.binningWiz1OutputChooserTitle$,
            FileChooserControl.ChooserMode.DIRECTORY, this::refresh);

        FilesStep()
        {
            super("binningFiles", BinningWizard.this, ProfilerMessages.binningWiz1Summary$);
            sources.getChooser().getExtensionFilters().add(FileChooser2.CNX_FILTER);
            final GridPane grid = grid();
            grid.addRow(0, new Label(ProfilerMessages.binningWiz1SourceFilesLabel$), sources);
            grid.addRow(1, new Label(ProfilerMessages.binningWiz1OutputDirLabel$), output);
            getChildren().add(new VBox(Sizes.em(0.75), grid, new Label(ProfilerMessages.binningWiz1OutputInfoLabel$),
                importConfig));
            // Called once here so the step opens with its warning shown and stays incomplete until
            // files are found.
            refresh();
        }

        private void search()
        {
            // The search runs on the wizard's runner over the chosen paths and keeps only files
            // with the CNX extensions; its results replace any found earlier.
            getRunner().execute(new BackgroundTask(this, sources.getPaths().toArray(new Path[0]),
                new FileFilter(FileFormat.CNX.getExtensions()))
            {
                @Override
                protected String getDelayMessage()
                {
                    return ProfilerMessages.binningWiz1DelayDialogText$;
                }

                @Override
                protected void onFinished()
                {
                    // A cancelled search leaves no files, so the step becomes incomplete again.
                    settings().setFiles(isCancelled() ? ImmutableSet.of() : getFoundFiles());
                    refresh();
                }
            });
        }

        private void refresh()
        {
            final Set<Path> files = settings().getFiles();
            final Path dir = output.getPath();
            // The output folder is published on every check, even while no spectra are found yet.
            settings().setOutputDirectory(dir);
            // Warnings are ranked: with no spectra, whether any sources were chosen at all; then a
            // missing output folder; then an existing results file that would be overwritten.
            // Otherwise the count of spectra is shown.
            if (files.isEmpty())
            {
                showStatus(sources.getPaths().isEmpty() ? ProfilerMessages.binningWiz1SourceFolderWarningText$
                    : ProfilerMessages.binningWiz1SourceNoCNXWarningText$, IconLabel.Status.WARN);
            }
            else if (dir == null)
            {
                showStatus(ProfilerMessages.binningWiz1OutputFolderWarningText$, IconLabel.Status.WARN);
            }
            else if (Files.exists(dir.resolve(ProfilerMessages.spectralBinningResultsFileName$)))
            {
                showStatus(ProfilerMessages.binningWiz1OverwriteWarningText$, IconLabel.Status.WARN);
            }
            else
            {
                showStatus(ProfilerMessages.printf(ProfilerMessages.pluralize(
                    ProfilerMessages.binningWiz1SourceCNXInfoText$, files.size() != 1), files.size()),
                    IconLabel.Status.INFO);
            }
            // An existing results file only warns; completeness depends only on having spectra and
            // a folder.
            setComplete(!files.isEmpty() && dir != null);
        }
    }

    /** The configuration file of an earlier binning, whose settings the next steps start from. */
    private final class ConfigStep extends WizardStep
    {
        private final FileChooserControl file = chooser(ProfilerMessages.binningWiz2ConfigChooserTitle$,
            FileChooserControl.ChooserMode.MULTI_OPEN, this::read);

        ConfigStep()
        {
            super("binningConfig", BinningWizard.this, ProfilerMessages.binningWiz2Summary$);
            // The chooser offers XML files, the form the configuration serializer reads.
            file.getChooser().getExtensionFilters().add(
                FileChooser2.createFilter(ProfilerMessages.binningWiz2ConfigFileFilterText$, ".xml"));
            final GridPane grid = grid();
            grid.addRow(0, new Label(ProfilerMessages.binningWiz2ConfigChooserLabel$), file);
            getChildren().add(new VBox(Sizes.em(0.75), new Label(ProfilerMessages.binningWiz2DescriptionText$), grid));
            // The step is part of the wizard only while the import box is checked; it starts
            // excluded and with a warning until a file is read.
            importConfig.selectedProperty().addListener((observable, was, is) -> setIncluded(is));
            setIncluded(false);
            showStatus(ProfilerMessages.binningWiz2NoConfigWarningText$, IconLabel.Status.WARN);
        }

        /** Reads the chosen file on the wizard's runner, since the configuration is not read on the FX thread. */
        private void read()
        {
            // The path is taken on the FX thread before the work moves to the runner.
            final Path path = file.getPath();
            getRunner().execute(new BaseCommand(false, false)
            {
                @Override
                public void run()
                {
                    super.run();
                    final Object config;
                    // The delay dialog stays open while the file is read and is closed by
                    // try-with-resources before the result is handed back.
                    try (DelayDialog delay = DelayDialog.create(ProfilerMessages.binningWiz2LoadingDelayDialogText$,
                        getStage()))
                    {
                        config = new BinningConfigSerializer().readFile(path);
                    }
                    // Loading touches the later steps' controls, so it is run through FxThreads
                    // rather than on the runner.
                    FxThreads.runAndWaitSafely(() -> show(config));
                }
            });
        }

        private void show(Object config)
        {
            // Anything other than a BinningConfig, null included, is treated as an invalid file;
            // values loaded earlier stay in the later steps.
            if (config instanceof BinningConfig)
            {
                load((BinningConfig) config);
                setStatusMessage(null);
            }
            else
            {
                showStatus(ProfilerMessages.binningWiz2InvalidConfigWarningText$, IconLabel.Status.WARN);
            }
            setComplete(config instanceof BinningConfig);
        }
    }

    /** How the bins are made: evenly over a range, around the clusters of a compound set, or as a file defines. */
    private final class MethodStep extends WizardStep
    {
        private final RadioButton standard = new RadioButton(ProfilerMessages.binningWiz3SizeBinsRadioButtonText$);
        private final RadioButton number = new RadioButton(ProfilerMessages.binningWiz3NumBinsRadioButtonText$);
        private final RadioButton targeted = new RadioButton(ProfilerMessages.binningWiz3TargetedRadioButtonText$);
        private final RadioButton custom = new RadioButton(ProfilerMessages.binningWiz3CustomRadioButtonText$);
        private final TextField size = new TextField("0.04");
        private final TextField count = new TextField("100");
        private final TextField range = new TextField("0.5-10");
        private final ComboBox<CompoundSet> sets = new ComboBox<>();
        private final FileChooserControl file = chooser(ProfilerMessages.binningWiz3CustomChooserTitle$,
            FileChooserControl.ChooserMode.MULTI_OPEN, this::refresh);
        /**
         * The method choices alone, built with placeholder regions, line and normalization, or
         * null while they are invalid; configFor swaps in the real values.
         */
        private BinningConfig config;

        MethodStep()
        {
            super("binningMethod", BinningWizard.this, ProfilerMessages.binningWiz3Summary$);
            final ToggleGroup methods = new ToggleGroup();
            // One toggle group, so only one method can be selected at a time; each button
            // re-checks the step.
            for (RadioButton button : List.of(standard, number, targeted, custom))
            {
                button.setToggleGroup(methods);
                button.setOnAction(event -> refresh());
            }
            standard.setSelected(true);
            // The list of compound sets is taken once, when the step is built.
            sets.setItems(FXCollections.observableArrayList(ChangeManager.getStore().getSets()));
            sets.setOnAction(event -> refresh());
            for (TextField field : List.of(size, count, range))
            {
                field.textProperty().addListener((observable, was, is) -> refresh());
            }
            final GridPane grid = grid();
            grid.addRow(0, new Label(ProfilerMessages.binningWiz3StandardRadioButtonText$), range);
            grid.addRow(1, standard, size);
            grid.addRow(2, number, count);
            grid.addRow(3, targeted, sets);
            grid.addRow(4, custom, file);
            getChildren().add(grid);
            refresh();
        }

        /** @return the configuration of these choices and those of the later steps, or null if they are not valid */
        BinningConfig configFor(DoubleRange[] excluded, BinningTypes.TargetLine targetLine,
                BinningTypes.Normalization norm)
        {
            // Null while the method choices are invalid, so configure() then stores no
            // configuration.
            if (config == null)
            {
                return null;
            }
            switch (config.getMethod())
            {
                case STANDARD:
                    return BinningConfig.ofStandard(config.getSize(), config.getByNumber(), config.getRange(),
                        excluded, targetLine, norm);
                case TARGETED:
                    return BinningConfig.ofTargeted(config.getCsetUuid(), excluded, targetLine, norm);
                // CUSTOM is the only remaining method.
                default:
                    return BinningConfig.ofCustom(config.getBinDefFile(), excluded, targetLine, norm);
            }
        }

        void load(BinningConfig loaded)
        {
            switch (loaded.getMethod())
            {
                // With a bin count, the size value holds the count. For example, a size of 100.0
                // fills the count field with "100" and leaves the size field as it was.
                case STANDARD:
                    (loaded.getByNumber() ? number : standard).setSelected(true);
                    if (loaded.getByNumber())
                    {
                        count.setText(String.valueOf(Math.round(loaded.getSize())));
                    }
                    else
                    {
                        size.setText(String.valueOf(loaded.getSize()));
                    }
                    // The single range is written through formatRegions so that parseRegions reads
                    // it back as exactly one region.
                    range.setText(formatRegions(new DoubleRange[] {loaded.getRange()}));
                    break;
                case TARGETED:
                    targeted.setSelected(true);
                    sets.setValue(ChangeManager.getStore().get(loaded.getCsetUuid()));
                    break;
                default:
                    custom.setSelected(true);
                    file.getPaths().setAll(loaded.getBinDefFile());
                    break;
            }
            // Re-validates the loaded values, which may name a set or file that is no longer
            // usable.
            refresh();
        }

        private void refresh()
        {
            // These placeholders go into the partial configuration; configFor replaces them.
            final BinningTypes.TargetLine noLine = BinningTypes.TargetLine.SPECTRUM;
            final BinningTypes.Normalization noNorm = BinningTypes.Normalization.TOTAL_AREA;
            final DoubleRange[] none = new DoubleRange[0];
            String problem = null;
            String info = null;
            // Cleared first, so every path that finds a problem leaves the step incomplete.
            config = null;
            if (standard.isSelected() || number.isSelected())
            {
                final DoubleRange[] parsed = parseRegions(range.getText());
                final Double value = parseNumber((standard.isSelected() ? size : count).getText());
                // The range must parse to exactly one region of positive width; !(… > 0.0) also
                // rejects NaN.
                if (parsed == null || parsed.length != 1 || !(parsed[0].width() > 0.0))
                {
                    problem = ProfilerMessages.binningWiz3RangeTooShortMsg$;
                }
                else if (value == null || !(value > 0.0) || number.isSelected() && Math.rint(value) != value)
                {
                    problem = ProfilerMessages.binningWiz3MinBinSizeWarningText$;
                }
                else if (standard.isSelected() && value > parsed[0].width())
                {
                    problem = ProfilerMessages.binningWiz3SizeExceedsRangeWarningText$;
                }
                else
                {
                    config = BinningConfig.ofStandard(value, number.isSelected(), parsed[0], none, noLine, noNorm);
                    // Estimates the bin count for the Excel limit. For example, 0.5-10 with size
                    // 0.04 gives ceil(9.5 / 0.04) = 238 bins, far below 16382, so no note is
                    // shown.
                    final double bins = number.isSelected() ? value : Math.ceil(parsed[0].width() / value);
                    info = bins > XLSX_MAX_BINS ? ProfilerMessages.binningWiz3ExcelTooManColsMsg$ : null;
                }
            }
            else if (targeted.isSelected())
            {
                final CompoundSet set = sets.getValue();
                // The keys are looked up only when a set is chosen; an empty set of keys blocks
                // the step.
                final Set<CompoundKey> keys = set == null ? ImmutableSet.of()
                    : ChangeManager.getInfoSource().getCompoundKeys(ImmutableSet.of(set), false);
                if (set == null)
                {
                    problem = ProfilerMessages.binningWiz3MissingCompSetMsg$;
                }
                else if (keys.isEmpty())
                {
                    problem = ProfilerMessages.binningWiz3EmptyCompSetMsg$;
                }
                else
                {
                    config = BinningConfig.ofTargeted(set.getUuid(), none, noLine, noNorm);
                    // Compounds missing from the current instance only add a note; the
                    // configuration is still made.
                    info = keys.stream().allMatch(ChangeManager.getInstance()::isPresent) ? null
                        : ProfilerMessages.binningWiz3MissingCompCompSetMsg$;
                }
            }
            else if (file.getPath() == null)
            {
                problem = ProfilerMessages.binningWiz3CustomNoFileWarningText$;
            }
            else if (!Files.isReadable(file.getPath()))
            {
                problem = ProfilerMessages.binningWiz3CustomInvalidFileWarningText$;
            }
            else
            {
                // The bin file is read again on every check, so an edited file is picked up when
                // the step next refreshes.
                final List<BinEntry> bins = BinDefFileIo.readBinDefFile(file.getPath(), null, null);
                if (bins == null || bins.isEmpty())
                {
                    problem = ProfilerMessages.binningWiz3CustomInvalidBinsWarningText$;
                }
                else
                {
                    config = BinningConfig.ofCustom(file.getPath(), none, noLine, noNorm);
                    // Shows either the Excel column warning or the count of bins read.
                    info = bins.size() > XLSX_MAX_BINS ? ProfilerMessages.binningWiz3ExcelTooManColsMsg$
                        : ProfilerMessages.printf(ProfilerMessages.pluralize(
                            ProfilerMessages.binningWiz3CustomNumberBinsInfoText$, bins.size() != 1), bins.size());
                }
            }
            // A problem outranks a note, and with neither the status is cleared.
            if (problem != null)
            {
                showStatus(problem, IconLabel.Status.WARN);
            }
            else if (info != null)
            {
                showStatus(info, IconLabel.Status.INFO);
            }
            else
            {
                setStatusMessage(null);
            }
            // Completeness follows config, and configure() then passes the change on to the
            // result.
            setComplete(config != null);
            configure();
        }
    }

    /** The regions of the spectra that no bin reaches into. */
    private final class RegionsStep extends WizardStep
    {
        /**
         * The default excluded region, in ppm.
         */
        private final TextField field = new TextField("4.7-4.9");

        RegionsStep()
        {
            super("binningRegions", BinningWizard.this, ProfilerMessages.binningWiz4Summary$);
            field.setPrefColumnCount(24);
            field.textProperty().addListener((observable, was, is) -> refresh());
            final GridPane grid = grid();
            grid.addRow(0, new Label(ProfilerMessages.binningWiz4ExcRegionsLabelText$), field);
            grid.add(new Label(ProfilerMessages.binningWiz4ExampleLabelText$), 1, 1);
            getChildren().add(grid);
            refresh();
        }

        private void refresh()
        {
            // Blank text is valid and means no excluded regions; only text that cannot be parsed
            // makes the step incomplete.
            final boolean valid = parseRegions(field.getText()) != null;
            if (valid)
            {
                setStatusMessage(null);
            }
            else
            {
                showStatus(ProfilerMessages.binningWiz4InvalidRegionsWarningText$, IconLabel.Status.WARN);
            }
            setComplete(valid);
            configure();
        }
    }

    /** One of two choices, each described below them: the line binned, or the normalization. */
    private final class ChoiceStep<T> extends WizardStep
    {
        /**
         * Each button carries its enum value as user data, which get() and set() read.
         */
        private final ToggleGroup group = new ToggleGroup();
        private final Label description = new Label();

        ChoiceStep(String id, String summary, T[] values, String[] texts, String[] descriptions)
        {
            super(id, BinningWizard.this, summary);
            final VBox box = new VBox(Sizes.em(0.5));
            for (int i = 0; i < values.length; i++)
            {
                final RadioButton button = new RadioButton(texts[i]);
                final String text = descriptions[i];
                button.setToggleGroup(group);
                button.setUserData(values[i]);
                // Acts only when a button becomes selected, so one change of choice gives one
                // description update and one configure() call.
                button.selectedProperty().addListener((observable, was, is) -> {
                    if (is)
                    {
                        description.setText(text);
                        configure();
                    }
                });
                box.getChildren().add(button);
            }
            description.setWrapText(true);
            box.getChildren().addAll(new Label(ProfilerMessages.binningWizDescriptionLabelText$), description);
            getChildren().add(box);
            // The first value starts selected, so the step is complete from the start and get()
            // has a toggle to read.
            group.getToggles().get(0).setSelected(true);
            setComplete(true);
        }

        @SuppressWarnings("unchecked")
        T get()
        {
            // The cast holds because every toggle's user data is one of the values given to the
            // constructor.
            return (T) group.getSelectedToggle().getUserData();
        }

        void set(T value)
        {
            // Compares by identity, which suits enum constants; a value held by no toggle, null
            // included, leaves the selection as it is.
            group.getToggles().stream().filter(toggle -> toggle.getUserData() == value).forEach(
                toggle -> toggle.setSelected(true));
        }
    }
}
