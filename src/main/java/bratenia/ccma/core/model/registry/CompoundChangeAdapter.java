/*
 * Implements the CompoundChangeListener callbacks with empty bodies, so a subclass overrides only
 * the events it handles; an instance used as is ignores every add, remove, change and reset.
 */
package bratenia.ccma.core.model.registry;

import bratenia.ccma.model.ChosenFile;

/**
 * A {@link CompoundChangeListener} that ignores every change; subclasses override what they need.
 */
public class CompoundChangeAdapter implements CompoundChangeListener
{
    @Override
    public void itemAdded(ChosenFile item, String propertyName, boolean bulkUpdate)
    {
    }

    @Override
    public void itemRemoved(ChosenFile item, String propertyName, boolean bulkUpdate)
    {
    }

    @Override
    public void itemChanged(ChosenFile item, String propertyName, boolean bulkUpdate)
    {
    }

    @Override
    public void itemsReset(boolean activeItemsChanged)
    {
    }
}
