package bratenia.ccma.dialogs.ui.color;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.paint.Color;

/**
 * The colours that a {@link SwatchMenuItem} offers, the one selected among them and those marked, such as the
 * colours already in use.
 */
final class ColorPalette
{
    private final List<Color> colors;
    private final ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>(this, "selectedColor");
    private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");
    private final ObservableSet<Color> markedColors = FXCollections.observableSet();

    /** @param colors the colours offered, in their order. */
    ColorPalette(List<Color> colors)
    {
        this.colors = ImmutableList.copyOf(colors);
    }

    /** @return the colours offered, in their order. */
    List<Color> getColors()
    {
        return colors;
    }

    /** @return the selected colour, which need not be one of those offered; null for none. */
    ObjectProperty<Color> selectedColorProperty()
    {
        return selectedColor;
    }

    /** @return the handler called when the user selects another colour of the palette. */
    ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
    {
        return onAction;
    }

    /** @return the colours shown with a faint mark. */
    ObservableSet<Color> getMarkedColors()
    {
        return markedColors;
    }
}
