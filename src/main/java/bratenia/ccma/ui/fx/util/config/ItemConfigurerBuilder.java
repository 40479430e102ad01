package bratenia.ccma.ui.fx.util.config;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Builds an {@link ItemConfigurer} by chained calls: {@code ItemConfigurerBuilder.create().name(...).build()}.
 */
public final class ItemConfigurerBuilder
{
    private String name;
    private String tooltip;
    private String icon;
    private String hotKey;
    private EventHandler<ActionEvent> onAction;

    private ItemConfigurerBuilder()
    {
    }

    /** @return a new builder. */
    public static ItemConfigurerBuilder create()
    {
        return new ItemConfigurerBuilder();
    }

    /** @param name the text of the action's controls; an underscore marks the mnemonic. */
    public ItemConfigurerBuilder name(String name)
    {
        this.name = name;
        return this;
    }

    /** @param tooltip the tooltip of the action's buttons. */
    public ItemConfigurerBuilder tooltip(String tooltip)
    {
        this.tooltip = tooltip;
        return this;
    }

    /** @param icon the class path of the action's icon. */
    public ItemConfigurerBuilder icon(String icon)
    {
        this.icon = icon;
        return this;
    }

    /** @param hotKey the accelerator of the action's menu items, as KeyCombination text such as "Shortcut+Z". */
    public ItemConfigurerBuilder hotKey(String hotKey)
    {
        this.hotKey = hotKey;
        return this;
    }

    /** @param onAction what the action does. */
    public ItemConfigurerBuilder onAction(EventHandler<ActionEvent> onAction)
    {
        this.onAction = onAction;
        return this;
    }

    /** @return the configurer. */
    public ItemConfigurer build()
    {
        return new ItemConfigurer(name, tooltip, icon, hotKey, onAction);
    }

    /** @param graphic the class path of the action's icon, as {@link ItemConfigurer#getGraphic()} gives it. */
    public ItemConfigurerBuilder graphic(String graphic)
    {
        return icon(graphic);
    }

    /** @param accelerator the accelerator of the action's menu items, as {@link ItemConfigurer#getAccelerator()} gives it. */
    public ItemConfigurerBuilder accelerator(String accelerator)
    {
        return hotKey(accelerator);
    }
}
