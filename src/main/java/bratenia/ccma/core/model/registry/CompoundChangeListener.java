package bratenia.ccma.core.model.registry;

import bratenia.ccma.model.ChosenFile;

/**
 * Receives the changes of the library's rows (see {@link bratenia.ccma.model.CompoundInfoSource}). Each callback is
 * made on the JavaFX thread, after the change.
 */
public interface CompoundChangeListener
{
    /**
     * A row was added to the library.
     *
     * @param item the new row
     * @param propertyName null
     * @param bulkUpdate true if more rows follow and {@link #itemsReset(boolean)} ends the update
     */
    void itemAdded(ChosenFile item, String propertyName, boolean bulkUpdate);

    /**
     * A row left the library.
     *
     * @param item the row that left
     * @param propertyName null
     * @param bulkUpdate true if more rows follow and {@link #itemsReset(boolean)} ends the update
     */
    void itemRemoved(ChosenFile item, String propertyName, boolean bulkUpdate);

    /**
     * A row of the library changed.
     *
     * @param item the changed row
     * @param propertyName the name of the property that changed
     * @param bulkUpdate true if more rows follow and {@link #itemsReset(boolean)} ends the update
     */
    void itemChanged(ChosenFile item, String propertyName, boolean bulkUpdate);

    /**
     * The rows of the library were replaced, or a bulk update ended.
     *
     * @param activeItemsChanged true if only the rows' selected state changed, false if rows came or went
     */
    void itemsReset(boolean activeItemsChanged);
}
