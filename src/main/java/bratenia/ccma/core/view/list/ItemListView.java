package bratenia.ccma.core.view.list;

import bratenia.ccma.ui.control.KeyNavigableListView;

import javafx.scene.control.cell.TextFieldListCell;
import javafx.util.StringConverter;

/**
 * A list of named items that the user may rename in place: {@link #edit(int)} opens the item's name for editing,
 * and committing it fires the list's edit-commit event with the renamed item. Subclasses tell how an item is named,
 * renamed and whether it may be.
 */
public abstract class ItemListView extends KeyNavigableListView
{
    /** The display mode that shows the compound sets. */
    public static final String SET_MODE = "sets";

    @SuppressWarnings("unchecked")
    protected ItemListView()
    {
        setEditable(true);
        setCellFactory(list -> new TextFieldListCell()
        {
            {
                setConverter(new StringConverter()
                {
                    @Override
                    public String toString(Object item)
                    {
                        return item == null ? "" : ItemListView.this.getText(item);
                    }

                    @Override
                    public Object fromString(String text)
                    {
                        return rename(getItem(), text);
                    }
                });
            }

            @Override
            public void startEdit()
            {
                if (getItem() != null && isRenamable(getItem()))
                {
                    super.startEdit();
                }
            }
        });
    }

    /**
     * @param item an item of the list.
     * @return the item's name.
     */
    protected abstract String getText(Object item);

    /**
     * @param item an item of the list.
     * @return true if the user may rename it.
     */
    protected abstract boolean isRenamable(Object item);

    /**
     * @param item an item of the list.
     * @param name the name the user typed.
     * @return the item under the new name, or the item itself if the name is refused.
     */
    protected abstract Object rename(Object item, String name);
}
