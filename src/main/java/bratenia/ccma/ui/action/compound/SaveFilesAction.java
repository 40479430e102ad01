package bratenia.ccma.ui.action.compound;

import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.d.dialog.CsFromProfileDialog;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Saves the given files as a compound set chosen through a dialog
 *
 *
 */
public class SaveFilesAction extends BaseCommand {

    /** application context **/
    private final AppContext context;
    private final Set<Path> paths = new HashSet<Path>();
    private CompoundSet target;

    /**
     * Constructor when creator does not specify a target
     *
     * @param context
     * @param paths transferred files
     */
    public SaveFilesAction(AppContext context, Path... paths) {
        this(
                context,
                (paths == null) ? null : Sets.newHashSet(paths),
                null,
                false);
    }

    /**
     * Constructor when the target compound already exists (such as in undo/redo)
     *
     * @param context
     * @param pathsToSave transferred files
     * @param target existing target compound set (null to create a new compound)
     */
    private SaveFilesAction(AppContext context, Collection<Path> pathsToSave, CompoundSet target, boolean useLongDescription) {
        super(false, true, useLongDescription);

        Preconditions.checkNotNull(context);

        this.context = context;

        if (pathsToSave != null) {
            this.paths.addAll(pathsToSave);
        }

        this.target = target;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        super.run();

        Tracer tracer = context.getTracer();
        boolean isNewCompound = target == null;

        if (isNewCompound) {
            tracer.begin(getClass().getSimpleName());
        }
        try {
            if (isNewCompound) {
                // create a new compound if no compound established
                target = (CompoundSet) new CsFromProfileDialog(context, this.paths).display().getResult();
                setSilent(target == null);
            }
            if (!isSilent()) {
                FxThreads.runAndWaitSafely(() -> {
                    // save the files if compound selected
                    CompoundSetStore store = ChangeManager.getStore();

                    if (! isUseLongDescription()) {
                        target = store.add(target, isNewCompound, "libman.undoable.change");
                    } else {
                        store.remove(target, "libman.undoable.change");
                    }

                    if (isNewCompound) {
                        tracer.select(target);
                    }
                });
            }
        } finally {
            tracer.end(getClass().getSimpleName());
        }
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        return new SaveFilesAction(context, null, target, !isUseLongDescription());
    }
}
