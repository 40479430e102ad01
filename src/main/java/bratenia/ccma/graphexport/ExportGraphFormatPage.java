/*
 * Builds one radio button per graphic format in a single toggle group, each with its description
 * indented beneath it. The button of the settings' current format starts selected. Choosing
 * another button writes its format into the shared export settings, which other pages listen to.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.graphexport.GraphExportSettings.GraphicFormat;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

/**
 * The first page of the graph export: the file format, with a description of each.
 */
final class ExportGraphFormatPage extends WizardStep
{
    private final ToggleGroup group = new ToggleGroup();

    ExportGraphFormatPage(Wizard wizard)
    {
        super("exportGraphFormatPage", wizard, UiStrings.exportGraphFormatPageSummary$);
        final GraphExportSettings settings = (GraphExportSettings) wizard.getResult();
        final VBox box = new VBox(Sizes.em(0.5));
        for (GraphicFormat format : GraphicFormat.values())
        {
            final RadioButton button = new RadioButton(format.getText());
            button.setToggleGroup(group);
            // The format rides on the button as user data, so the listener maps the toggle back to
            // it without a lookup.
            button.setUserData(format);
            button.setSelected(format == settings.getFormat());
            final Label description = new Label(format.getDescription());
            description.setPadding(new javafx.geometry.Insets(0, 0, 0, Sizes.em(2.0)));
            box.getChildren().addAll(button, description);
        }
        group.selectedToggleProperty().addListener((observable, was, is) -> {
            // A cleared selection gives null; the settings then keep the last chosen format.
            if (is != null)
            {
                settings.setFormat((GraphicFormat) is.getUserData());
            }
        });
        getChildren().add(box);
        // The page is complete from the start, without waiting for a selection.
        setComplete(true);
    }
}
