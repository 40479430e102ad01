package bratenia.ccma.wizard.ui;

import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.file.FileFilter;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/**
 * Finds the files that the user of a {@link WizardStep} chose: those of the chosen files that the filter accepts,
 * and those in the chosen folders and their subfolders. Run it with the wizard's runner: it searches on the
 * runner's thread while the step is busy and a delay dialog with a Cancel button covers the wizard, then calls
 * {@link #onFinished()} on the FX thread.
 */
public abstract class BackgroundTask extends BaseCommand {
    /**
     * How deep the search goes into the chosen folders.
     */
    private static final int MAX_DEPTH = 20;

    private final WizardStep step;
    private final List<Path> roots;
    private final FileFilter filter;
    private volatile Set<Path> foundFiles = ImmutableSet.of();
    private volatile boolean cancelled = false;

    /**
     * @param step   the step whose user chose the files.
     * @param paths  the chosen files and folders.
     * @param filter accepts the files to find.
     */
    protected BackgroundTask(WizardStep step, Path[] paths, FileFilter filter) {
        super(false, false);
        Preconditions.checkNotNull(step);
        Preconditions.checkNotNull(filter);

        this.step   = step;
        this.roots  = ImmutableList.copyOf(paths);
        this.filter = filter;
    }

    /**
     * @return the message the delay dialog shows while the search runs.
     */
    protected abstract String getDelayMessage();

    /**
     * Called on the FX thread once the search has ended, while the step is still busy.
     */
    protected abstract void onFinished();

    public final WizardStep getStep() {
        return step;
    }

    /**
     * @return true if the user stopped the search; the files found are then only some of them.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * @return the files found, in the order found.
     */
    public final Set<Path> getFoundFiles() {
        return foundFiles;
    }

    @Override
    public void run() {
        super.run();

        FxThreads.runAndWaitSafely(() -> step.setBusy(true));
        try (DelayDialog delay = DelayDialog.create(
                getDelayMessage(), step.getWizard().getStage(), DelayDialog.ButtonKind.CANCEL, false)) {
            foundFiles = ImmutableSet.copyOf(
                FileUtils.collectFiles(roots, filter, MAX_DEPTH, null, delay.getCancelAction()));
            cancelled = delay.getCancelAction().isSet();
        }
        finally {
            FxThreads.runAndWaitSafely(() -> {
                try {
                    onFinished();
                }
                finally {
                    step.setBusy(false);
                }
            });
        }
    }
}
