package bratenia.ccma.dialogs.ui.color;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.dialogs.ui.control.field.ColorConverter;
import bratenia.ccma.dialogs.ui.control.field.EditListener;
import bratenia.ccma.dialogs.ui.control.field.validation.ValidationState;
import bratenia.ccma.ui.fx.control.handler.MouseEventHandler;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.ColorUtils;
import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.stage.Window;

/**
 * Dialog for choosing a color
 */
final class ColorPickerDialog extends ChooserDialog
{
    private HexField hexField;
    private Pane previewPane;
    private ChangeListener textListener;

    private final Color initialColor;
    private final ObjectProperty colorProperty;

    /**
     * Create a dialog
     *
     * @param owner        The owning window
     * @param initialColor The initial color for the dialog
     */
    public ColorPickerDialog(Window owner, Color initialColor)
    {
        super(owner, UiStrings.colorPickerChooserDialogTitle$, null, owner != null, true);
        this.initialColor = initialColor;

        final Color COLOR = (this.initialColor != null) ? this.initialColor : Color.BLACK;
        colorProperty = new SimpleObjectProperty(COLOR)
        {
            @Override
            protected void invalidated()
            {
                super.invalidated();
                updatePreview();
            }
        };
    }

    @Override
    protected void onClose()
    {
        super.onClose();
        removeListeners();
    }

    @Override
    protected Region createContent()
    {
        hexField = new HexField();
        previewPane = new Pane();

        final TilePane PALETTE_PANE = new TilePane(Orientation.VERTICAL);
        PALETTE_PANE.setStyle("-fx-border-width: 1.0;" +
                "-fx-border-color: -fx-box-border;");
        final int ROWS = 10;
        PALETTE_PANE.setPrefRows(ROWS);

        final int[] PALETTE = new int[8];
        for (int i = 0; i < PALETTE.length; ++i)
        PALETTE[i] = 255 - (i * 32);

        for(int i = 0; i < ROWS; ++i)
        {
            final Color SWATCH_COLOR = Color.color((ROWS - 1 - i) / (double)(ROWS - 1), (ROWS - 1 - i) / (double)(ROWS - 1),
                    (ROWS - 1 - i) / (double) (ROWS - 1));
            PALETTE_PANE.getChildren().add(new ColorSwatch(SWATCH_COLOR));
        }

        final int COUNT = 20;
        for (int i = 0; i < COUNT; ++i)
        {
            final int H = 198 + i * 18;
            Color color1 = Color.hsb(H, 0, 1);
            // Each swatch in a column is derived from the previous one
            for (int j = 0; j < ROWS; ++j)
            {
                Color color2;
                if (j < ROWS * 0.5)
                    color2 = Color.hsb(H, color1.getSaturation() + .20, color1.getBrightness());
                else
                    color2 = Color.hsb(H, color1.getSaturation(), color1.getBrightness() - 0.15384615384615385);

                // Normalize the color through its hex form
                color1 = Color.valueOf(ColorUtils.toHex(color2));

                PALETTE_PANE.getChildren().add(new ColorSwatch(color1));
            }
        }

        // Place the preview pane in box with the other controls
        previewPane.setPrefSize(ColorPicker.previewSize, ColorPicker.previewSize);
        previewPane.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        previewPane.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        previewPane.setStyle("-fx-border-color: derive(-fx-box-border, -10%);" +
                "-fx-border-radius: 4px;");

        hexField.setPrefColumnCount(10);
        final HBox LOWER_BOX = new HBox(Sizes.em(1), new Label(UiStrings.colorPickerChooserDialogSelectedLabel$), previewPane, hexField);
        LOWER_BOX.setAlignment(Pos.CENTER);

        addListeners();
        updatePreview();

        // Create the content region
        return new VBox(Sizes.em(2), PALETTE_PANE, LOWER_BOX);
    }

    @Override
    protected void onButtonPressed(ButtonBase button)
    {
        // Handle when the done button is clicked
        if (button == getOkButton())
            setResult((Color)colorProperty.getValue());
        super.onButtonPressed(button);
    }

    /**
     * Private Class to Display a Color Swatch
     */
    private class ColorSwatch extends Rectangle
    {
        /**
         * Create a swatch rectangle
         *
         * @param color The color this swatch should represent
         */
        private ColorSwatch(Color color)
        {
            super(Math.floor(Sizes.em(1.2)) + 0.5, Math.floor(Sizes.em(1.2)) + 0.5);
            Preconditions.checkNotNull(color);

            setFill(color);
            setStrokeType(StrokeType.INSIDE);

            // Show which swatch is being hovered over and select it when pressed
            MouseEventHandler handler = (event) -> {
                MouseEvent mouseEvent = (MouseEvent)event;

                setStrokeWidth(0.5);
                setStroke(isHover() ? Color.rgb(0, 0, 0, 0.8) : null);

                if (mouseEvent.isPrimaryButtonDown())
                {
                    colorProperty.set(color);
                    setStrokeWidth(1);
                    setStroke(Color.rgb(255, 255, 255));
                }
            };
            setOnMousePressed(handler);
            setOnMouseReleased(handler);
            setOnMouseMoved(handler);
            setOnMouseEntered(handler);
            setOnMouseExited(handler);
        }
    }

    /**
     * private class to allow typing in of a hex color code
     */
    private class HexField extends EditListener
    {
        public HexField()
        {
            setDefaultValue(Color.BLACK);
        }

        protected Color getColor()
        {
            return (Color)colorProperty.get();
        }

        @Override
        protected Object getValue()
        {
            return getColor();
        }

        @Override
        public String getErrorMessage(boolean secondary)
        {
            return (isValid()) ? "" : UiStrings.colorPickerChooserDialogInvalidStatusMsg$;
        }

        @Override
        protected ColorConverter createConverter()
        {
            return new ColorConverter()
            {
                @Override
                public ColorConverter.ConversionResult convert(String s)
                {
                    Preconditions.checkNotNull(s);

                    final String STRING = s.replaceAll(" ", "");

                    Color color = null;
                    ValidationState state;

                    if (StringUtils2.isBlank(STRING))
                        state = ValidationState.INVALID;
                    else
                    {
                        try // In case of exceptions in web, to ensure proper
                            // handling.
                        {
                            color = Color.web(STRING, 1);

                            // If there are no exceptions, then color is valid.
                            state = ValidationState.VALID;
                        }

                            // Upon error, the value is invalid
                        catch (Exception e)
                        {
                            // An invalid color was entered.
                            state = ValidationState.INVALID;
                        }
                    }

                    return new ConversionResult(color, state);
                }

                @Override
                public String format(Object object)
                {
                    return formatColor((Color)object);
                }

                public String formatColor(Color color)
                {
                    String result = "";
                    if (color != null)
                        result = "#" + ColorUtils.toHex(color);

                    return result;
                }
            };
        }
    }

    /**
     * Add listeners to handle when user changes text in the hex dialog
     */
    private void addListeners()
    {
        textListener = (observable, oldValue, newValue) -> updateOkState();
        hexField.textProperty().addListener(textListener);

        // When the user commits the typed text
        hexField.setOnAction((event) -> {
            colorProperty.set(hexField.getParsedValue());
            updatePreview();
        });
    }

    /**
     * Update the done button based on whether the selected color changed or not
     */
    private void updateOkState()
    {
        // Check to see if the currently inputted text is valid
        boolean valid = hexField.isValid();
        if (valid)
            getStatusLabel().clear();
        else
            getStatusLabel().setMessage(hexField.getErrorMessage(false), IconLabel.Status.ERR);

        // If the updated value is different from the current color, okay should be available
        getOkButton().setDisable(!valid || ObjectUtils.areEqual(initialColor, colorProperty.get()));
    }

    /**
     * Update the preview bar to reflect the selected color
     */
    private void updatePreview()
    {
        // Change the color representation color
        previewPane.setBackground(new Background(new BackgroundFill((Paint)colorProperty.get(), ColorPicker.backgroundRadii, ColorPicker.backgroundInsets)));

        // Change the color represented by the hex field
        hexField.setValue((Color)colorProperty.get());

        // Update the ok button state since the value has been changed
        updateOkState();
    }

    /**
     * Remove listeners
     */
    private void removeListeners()
    {
        hexField.textProperty().removeListener(textListener);
        hexField.setOnAction(null);
    }
}
