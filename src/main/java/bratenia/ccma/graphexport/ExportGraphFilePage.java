/*
 * A wizard step that turns a typed or browsed path into the export settings' target file. Each
 * edit of the text field and each change of the chosen format runs update, which stores the path
 * (with the format's extension) or null. Update marks the step complete only when a path parsed.
 * The browse button only writes into the field, so its choice goes through the same update.
 * Dispose drops the button's action and the format listener.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.utils.files.FileUtils;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * The file the graph is written to, which gets the extension of the chosen format.
 */
final class ExportGraphFilePage extends WizardStep
{
    private final TextField field = new TextField();
    private final Button browse = new Button(UiStrings.exportGraphBrowseButtonText$);
    private final StateListener listener;

    ExportGraphFilePage(Chart chart, Wizard wizard)
    {
        super("exportGraphFilePage", wizard, UiStrings.exportGraphFilePageSummary$);
        // The wizard's result is the settings object this step fills in; the cast needs it to be a
        // GraphExportSettings.
        final GraphExportSettings settings = (GraphExportSettings) wizard.getResult();
        field.setPrefColumnCount(30);
        HBox.setHgrow(field, Priority.ALWAYS);
        field.textProperty().addListener((observable, was, is) -> update(settings));
        browse.setOnAction(event -> {
            final FileChooser2 chooser = new FileChooser2(wizard.getStage());
            chooser.setTitle(UiStrings.exportGraphFileChooserTitle$);
            // The chooser offers only the current format's filter, and starts from the stored
            // target file if there is one.
            chooser.getExtensionFilters().add(settings.getFormat().getExtensionFilter());
            chooser.setSelectedFilter(settings.getFormat().getExtensionFilter());
            if (settings.getTargetFile() != null)
            {
                chooser.setInitialPath(settings.getTargetFile());
            }
            final Path chosen = chooser.showSaveDialog(wizard.getStage());
            if (chosen != null)
            {
                field.setText(chosen.toString());
            }
        });
        // Kept in a field so dispose can remove this same listener instance.
        listener = key -> update(settings);
        // Only format changes matter here, since the stored file's extension depends on the
        // format.
        settings.addListener(listener, GraphExportSettings.Property.GRAPHIC_FORMAT);
        getChildren().add(new HBox(Sizes.em(0.5), new Label(UiStrings.exportGraphFileLabel$), field, browse));
        update(settings);
    }

    private void update(GraphExportSettings settings)
    {
        // Surrounding blanks are dropped, so a field of only spaces counts as empty.
        final String text = field.getText() == null ? "" : field.getText().trim();
        Path path = null;
        try
        {
            path = text.isEmpty() ? null : Paths.get(text);
        }
        catch (InvalidPathException e)
        {
            // a name with a character the platform forbids in paths names no file
        }
        // Empty or unparsable text clears the target file and blocks the step.
        if (path == null)
        {
            settings.setTargetFile(null);
            showStatus(UiStrings.exportGraphNoFileText$, IconLabel.Status.INFO);
            setComplete(false);
        }
        else
        {
            settings.setTargetFile(FileUtils.ensureExtension(path, settings.getFormat().getExtension()));
            setStatusMessage(null);
            setComplete(true);
        }
    }

    @Override
    protected void dispose()
    {
        browse.setOnAction(null);
        ((GraphExportSettings) getWizard().getResult()).removeListener(listener);
    }
}
