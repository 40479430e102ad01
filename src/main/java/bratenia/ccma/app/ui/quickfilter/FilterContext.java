package bratenia.ccma.app.ui.quickfilter;

import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.InvalidationListener;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.WindowEvent;

/**
 * The field the user types a quick filter into. The text makes a {@link Filter} through the kind of filter in force:
 * the one the user chose from the field's context menu (the first of {@link #getFilterTypes()} until then), or the
 * kind that takes the text as a location. The listeners are told each time the filter is made again. Esc clears the
 * field. Must be used on the FX thread.
 */
public abstract class FilterContext extends javafx.scene.control.TextField
{
    private final List<FilterListener> listeners = new CopyOnWriteArrayList<>();
    private final InvalidationListener textListener = observable -> update();
    private final EventHandler<KeyEvent> escHandler = event -> {
        if (event.getCode() == KeyCode.ESCAPE && !StringUtils2.isBlank(getText()))
        {
            refresh(true, false);
            event.consume();
        }
    };
    private final ContextMenu typeMenu = new ContextMenu();
    private final EventHandler<WindowEvent> menuBuilder = event -> fillTypeMenu();
    private QuickFilter chosenType = null;
    private Filter filter = null;

    protected FilterContext()
    {
        textProperty().addListener(textListener);
        addEventHandler(KeyEvent.KEY_PRESSED, escHandler);
        typeMenu.setOnShowing(menuBuilder);
        setContextMenu(typeMenu);
    }

    /** @return the kinds of filter offered, the default first; a list of {@link QuickFilter}s. */
    protected abstract List getFilterTypes();

    /** @return the filter of the current text, or null if it filters nothing. */
    public Filter getFilter()
    {
        return filter;
    }

    /** @return the kind of filter in force for the current text, or null if none is offered. */
    public QuickFilter getCurrentFilterType()
    {
        List types = getFilterTypes();
        for (Object type : types)
        {
            if (((QuickFilter) type).isLocationText(trimmedText()))
            {
                return (QuickFilter) type;
            }
        }
        if (chosenType != null && types.contains(chosenType))
        {
            return chosenType;
        }
        return types.isEmpty() ? null : (QuickFilter) types.get(0);
    }

    /**
     * Makes the given kind of filter the one in force for text that is not a location.
     *
     * @param type one of {@link #getFilterTypes()}.
     */
    public void setFilterType(QuickFilter type)
    {
        Preconditions.checkArgument(getFilterTypes().contains(type));
        chosenType = type;
        update();
    }

    public void addFilterListener(FilterListener listener)
    {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeFilterListener(FilterListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Makes the filter again and tells the listeners.
     *
     * @param contentsChanged true to clear the text first, so that nothing is filtered.
     * @param layoutChanged true if the views around the field changed; subclasses may act on it.
     */
    public void refresh(boolean contentsChanged, boolean layoutChanged)
    {
        if (contentsChanged && !getText().isEmpty())
        {
            setText("");    // the text listener makes the filter again
        }
        else
        {
            update();
        }
    }

    /** Clears the text, so that nothing is filtered. */
    public void reset()
    {
        refresh(true, false);
    }

    /** Stops following the user's input and forgets the listeners. */
    public void cleanup()
    {
        textProperty().removeListener(textListener);
        removeEventHandler(KeyEvent.KEY_PRESSED, escHandler);
        typeMenu.setOnShowing(null);
        listeners.clear();
    }

    /** Releases the field; see {@link #cleanup()}. */
    public void dispose()
    {
        cleanup();
    }

    private String trimmedText()
    {
        return getText() == null ? "" : getText().trim();
    }

    private void update()
    {
        QuickFilter type = getCurrentFilterType();
        String text = trimmedText();
        filter = (type == null || text.isEmpty()) ? null : type.createFilter(this, text);
        String description = type == null ? "" : type.describe(this);
        String tip = type == null ? null
            : StringUtils2.isBlank(description) ? type.getName() : type.getName() + ": " + description;
        if (!ObjectUtils.areEqual(tip, getTooltip() == null ? null : getTooltip().getText()))
        {
            setTooltip(tip == null ? null : new Tooltip(tip));
        }
        for (FilterListener listener : listeners)
        {
            listener.filterChanged();
        }
    }

    private void fillTypeMenu()
    {
        ToggleGroup group = new ToggleGroup();
        QuickFilter current = getCurrentFilterType();
        typeMenu.getItems().clear();
        for (Object type : getFilterTypes())
        {
            QuickFilter quickFilter = (QuickFilter) type;
            RadioMenuItem item = new RadioMenuItem(quickFilter.getName());
            item.setToggleGroup(group);
            item.setSelected(quickFilter == current);
            item.setOnAction(event -> setFilterType(quickFilter));
            typeMenu.getItems().add(item);
        }
    }
}
