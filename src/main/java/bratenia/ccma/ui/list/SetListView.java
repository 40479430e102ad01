package bratenia.ccma.ui.list;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.core.model.state.StateEvents;
import bratenia.ccma.core.model.state.StateListener;
import bratenia.ccma.core.view.list.ItemListView;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.ui.action.compound.RenameCompoundSetAction;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.UUID;

import javafx.scene.control.ListView;

/**
 * The library's compound sets: those of its packs, then the user's own. It follows the changes of the sets and
 * keeps the selected set selected across them. The user's sets may be renamed in place; a rename runs as an undoable
 * {@link RenameCompoundSetAction}, and an empty name is refused. Must be used on the FX thread.
 */
public class SetListView extends ItemListView
{
    private final StateListener setsListener = (added, removed, active) -> refresh(active);

    /** @param host the module whose commands rename the sets; not null. */
    @SuppressWarnings("unchecked")
    public SetListView(CommandHost host)
    {
        Preconditions.checkNotNull(host);
        setOnEditCommit(event -> {
            ListView.EditEvent edit = (ListView.EditEvent) event;
            CompoundSet renamed = (CompoundSet) edit.getNewValue();
            CompoundSet old = edit.getIndex() < 0 ? null : (CompoundSet) getItems().get(edit.getIndex());
            if (renamed != null && old != null && !renamed.getName().equals(old.getName()))
            {
                host.execute(new RenameCompoundSetAction(host, renamed));
            }
        });
        StateEvents.addListener(setsListener);
        refresh(null);
    }

    /** @return the selected set, or null. */
    public CompoundSet getSelectedSet()
    {
        return (CompoundSet) getSelectionModel().getSelectedItem();
    }

    /**
     * Lists the library's sets again, keeping the selected set selected.
     *
     * @param active the set to select instead, or null.
     */
    @SuppressWarnings("unchecked")
    public void refresh(CompoundSet active)
    {
        CompoundSet selected = getSelectedSet();
        UUID wanted = active != null ? active.getUuid() : selected == null ? null : selected.getUuid();
        getItems().setAll(Arrays.asList(ChangeManager.getStore().getSets()));
        getSelectionModel().clearSelection();
        for (Object item : getItems())
        {
            if (((CompoundSet) item).getUuid().equals(wanted))
            {
                getSelectionModel().select(item);
                scrollTo(item);
            }
        }
    }

    /** Stops following the changes of the sets. */
    public void dispose()
    {
        StateEvents.removeListener(setsListener);
    }

    @Override
    protected String getText(Object item)
    {
        return ((CompoundSet) item).getName();
    }

    @Override
    protected boolean isRenamable(Object item)
    {
        return item instanceof ListCompoundSet || item instanceof SmartCompoundSet;
    }

    @Override
    protected Object rename(Object item, String name)
    {
        String text = name == null ? "" : name.trim();
        if (StringUtils2.isBlank(text))
        {
            return item;
        }
        if (item instanceof ListCompoundSet)
        {
            return new ListCompoundSet((ListCompoundSet) item, text);
        }
        return item instanceof SmartCompoundSet ? new SmartCompoundSet((SmartCompoundSet) item, text) : item;
    }
}
