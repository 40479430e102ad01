/*
 * Edits the image width and height as integers from 1 to 20000, starting from the settings' image
 * size rounded to whole pixels. Every text edit in either field calls update, which writes the
 * size into the settings only when both fields parse. Otherwise it shows an error status and marks
 * the page incomplete. The page is included only for rasterized formats and follows format changes
 * through a listener.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import javafx.geometry.Dimension2D;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * The size of the image, in pixels, for the bitmap formats. It starts at the size of the chart.
 */
final class ExportGraphSizePage extends WizardStep
{
    /**
     * Both dimensions are whole pixels from 1 to 20000.
     */
    private static final NumberFormatSpec PIXELS = NumberFormatSpec.ofInt(1, 20000);

    private final NumberField width = new NumberField(PIXELS);
    private final NumberField height = new NumberField(PIXELS);
    private final StateListener listener;

    ExportGraphSizePage(Chart chart, Wizard wizard)
    {
        super("exportGraphSizePage", wizard, UiStrings.exportGraphSizePageSummary$);
        final GraphExportSettings settings = (GraphExportSettings) wizard.getResult();
        // Rounding turns a chart width of 799.6 into 800.
        width.setValue((int) Math.round(settings.getImageSize().getWidth()));
        height.setValue((int) Math.round(settings.getImageSize().getHeight()));
        width.textProperty().addListener((observable, was, is) -> update(settings));
        height.textProperty().addListener((observable, was, is) -> update(settings));
        // Only format changes affect inclusion, so the listener is registered for that property
        // alone.
        listener = key -> setIncluded(settings.getFormat().isRasterized());
        settings.addListener(listener, GraphExportSettings.Property.GRAPHIC_FORMAT);
        final GridPane grid = new GridPane();
        grid.setHgap(Sizes.em(0.5));
        grid.setVgap(Sizes.em(0.5));
        grid.addRow(0, new Label(UiStrings.exportGraphWidthLabel$), width);
        grid.addRow(1, new Label(UiStrings.exportGraphHeightLabel$), height);
        getChildren().add(grid);
        setIncluded(settings.getFormat().isRasterized());
        // The first update sets the status and completeness for the starting values.
        update(settings);
    }

    private void update(GraphExportSettings settings)
    {
        final Number w = width.getValue();
        final Number h = height.getValue();
        // Only a pair of valid values is written, so the settings keep the last valid size while a
        // field is being edited.
        if (w != null && h != null)
        {
            settings.setImageSize(new Dimension2D(w.doubleValue(), h.doubleValue()));
            setStatusMessage(null);
        }
        else
        {
            // The width's message comes first; when the width is valid, the height's message is
            // shown.
            showStatus(width.getValidationMessage(false) != null ? width.getValidationMessage(false)
                : height.getValidationMessage(false), IconLabel.Status.ERR);
        }
        // Moving on is blocked until both fields hold valid values.
        setComplete(w != null && h != null);
    }

    @Override
    protected void dispose()
    {
        ((GraphExportSettings) getWizard().getResult()).removeListener(listener);
    }
}
