/*
 * Offers one check box for shading under lines and writes its state into the export settings. The
 * page stays in the wizard only while the chosen format allows shading. It refreshes whenever the
 * format or the shading-allowed property of the settings changes.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import javafx.scene.control.CheckBox;

/**
 * The options of the graph export: whether the areas under the lines are shaded, for the formats that allow it.
 */
final class ExportGraphOptionsPage extends WizardStep
{
    private final CheckBox shade = new CheckBox(UiStrings.exportGraphShadeCheckBoxText$);
    private final StateListener listener;

    ExportGraphOptionsPage(Chart chart, Wizard wizard)
    {
        super("exportGraphOptionsPage", wizard, UiStrings.exportGraphOptionsPageSummary$);
        final GraphExportSettings settings = (GraphExportSettings) wizard.getResult();
        shade.setOnAction(event -> settings.setShadeUnderLines(shade.isSelected()));
        // The listener is kept in a field so dispose can remove the very instance that was
        // registered.
        listener = key -> refresh(settings);
        settings.addListener(listener, GraphExportSettings.Property.GRAPHIC_FORMAT,
            GraphExportSettings.Property.SHADING_UNDER_LINES_ALLOWED);
        getChildren().add(shade);
        refresh(settings);
        setComplete(true);
    }

    private void refresh(GraphExportSettings settings)
    {
        setIncluded(settings.getFormat().isShadingAllowed());
        // The box is re-read from the settings on each refresh, so it follows changes made
        // elsewhere.
        shade.setSelected(settings.isShadeUnderLines());
    }

    @Override
    protected void dispose()
    {
        // Clearing the handler and removing the listener stops the settings from calling back into
        // a disposed page.
        shade.setOnAction(null);
        ((GraphExportSettings) getWizard().getResult()).removeListener(listener);
    }
}
