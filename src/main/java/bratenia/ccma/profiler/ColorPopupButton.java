package bratenia.ccma.profiler;

import bratenia.ccma.core.ui.layout.Sizes;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Popup;

/**
 * A button that shows a colour and, pressed, pops up a palette of colours to choose another from.
 */
public class ColorPopupButton extends Button
{
    /** The palette of colours that the popup offers. */
    public static final class Picker extends FlowPane
    {
        private final ObjectProperty<Color> color = new SimpleObjectProperty<>(this, "color");
        private final ObjectProperty<Color> defaultColor = new SimpleObjectProperty<>(this, "defaultColor", Color.WHITE);
        private final BooleanProperty allowNull = new SimpleBooleanProperty(this, "allowNull", false);
        private EventHandler<ActionEvent> onColorChosen = null;

        Picker(Popup popup)
        {
            super(Sizes.em(0.25), Sizes.em(0.25));
            setPrefWrapLength(Sizes.em(8.0));
            setPadding(new Insets(Sizes.em(0.4)));
            setStyle("-fx-background-color: white; -fx-border-color: gray;");
            for (Color swatch : ColorBindings.PALETTE)
            {
                getChildren().add(swatchButton(swatch, popup));
            }
            final Button none = swatchButton(null, popup);
            none.visibleProperty().bind(allowNull);
            none.managedProperty().bind(allowNull);
            getChildren().add(none);
        }

        private Button swatchButton(Color swatch, Popup popup)
        {
            final Rectangle rectangle = new Rectangle(Sizes.em(1.2), Sizes.em(1.2));
            rectangle.setFill(swatch == null ? Color.TRANSPARENT : swatch);
            rectangle.setStroke(Color.GRAY);
            final Button button = new Button(null, rectangle);
            button.setOnAction(event -> {
                popup.hide();
                setColor(swatch);
                if (onColorChosen != null)
                {
                    onColorChosen.handle(new ActionEvent(this, null));
                }
            });
            return button;
        }

        /** @return the colour chosen, or null for none */
        public Color getColor()
        {
            return color.get();
        }

        /** @param value the colour shown, or null for none */
        public void setColor(Color value)
        {
            color.set(value);
        }

        /** @return the colour shown when there is none */
        public ObjectProperty<Color> defaultColorProperty()
        {
            return defaultColor;
        }

        /** @return whether "no colour" may be chosen */
        public BooleanProperty allowNullProperty()
        {
            return allowNull;
        }

        /** @param handler told once the user chose a colour, or null */
        public void setOnColorChosen(EventHandler<ActionEvent> handler)
        {
            onColorChosen = handler;
        }
    }

    private final Popup popup = new Popup();
    private final Picker picker = new Picker(popup);
    private final Rectangle preview = new Rectangle(Sizes.em(1.0), Sizes.em(1.0));

    /** @param window the Profiler window the button is shown in */
    public ColorPopupButton(AppController window)
    {
        popup.getContent().add(picker);
        popup.setAutoHide(true);
        preview.setStroke(Color.GRAY);
        setGraphic(preview);
        getStyleClass().add("icon-button");
        picker.color.addListener((observable, was, is) -> updatePreview());
        picker.defaultColor.addListener((observable, was, is) -> updatePreview());
        updatePreview();
        setOnAction(event -> {
            final Bounds bounds = localToScreen(getBoundsInLocal());
            if (bounds != null && getScene() != null)
            {
                popup.show(getScene().getWindow(), bounds.getMinX(), bounds.getMaxY());
            }
        });
    }

    private void updatePreview()
    {
        preview.setFill(picker.getColor() == null ? picker.defaultColor.get() : picker.getColor());
    }

    /** @return the palette the button pops up */
    public Picker getPicker()
    {
        return picker;
    }

    /** @return the popup that shows the palette */
    public Popup getPopup()
    {
        return popup;
    }

    /** Hides the palette and forgets its handler. */
    public void dispose()
    {
        popup.hide();
        picker.setOnColorChosen(null);
    }
}
