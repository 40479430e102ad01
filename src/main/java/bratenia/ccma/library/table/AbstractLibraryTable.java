/*
 * Keeps a multi-select table of ChosenFile rows in step with a compound info source, narrowed
 * first by a set of compound sets and then by an optional quick filter. Listeners on the info
 * source, on state events and on the reference-card location preference call refreshItems. When
 * forced, refreshItems rebuilds matchingItems from the filter sets; it then applies the quick
 * filter, merges the result into the rows while keeping their order, and restores the selection by
 * key. indexOf maps keys to rows through a lazily built cache that is cleared on every change to
 * the row list. dispose drops the filter sets and detaches the listeners.
 */
package bratenia.ccma.library.table;

import bratenia.ccma.application.prefs.PrefListener;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.PlatformPrefs;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.core.model.registry.CompoundChangeAdapter;
import bratenia.ccma.core.model.registry.CompoundChangeListener;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.model.state.StateEvents;
import bratenia.ccma.core.model.state.StateListener;
import bratenia.ccma.ui.control.KeyNavigableTableView;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.utils.ObjectUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.css.PseudoClass;
import javafx.scene.control.SelectionMode;

public abstract class AbstractLibraryTable extends KeyNavigableTableView<ChosenFile>
{
    /**
     * Holds every item from the filter sets, before the quick filter narrows them; it is rebuilt
     * only by forced refreshes.
     */
    private final ObservableSet matchingItems = FXCollections.<ChosenFile>observableSet();
    private final ObservableSet matchingItemsView = FXCollections.unmodifiableObservableSet(matchingItems);

    private Filter quickFilter = null;
    /**
     * Maps each row's key to its row position; null means stale, and indexOf rebuilds it on
     * demand.
     */
    private Map indexCache = null;
    private Set filterItems = Sets.newHashSet();
    /**
     * Set to true for the whole of refreshItems, while the selection is cleared and restored;
     * subclasses read it through updatingProperty.
     */
    private BooleanProperty updating = new SimpleBooleanProperty(false);

    private CompoundChangeListener itemListener = null;
    private StateListener stateListener = null;
    private PrefListener cardsListener = null;

    private ListChangeListener itemsListener = null;

    //  ---------------------------------------------------------------------
    //  Constructors
    //  ---------------------------------------------------------------------

    protected AbstractLibraryTable()
    {
        getStyleClass().add("library-table");
        getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        registerListeners();
        refreshItems(true);
    }

    public void dispose()
    {
        // Empties the filter sets, which triggers one forced refresh if any were set, before the
        // listeners are detached.
        setFilterItem(null);

        unregisterListeners();
    }

    private void registerListeners()
    {
        itemListener = new CompoundChangeAdapter()
        {
            @Override
            public void itemAdded(final ChosenFile item, final String propertyName, final boolean bulkUpdate)
            {
                // Bulk updates are skipped here; each single add or change triggers a full forced
                // refresh.
                if (!bulkUpdate)
                {
                    refreshItems(true);
                }
            }

            @Override
            public void itemChanged(final ChosenFile item, final String propertyName, final boolean bulkUpdate)
            {
                if (!bulkUpdate)
                {
                    refreshItems(true);
                }
            }

            @Override
            public void itemsReset(final boolean activeItemsChanged)
            {
                // Refreshes only when the reset reports that the active items did not change.
                if (!activeItemsChanged)
                {
                    refreshItems(true);
                }
            }
        };

        ChangeManager.getInfoSource().addListener(itemListener);

        stateListener = (added, removed, active) -> refreshItems(true);
        StateEvents.addListener(stateListener);

        // the smart sets and the metadata columns read the reference cards, which that folder overrides
        cardsListener = name -> {
            refreshItems(true);
            refresh();
        };
        Prefs.addListener(cardsListener, PlatformPrefs.REFCARDS_OVERRIDE_LOCATION);

        // Any change to the row list invalidates the key-to-row cache.
        itemsListener = c -> indexCache = null;
        getItems().addListener(itemsListener);
    }

    private void unregisterListeners()
    {
        // Prefs.removeListener takes no preference name, unlike the addListener call that
        // registered it.
        ChangeManager.getInfoSource().removeListener(itemListener);
        StateEvents.removeListener(stateListener);
        Prefs.removeListener(cardsListener);
        getItems().removeListener(itemsListener);
    }

    //  ---------------------------------------------------------------------
    //  Public Methods
    //  ---------------------------------------------------------------------

    /**
     * Returns the index position of the compound in the table. Always returns
     * -1 if compound is not found.
     *
     * @param key key to test. must not be null
     * @return the index of the compound, or -1
     */
    public int indexOf(final CompoundKey key)
    {
        Preconditions.checkArgument(key != null);

        if (indexCache == null)
        {
            indexCache = new HashMap(getItems().size());

            // Positions follow the row order, using the map size as the next index; for rows with
            // keys A, B, C this gives A=0, B=1, C=2.
            for (final Iterator iter =  getItems().iterator(); iter.hasNext(); )
            {
                final ChosenFile item = (ChosenFile) iter.next();
                indexCache.put(item.getKey(), Integer.valueOf(indexCache.size()));
            }
        }

        int index = -1;

        if (key != null)
        {
            final Integer result = (Integer) indexCache.get(key);

            if (result != null)
            {
                index = result.intValue();
            }
        }

        return index;
    }

    public ObservableSet getMatchingItemsView()
    {
        return matchingItemsView;
    }

    public Set getAllKeys()
    {
        return new LinkedHashSet((Collection) getItems().stream().map(item -> item.getKey()).collect(Collectors.toSet()));
    }

    /**
     * Includes items hidden by the quick filter, since it reads the matching set rather than the
     * rows.
     */
    public Set getMatchingKeys()
    {
        return new HashSet((Collection) getMatchingItemsView().stream().map(item -> ((ChosenFile) item).getKey()).collect(Collectors.toSet()));
    }

    public void setQuickFilter(final Filter item)
    {
        // Setting an equal filter again does nothing. A change refreshes without force, so
        // matchingItems is reused and only the quick filter is applied again; the quick-filtered
        // pseudo-class lets CSS mark the state.
        if (!ObjectUtils.areEqual(item, quickFilter))
        {
            quickFilter = item;
            refreshItems(false);
            pseudoClassStateChanged(PseudoClass.getPseudoClass("quick-filtered"), quickFilter != null);
        }
    }

    //  ---------------------------------------------------------------------
    //  Protected Methods
    //  ---------------------------------------------------------------------

    protected void setFilterItems(final Set items)
    {
        // Copies the caller's set so that the comparison and the stored contents do not depend on
        // it; a null argument counts as empty.
        final Set newItems = Sets.newHashSet();

        if (items != null)
        {
            newItems.addAll(items);
        }

        // Refreshes only when the contents really differ.
        if (!newItems.equals(filterItems))
        {
            filterItems.clear();
            filterItems.addAll(newItems);
            refreshItems(true);
        }
    }

    protected void setFilterItem(final CompoundSet item)
    {
        final Set set = Sets.newHashSet();
        if (item != null)
        {
            set.add(item);
        }

        setFilterItems(set);
    }

    protected final BooleanProperty updatingProperty()
    {
        return updating;
    }

    //  ---------------------------------------------------------------------
    //  Private Methods
    //  ---------------------------------------------------------------------

    private void refreshItems(final boolean force)
    {
        updatingProperty().set(true);
        // The selected items are copied before the selection is cleared, because syncItems may
        // remove or add rows; they are selected again by key afterwards.
        final List<ChosenFile> selItems = ImmutableList.copyOf(getSelectionModel().getSelectedItems());
        getSelectionModel().clearSelection();

        if (force)
        {
            final CompoundInfoSource source = ChangeManager.getInfoSource();

            matchingItems.clear();
            // Each key from the filter sets becomes a table item through toTableItem.
            source.getCompoundKeys(filterItems, true).stream().map(key -> toTableItem((CompoundKey) key)).forEach(matchingItems::add);
        }

        final ObservableList items = getItems();

        if (quickFilter == null)
        {
            syncItems(items, matchingItems);
        }
        else
        {
            // Sets.filter gives a live filtered view, so the quick filter is evaluated as
            // syncItems reads it.
            syncItems(items, Sets.filter(matchingItems, item -> quickFilter.matches((ChosenFile) item)));
        }

        if (!selItems.isEmpty())
        {
            final int[] indices = new int[selItems.size()];
            int i = 0;

            for (final ChosenFile item : selItems)
            {
                // A previously selected item that is no longer shown yields -1.
                indices[i++] = indexOf(item.getKey());
            }

            // The leading -1 and any -1 entries fall outside the row range, which JavaFX selection
            // models ignore.
            getSelectionModel().selectIndices(-1, indices);
        }
        updatingProperty().set(false);
    }

    private ChosenFile toTableItem(final CompoundKey compound)
    {
        final CompoundInfoSource source = ChangeManager.getInfoSource();

        if (source.contains(compound))
        {
            return source.getCompound(compound);
        }
        else
        {
            // Keys that the source lacks still get a row: a placeholder item built from the key's
            // name with fixed default values.
            return new ChosenFile(compound.getName(), compound, FitStyle.PEAK_BASED, 999.0, "", PhValue.VALID_RANGE, "", -1L, "", 0);
        }
    }

    private void syncItems(final ObservableList items, final Set target)
    {
        // Equal sizes with full containment mean the rows already match, so nothing is touched.
        // For example, rows [A,B] against target {B,A} keep their order.
        boolean doEqual = target.size() == items.size();
        if (doEqual)
        {
            doEqual = target.containsAll(items);
        }

        if (!doEqual)
        {
            // Preserve order.  First drop the items that are not in the target;
            // then append only the target items still missing from the list.
            final Set toAdd = Sets.newHashSet(target);
            // Example: rows [C,A,B] with target {A,B,D}. retainAll leaves [A,B], toAdd becomes
            // {D}, and appending gives [A,B,D]; sort then re-applies the table's sort order, and
            // it runs only when rows were added.
            items.retainAll(target);
            toAdd.removeAll(items);
            if (!toAdd.isEmpty())
            {
                items.addAll(toAdd);
                this.sort();
            }
        }

        assert items.size() == target.size();
    }
}
