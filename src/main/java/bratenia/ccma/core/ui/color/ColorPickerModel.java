package bratenia.ccma.core.ui.color;

import com.google.common.base.Preconditions;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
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
    private final BooleanProperty enabled = new SimpleBooleanProperty(this, "enabled", true);
    private final ObjectProperty<Color> defaultColor = new SimpleObjectProperty<>(this, "defaultColor", Color.WHITE);
    private final Swatches swatches = new Swatches();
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

    /** @return whether the user may choose a colour; a picker that is not enabled shows its default colour. */
    public BooleanProperty enabledProperty()
    {
        return enabled;
    }

    /** @return the colour shown while the picker has no colour or is not enabled. */
    public ObjectProperty<Color> defaultColorProperty()
    {
        return defaultColor;
    }

    /** @return the palette of swatches that the picker offers beside its other colours. */
    public Swatches getSwatches()
    {
        return swatches;
    }

    /** @param handler the handler called whenever the colour changes, whoever changes it; or null for none. */
    public void setOnColorChanged(EventHandler<ActionEvent> handler)
    {
        onColorChanged = handler;
    }

    /** Whether the picker offers its palette of swatches. */
    public static final class Swatches
    {
        private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);

        /** @return whether the palette shows. */
        public BooleanProperty visibleProperty()
        {
            return visible;
        }

        public void setVisible(boolean value)
        {
            visible.set(value);
        }
    }
}
