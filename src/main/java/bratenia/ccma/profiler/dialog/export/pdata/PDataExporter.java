/*
 * Dialog that collects what a profiled-data export needs and turns it into a PDataResult when OK
 * is pressed. createContent builds and wires the controls; the source button expands the chosen
 * files and folders into CNX files through findCnxFiles, and the output path comes from a save
 * chooser or from typing. After each change updateState checks the choices again and enables OK
 * only when at least one CNX file was found and the output text forms a path. The concentration
 * unit is read from the project state only when OK is pressed, while the combined flag is fixed
 * when the dialog is constructed.
 */
package bratenia.ccma.profiler.dialog.export.pdata;

import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * The dialog of Export Data and Export for DM: the spectra (CNX files, or folders that hold them), the output file,
 * and the values written.
 */
public final class PDataExporter extends ChooserDialog<PDataResult>
{
    /** The name of the metadata file written beside the data matrix. */
    public static final String METADATA_FILE_NAME = ProfilerMessages.exportPDataDMMetadataFileName$;

    private final AppController controller;
    private final boolean combined;
    /**
     * The CNX files found, which may differ from what the user picked and sourceField shows.
     */
    private final List<Path> sources = Lists.newArrayList();
    private final TextField sourceField = new TextField();
    private final TextField outputField = new TextField();
    private final RadioButton concentrations = new RadioButton(ProfilerMessages.exportPDataWiz1aConcText$);
    private final RadioButton areas = new RadioButton(ProfilerMessages.exportPDataWiz1aAreaText$);
    private final CheckBox zero = new CheckBox(ProfilerMessages.exportPDataWiz1aZeroCheckBoxText$);

    /**
     * @param controller the Profiler window
     * @param combined true for the data matrix
     */
    public PDataExporter(AppController controller, boolean combined)
    {
        super(controller.getWindow(), combined ? ProfilerMessages.exportPDataDMWizardTitle$
            : ProfilerMessages.exportPDataWizardTitle$, null, true, true);
        this.controller = controller;
        this.combined = combined;
    }

    /** @return what the user chose to export, or null if the dialog was cancelled */
    public PDataResult showDialog()
    {
        display();
        return isCancelled() ? null : getResult();
    }

    @Override
    protected Region createContent()
    {
        // Sources can only come from the chooser, so the list and its field change together; the
        // output field stays editable.
        sourceField.setEditable(false);
        sourceField.setPrefColumnCount(28);
        outputField.setPrefColumnCount(28);
        final Button chooseSources = new Button("...");
        chooseSources.setOnAction(event -> chooseSources());
        final Button chooseOutput = new Button("...");
        chooseOutput.setOnAction(event -> chooseOutput());
        // Each edit of the output text checks the choices again, so OK follows what is typed.
        outputField.textProperty().addListener((observable, was, is) -> updateState());
        final ToggleGroup values = new ToggleGroup();
        concentrations.setToggleGroup(values);
        areas.setToggleGroup(values);
        concentrations.setSelected(true);

        final GridPane grid = new GridPane();
        grid.setHgap(Sizes.em(0.5));
        grid.setVgap(Sizes.em(0.5));
        grid.addRow(0, new Label(ProfilerMessages.exportPDataWiz1SourceFilefieldText$), sourceField, chooseSources);
        grid.addRow(1, new Label(ProfilerMessages.exportPDataWiz1OutputFilefieldText$), outputField, chooseOutput);
        final VBox content = new VBox(Sizes.em(0.75), new Label(ProfilerMessages.exportPDataWiz1LabelText$), grid,
            new HBox(Sizes.em(1.0), concentrations, areas), zero);
        // Sources start empty, so OK starts disabled.
        updateState();
        return content;
    }

    private void chooseSources()
    {
        final FileChooser2 chooser = new FileChooser2(getWindow());
        chooser.setTitle(ProfilerMessages.exportPDataWiz1SourceChooserTitle$);
        chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);
        final List<Path> chosen = chooser.chooseFiles(getWindow());
        // A cancelled chooser keeps the previous sources; a new choice replaces them.
        if (chosen != null)
        {
            sources.clear();
            sources.addAll(findCnxFiles(chosen));
            // The field lists the names as chosen, folders included, so it can show text while no
            // CNX file was found.
            sourceField.setText(chosen.stream().map(p -> FileUtils.fileName(p).toString())
                .collect(Collectors.joining(", ")));
            updateState();
        }
    }

    private void chooseOutput()
    {
        final FileChooser2 chooser = new FileChooser2(getWindow());
        chooser.setTitle(ProfilerMessages.exportPDataWiz1TargetChooserTitle$);
        chooser.getExtensionFilters().addAll(FileChooser2.TSV_FILTER, FileChooser2.CSV_FILTER, FileChooser2.XLSX_FILTER);
        final Path chosen = chooser.showSaveDialog(getWindow());
        if (chosen != null)
        {
            // The path goes in as chosen; outputPath adds the TSV extension only when it is not
            // .xlsx or .csv.
            outputField.setText(chosen.toString());
        }
    }

    /**
     * @param chosen CNX files and folders
     * @return the CNX files, and those the folders hold at any depth
     */
    public static List<Path> findCnxFiles(List<Path> chosen)
    {
        final List<Path> found = Lists.newArrayList();
        for (Path path : chosen)
        {
            // Folders are searched at every depth, and each folder's CNX files are added in sorted
            // path order after those of the entries chosen before it.
            if (Files.isDirectory(path))
            {
                try (Stream<Path> walk = Files.walk(path))
                {
                    // Duplicates are kept, for example a file chosen both on its own and inside a
                    // chosen folder.
                    walk.filter(p -> Files.isRegularFile(p) && FileFormat.CNX.matches(p)).sorted().forEach(found::add);
                }
                catch (IOException e)
                {
                    // A folder that cannot be searched is logged and skipped; the remaining
                    // entries are still collected.
                    Log.logWithThrowable("WARNING: cannot look for spectra in " + path, e);
                }
            }
            else if (FileFormat.CNX.matches(path))
            {
                found.add(path);
            }
        }
        return found;
    }

    private Path outputPath()
    {
        // A blank or null text means no output yet, which keeps OK disabled.
        final String text = outputField.getText() == null ? "" : outputField.getText().trim();
        if (text.isEmpty())
        {
            return null;
        }
        final Path path;
        try
        {
            path = Paths.get(text);
        }
        catch (InvalidPathException e)
        {
            // Text that cannot form a path is treated like no output.
            return null;
        }
        // Example: "results" becomes a name with the TSV extension, while "results.csv" and
        // "results.xlsx" are kept as typed.
        return FileFormat.XLSX.matches(path) || FileFormat.CSV.matches(path) ? path
            : FileUtils.ensureExtension(path, FileFormat.TSV.getExtension());
    }

    private void updateState()
    {
        final IconLabel status = getStatusLabel();
        final Path output = outputPath();
        boolean ok = false;
        if (sources.isEmpty())
        {
            // Separates nothing chosen yet from a choice that held no CNX files.
            status.setMessage(sourceField.getText() == null || sourceField.getText().isEmpty()
                ? ProfilerMessages.exportPDataWiz1NoSourceInfoText$ : ProfilerMessages.exportPDataWiz1NoSpectraInfoText$,
                IconLabel.Status.INFO);
        }
        else if (output == null)
        {
            status.setMessage(ProfilerMessages.exportPDataWiz1NoTargetInfoText$, IconLabel.Status.INFO);
        }
        else
        {
            ok = true;
            // The overwrite warning takes the place of the count of spectra; pluralize picks the
            // plural form unless exactly one spectrum is found.
            status.setMessage(Files.exists(output) ? ProfilerMessages.exportPDataWiz1WillOverwriteInfoText$
                : ProfilerMessages.printf(ProfilerMessages.pluralize(ProfilerMessages.exportPDataWiz1WillExportInfoText$,
                    sources.size() != 1), sources.size()), IconLabel.Status.INFO);
        }
        getOkButton().setDisable(!ok);
    }

    @Override
    protected void onButtonPressed(ButtonBase button)
    {
        if (button == getOkButton())
        {
            // outputPath is computed again here, so the result gets the same extension the status
            // message checked.
            setResult(new PDataResult(sources.toArray(new Path[0]), outputPath(), areas.isSelected(),
                zero.isSelected(), controller.getProjectState().getConcentrationUnit(), combined));
        }
        super.onButtonPressed(button);
    }
}
