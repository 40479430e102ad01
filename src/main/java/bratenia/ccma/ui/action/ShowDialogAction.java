/*
 * Command that enqueues a new reference editor task each time it runs; it holds no state of its
 * own, so one instance can be run repeatedly.
 */
package bratenia.ccma.ui.action;

import bratenia.ccma.application.actions.tasks.RefEditorAction;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

/**
 * Launches the reference editor action.
 * 
 */
public final class ShowDialogAction extends BaseCommand {
    
    public ShowDialogAction() {
        super(true, false);
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);
        
        new RefEditorAction().enqueue();
    }
}
