package bratenia.ccma.ui.action.compound;

import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.view.list.ItemListView;
import bratenia.ccma.libman.AppContext;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

/**
 * Causes an item to enter edit mode
 *
 *
 */
public final class EditItemAction extends BaseCommand {

    /** application context **/
    private final AppContext context;

    /** item to be edited **/
    private final CompoundSet item;

    /**
     * Constructor for creating edit action
     *
     * @param context
     * @param item to rename
     */
    public EditItemAction(AppContext context, CompoundSet item) {
        super(true, false);

        if (context == null || item == null) {
            throw new IllegalArgumentException("received null parameter");
        }

        this.context = context;
        this.item = item;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);

        ItemListView itemList = context.getItemList();
        int index = itemList.getItems().indexOf(item);

        if (index >= 0) {
            itemList.edit(index);
        }
    }
}
