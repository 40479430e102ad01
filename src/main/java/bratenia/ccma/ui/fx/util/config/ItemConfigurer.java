package bratenia.ccma.ui.fx.util.config;

import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;

/**
 * Configures buttons and menu items alike for one action: its text, tooltip, icon, hot key, handler and enablement.
 * Build one with {@link ItemConfigurerBuilder}.
 */
public class ItemConfigurer
{
    private String text;
    private final String tooltip;
    private final String iconPath;
    private final String hotKey;
    private final EventHandler<ActionEvent> onAction;
    private final BooleanProperty enabled = new SimpleBooleanProperty(true);
    // Held weakly: a closed window's controls are not kept alive by a configurer that outlives it
    private final List<WeakReference<Object>> controls = Lists.newArrayList();

    ItemConfigurer(String text, String tooltip, String iconPath, String hotKey, EventHandler<ActionEvent> onAction)
    {
        this.text = text;
        this.tooltip = tooltip;
        this.iconPath = iconPath;
        this.hotKey = hotKey;
        this.onAction = onAction;
    }

    /**
     * Applies this action to a button or a menu item, whose enablement then follows {@link #enabledProperty()}.
     *
     * @param control a {@link ButtonBase} or a {@link MenuItem}.
     */
    public void configure(Object control)
    {
        apply(control);
        if (control instanceof ButtonBase)
        {
            ((ButtonBase) control).disableProperty().bind(enabled.not());
        }
        else
        {
            ((MenuItem) control).disableProperty().bind(enabled.not());
        }
        controls.removeIf(reference -> reference.get() == null);
        controls.add(new WeakReference<>(control));
    }

    /** Applies the text, tooltip, icon, hot key and handler again to every control configured so far. */
    public void setup()
    {
        controls.stream().map(WeakReference::get).filter(Objects::nonNull).forEach(this::apply);
    }

    /** @return the first control configured, or null if there is none yet. */
    public Object getControl()
    {
        return controls.stream().map(WeakReference::get).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** @param text the new text of this action's controls. */
    public void setText(String text)
    {
        this.text = text;
        FxThreads.runLater(this::setup);
    }

    /** @param enabled whether this action's controls respond; applied on the FX thread. */
    public void setEnabled(boolean enabled)
    {
        if (FxThreads.isFxThread())
        {
            this.enabled.set(enabled);
        }
        else
        {
            FxThreads.runLater(() -> this.enabled.set(enabled));
        }
    }

    /** @return the key combination of this action's menu items, or null. */
    public String getHotKey()
    {
        return hotKey;
    }

    /** @return whether this action's controls respond. */
    public BooleanProperty enabledProperty()
    {
        return enabled;
    }

    private void apply(Object control)
    {
        if (control instanceof ButtonBase)
        {
            ButtonBase button = (ButtonBase) control;
            button.setText(text);
            button.setGraphic(createIcon());
            button.setOnAction(onAction);
            if (!Strings.isNullOrEmpty(tooltip))
            {
                button.setTooltip(new Tooltip(tooltip));
            }
        }
        else
        {
            MenuItem item = (MenuItem) control;
            item.setText(text);
            item.setGraphic(createIcon());
            item.setOnAction(onAction);
            if (!Strings.isNullOrEmpty(hotKey))
            {
                item.setAccelerator(KeyCombination.keyCombination(hotKey));
            }
        }
    }

    private ImageView createIcon()
    {
        return iconPath == null ? null : BrandArtwork.loadIcon(iconPath);
    }

    /** @return the text of this action's controls. */
    public String getName()
    {
        return text;
    }

    /** @return the class path of this action's icon, or null. */
    public String getGraphic()
    {
        return iconPath;
    }

    /** @return the key combination of this action's menu items, or null; the same as {@link #getHotKey()}. */
    public String getAccelerator()
    {
        return hotKey;
    }
}
