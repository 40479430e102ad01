package bratenia.ccma.dialogs.ui.color;

import bratenia.ccma.core.ui.color.ColorPickerModel;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

/**
 * A button that shows a colour and lets the user choose another: from a palette in its menu, or any colour in a
 * {@link ColorPickerDialog}. Its colour and handlers are in its {@link #getModel() model}.
 */
public class ColorPicker extends MenuButton
{
    /** The size of the square that shows the colour. */
    public static final double previewSize = Sizes.em(1.5);

    /** The corners of the square that shows the colour. */
    public static final CornerRadii backgroundRadii = new CornerRadii(3);

    /** The margin of the colour within its square. */
    public static final Insets backgroundInsets = new Insets(1);

    /** The colours of the palette, five to a row. */
    private static final List<Color> PALETTE = ImmutableList.of(
        Color.web("#000000"), Color.web("#555555"), Color.web("#AAAAAA"), Color.web("#D9D9D9"), Color.web("#FFFFFF"),
        Color.web("#C00000"), Color.web("#FF0000"), Color.web("#FF7F00"), Color.web("#FFC000"), Color.web("#FFFF00"),
        Color.web("#008000"), Color.web("#00B050"), Color.web("#92D050"), Color.web("#00B0B0"), Color.web("#00FFFF"),
        Color.web("#000080"), Color.web("#0000FF"), Color.web("#1E90FF"), Color.web("#7030A0"), Color.web("#FF00FF"));

    private final ColorPickerModel model = new ColorPickerModel(Color.BLACK);
    private final ColorPalette palette = new ColorPalette(PALETTE);
    private final Region preview = new Region();

    public ColorPicker()
    {
        preview.setPrefSize(previewSize, previewSize);
        preview.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        preview.setStyle("-fx-border-color: derive(-fx-box-border, -10%); -fx-border-radius: 3px;");
        setGraphic(preview);

        // A colour chosen from the palette is the picker's colour, and the palette marks the picker's colour
        palette.selectedColorProperty().bindBidirectional(model.colorProperty());
        palette.onActionProperty().bind(model.onActionProperty());
        model.colorProperty().addListener(observable -> updatePreview());
        model.enabledProperty().addListener(observable -> updatePreview());
        model.defaultColorProperty().addListener(observable -> updatePreview());

        MenuItem otherItem = new MenuItem(UiStrings.colorPickerMoreColorsMenuText$);
        otherItem.setOnAction(event -> chooseOther());
        MenuItem swatchItem = new SwatchMenuItem(palette);
        MenuItem separator = new SeparatorMenuItem();
        swatchItem.visibleProperty().bind(model.getSwatches().visibleProperty());
        separator.visibleProperty().bind(model.getSwatches().visibleProperty());
        getItems().addAll(swatchItem, separator, otherItem);
        for (MenuItem item : getItems())
        {
            item.disableProperty().bind(model.enabledProperty().not());
        }

        updatePreview();
    }

    /** @return the colour of the picker and the handlers of its changes. */
    public ColorPickerModel getModel()
    {
        return model;
    }

    /** Lets the user choose any colour in a dialog; must be called on the FX thread. */
    private void chooseOther()
    {
        ChooserDialog dialog =
            new ColorPickerDialog(getScene() != null ? getScene().getWindow() : null, model.getColor()).display();
        if (!dialog.isCancelled() && dialog.getResult() != null)
        {
            model.setColor((Color) dialog.getResult());
            EventHandler<ActionEvent> handler = model.onActionProperty().get();
            if (handler != null)
            {
                handler.handle(new ActionEvent(this, null));
            }
        }
    }

    private void updatePreview()
    {
        final Color shown = model.enabledProperty().get() && model.getColor() != null ? model.getColor()
            : model.defaultColorProperty().get();
        preview.setBackground(new Background(new BackgroundFill(shown, backgroundRadii, backgroundInsets)));
    }
}
