/*
 * Opens the compound builder for a set of compound keys. Each key is looked up in the
 * ChangeManager, and while LauncherService reports room for the customizer feature, a
 * CustomizerAction is posted for that key's compound. Keys that are absent, or that are never
 * reached because the limit stopped the loop, count as errors and are reported together in one
 * dialog. A missing compound instead posts a database error task and silences that dialog. Tracer
 * begin and end bracket the whole run.
 */
package bratenia.ccma.ui.action;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.application.actions.tasks.CustomizerAction;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.tasks.LibraryDbErrorTask;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Set;

/**
 * Opens the selected items in the compound builder
 * 
 * 
 */
public class SendToCompoundBuilderAction extends BaseCommand {
    
    private final AppContext context;
	private Set items;

    /**
     * Constructor for sending compounds to the builder
     * 
     * @param context application context
     * @param selectedCompounds keys of the compounds to send, must not be empty
     */
    public SendToCompoundBuilderAction(AppContext context, Set selectedCompounds) {
        super(false, false);
        
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(selectedCompounds);
        Preconditions.checkArgument(! selectedCompounds.isEmpty());
        
        this.context = context;
        this.items = selectedCompounds;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
    	super.run();
        FxThreads.assertThread(false);
        Tracer tracer = context.getTracer();
        AppWindows window = context.getWindow();

        LauncherService launchServ = LauncherService.getInstance();
        ChangeManager cMgr = ChangeManager.getInstance();

        String reason = getClass().getName();
        int launchedItems = 0;

        try {
            tracer.begin(reason);
            boolean pastLimit = !launchServ.canLaunch(FeatureFlags.CUSTOMIZER);

            if (!isSilent()) {
            	// Items is a raw Set, so each element is cast to CompoundKey here, and a set
            	// holding anything else fails with ClassCastException inside this loop.
            	for (CompoundKey compoundKey: (Set<CompoundKey>) this.items) {
            		boolean roomForLaunch = launchServ.canLaunch(FeatureFlags.CUSTOMIZER);
            		// stop when the limit is reached, unless it was already reached at the start
            		if (!pastLimit && !roomForLaunch) {
            			break;
            		}
            		if (!cMgr.isPresent(compoundKey)) {
            			continue;
            		}

            		Compound compound = cMgr.getCompound(compoundKey);
            		if (compound == null) {
            			setSilent(true);
            			context.post(new LibraryDbErrorTask(context));
            			break;
            		}

            		LauncherService.postTask(
            				new CustomizerAction(new CompoundOptions(ImmutableMap.of("compound.model", compound))), true);
            		launchedItems += (roomForLaunch) ? 1 : 0;
            		// Once pastLimit is true it is cleared after the first post, so when the limit
            		// is already reached at the start, exactly one task is posted without being
            		// counted and the next iteration breaks.
            		pastLimit = pastLimit ? false : !launchServ.canLaunch(FeatureFlags.CUSTOMIZER);
            	}
            	assert (this.items.size() == launchedItems || !launchServ.canLaunch(FeatureFlags.CUSTOMIZER));
            }
            // Errors covers skipped absent keys as well as keys never reached; for example, 5 keys
            // with 3 launched gives 2 and selects the plural message, while a silent command shows
            // no dialog at all.
            int errors = this.items.size() - launchedItems;
            
            if (!isSilent() && errors > 0) {
                String errorMessage = (errors == 1) ?
                        Messages.singular(Messages.sendToCompoundBuilderErrorDialogText$) :
                            Messages.printf(Messages.plural(Messages.sendToCompoundBuilderErrorDialogText$), errors);
                
                    Dialogs.showMessage(
	                window,
                        errorMessage,
                        Messages.sendToCompoundBuilderErrorDialogTitle$,
                        Dialogs.ERROR,
                        true);
            }
        } finally {
            // This runs in finally, so every begin is matched by an end even if posting a task or
            // showing the dialog throws.
            tracer.end(reason);
        }
    }
}
