/*
 * Command that selects every row of the context's table and then gives that table focus, so a
 * following action works on the whole selection.
 */
package bratenia.ccma.ui.action;

import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.libman.AppContext;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

/**
 * Selects all items in the table and focuses it
 * 
 */
public final class SelectAllAction extends BaseCommand {
    
    private final AppContext context;

    public SelectAllAction(AppContext context) {
        super(true, false);
        // A null context is rejected here, so run never has to check it.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        
        this.context = context;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        FxThreads.assertThread(true);
        
        super.run();
        
        ManagedTableView table = context.getTable();
        table.getSelectionModel().selectAll();
        table.requestFocus();
    }
}
