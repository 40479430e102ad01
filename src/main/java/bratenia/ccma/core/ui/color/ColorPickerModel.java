package bratenia.ccma.core.ui.color;

import com.google.common.base.Preconditions;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.paint.Color;

/**
 * The colour of a colour picker, and the handlers of its changes. All methods must be called on the FX thread.
 */
public final class ColorPickerModel
{
    private final ObjectProperty<Color> color;
    private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");
    private EventHandler<ActionEvent> onColorChanged;

    /** @param initialColor the colour at first. */
    public ColorPickerModel(Color initialColor)
    {
        Preconditions.checkNotNull(initialColor);
        color = new SimpleObjectProperty<>(this, "color", initialColor);
        color.addListener(observable -> {
            if (onColorChanged != null)
            {
                onColorChanged.handle(new ActionEvent(this, null));
            }
        });
    }

    /** @return the colour. */
    public ObjectProperty<Color> colorProperty()
    {
        return color;
    }

    public Color getColor()
    {
        return color.get();
    }

    /** @param color the colour, which must not be null. */
    public void setColor(Color color)
    {
        Preconditions.checkNotNull(color);
        this.color.set(color);
    }

    /** @return the handler called when the user chooses a colour. */
    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
    {
        return onAction;
    }

    /** @param handler the handler called when the user chooses a colour, or null for none. */
    public void setOnAction(EventHandler<ActionEvent> handler)
    {
        onAction.set(handler);
    }

    /** @param handler the handler called whenever the colour changes, whoever changes it; or null for none. */
    public void setOnColorChanged(EventHandler<ActionEvent> handler)
    {
        onColorChanged = handler;
    }
}
