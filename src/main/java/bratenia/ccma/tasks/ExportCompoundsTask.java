/*
 * Exports a chosen set of compound keys to a pack file in three user-driven steps: a selection
 * dialog supplies the export name, a save chooser supplies the target path, and a cancellable
 * delay dialog tracks the write. Dismissing either of the first two dialogs marks the command
 * silent, and each later step runs only while it is not silent. The write runs inside a
 * ChangeManager change, where keys no longer present are dropped and the rest are loaded one at a
 * time through CompoundIterator. A summary or an error message follows unless the user cancelled
 * the write.
 */
package bratenia.ccma.tasks;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.core.app.session.AppSession;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.core.ui.dialogs.CompoundSelectDialog;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

/**
 * Task to export a list of {@link Compound}s in {@link ChangeManager} to a {@link PackFile}.
 */
public final class ExportCompoundsTask extends BaseCommand
{
    private final AppSession session;
    /**
     * Holds the constructor's keys in a set of its own, so later changes to the caller's set do
     * not alter what gets exported; writeExport treats every element as a CompoundKey.
     */
    private final Set compounds = Sets.newHashSet();
    private final String fileName;

    public ExportCompoundsTask(AppSession session, Set compounds, String fileName)
    {
        super(false, false);
        Preconditions.checkNotNull(session);
        Preconditions.checkNotNull(compounds);
        // An empty selection is rejected with IllegalArgumentException before any dialog is shown.
        Preconditions.checkArgument(!compounds.isEmpty());
        Preconditions.checkNotNull(fileName);
        this.session = session;
        this.compounds.addAll(compounds);
        this.fileName = fileName;
    }

    @Override
    public final void run()
    {
        super.run();
        FxThreads.assertThread(false);
        EventBus bus = session.getEventBus();
        ParentWindow host = session.getParentWindow();
        Path exportPath = null;
        // Starts as the no-op dialog so the finally block can call close whether or not a real
        // dialog was created.
        DelayDialog delayDialog = DelayDialog.NO_OP;
        final String actionName = getClass().getName();
        try
        {
            // Paired with end in the finally block, so the action is closed on the bus even if a
            // dialog or the write throws.
            bus.begin(actionName);
            // A null name from the selection dialog marks the command silent, which skips both
            // steps below.
            String exportName = new CompoundSelectDialog(session, fileName, compounds).show().get();
            setSilent(exportName == null);
            if (!isSilent())
            {
                // zipCompounds can also set silent when the save chooser is dismissed, which is
                // why silence is checked again before the write.
                exportPath = zipCompounds(exportName);
            }
            if (!isSilent())
            {
                // Created with a cancel button; its cancel action and progress are handed to the
                // pack writer and read afterwards to decide whether to report.
                delayDialog = DelayDialog.create(UiStrings.exportCompDelayDialogText$, host, DelayDialog.ButtonKind.CANCEL, true);
                writeExport(exportName, exportPath, delayDialog);
            }
        }
        finally
        {
            delayDialog.close();
            bus.end(actionName);
        }
    }

    private Path zipCompounds(String exportName)
    {
        // The suggested file name is the export name run through FileUtils.sanitize with '_' as
        // the replacement character, plus the pack extension.
        String exportFileName = FileUtils.sanitize(exportName, '_') + FileFormat.PACK.getExtension();
        FileChooser2 chooser = new FileChooser2(session.getWindow(), exportFileName);
        chooser.setTitle(UiStrings.exportCompDialogTitle$);
        chooser.getExtensionFilters().add(FileChooser2.PACK_FILTER);
        chooser.setSelectedFilter(FileChooser2.PACK_FILTER);
        Path path = chooser.showSaveDialog(session.getParentWindow());
        // A null path means the chooser was dismissed; recording that as silent makes run skip the
        // write.
        setSilent(path == null);
        if (path != null)
        {
            path = FileUtils.ensureExtension(path, FileFormat.PACK.getExtension());
        }
        return path;
    }

    private void writeExport(final String exportName, final Path exportPath, final DelayDialog delayDialog)
    {
        Preconditions.checkNotNull(exportName);
        Preconditions.checkNotNull(exportPath);
        Preconditions.checkNotNull(delayDialog);
        final ParentWindow host = session.getParentWindow();
        // A one-element array lets the anonymous callback hand the missing count back to this
        // method, since captured locals must be effectively final.
        final int[] numMissing = new int[] { 0 };
        // The write runs inside runChange, and the callback's boolean result picks between the
        // summary and the failure message below.
        if (ChangeManager.getInstance().runChange(new ChangeManager.Callback()
        {
            @Override
            public boolean execute()
            {
                // Make sure that the compounds requested by the caller are really in the library.
                final Set presentCompounds = Sets.newHashSet();
                // Keys are checked against the library again at write time, so any removed since
                // selection are skipped and counted as missing.
                for (CompoundKey compound: (Set<CompoundKey>)compounds)
                {
                    if (ChangeManager.getInstance().isPresent(compound))
                    {
                        presentCompounds.add(compound);
                    }
                }
                // For example, 5 requested keys with 4 present gives 1 missing, and the summary
                // then reports 4 exported and 1 missing.
                numMissing[0] = compounds.size() - presentCompounds.size();
                // The count passed is the number of present keys, matching what the iterator
                // yields; cancel and progress come from the delay dialog.
                boolean isSuccessful = PackFile.writePack(exportPath, exportName, new CompoundIterator(presentCompounds),
                    presentCompounds.size(), false, delayDialog.getCancelAction(), delayDialog.getProgress());
                // Forcibly close the delay dialog once the change is run.
                delayDialog.close();
                return isSuccessful;
            }
        }, false))
        {
            // No message is shown when the user cancelled through the delay dialog, whichever
            // result the change returned.
            if (!delayDialog.getCancelAction().isSet())
            {
                String infoText = buildSummary(compounds.size() - numMissing[0], numMissing[0]);
                Dialogs.showMessage(host, infoText, UiStrings.exportCompFinishedDialogSummary$, Dialogs.INFORMATION, true);
            }
        }
        else
        {
            if (!delayDialog.getCancelAction().isSet())
            {
                Dialogs.showMessage(host, UiStrings.exportCompFailureDialogText$, UiStrings.exportCompFailureDialogSummary$,
                    Dialogs.ERROR, true);
            }
        }
    }

    public static String buildSummary(int numExported, int numMissing)
    {
        // The plural text is chosen whenever the count is not 1, so 0 and 2 both use the plural
        // form.
        String summary = UiStrings.printf(UiStrings.pluralize(UiStrings.exportCompNumExportedFinishedDialogText$, numExported != 1),
            numExported);
        // Only a positive missing count adds a second paragraph after a blank line; within it,
        // numMissing > 1 picks the plural form.
        if (numMissing > 0)
        {
            summary += "\n\n";
            summary += UiStrings.printf(UiStrings.pluralize(UiStrings.exportCompNumMissingFinishedDialogText$, numMissing > 1),
                numMissing);
        }
        return summary;
    }

    /**
     * Serves as both Iterable and Iterator by returning itself from iterator(), so it can be
     * walked only once; keys are turned into compounds lazily as the writer advances.
     */
    private static final class CompoundIterator implements Iterable, Iterator
    {
        private final Iterator delegate;
        /**
         * Set once a present key yields no compound, after which hasNext reports false even if
         * keys remain.
         */
        private boolean exhausted = false;

        public CompoundIterator(Iterable iterable)
        {
            delegate = iterable.iterator();
            Preconditions.checkNotNull(delegate);
        }

        @Override
        public Iterator iterator()
        {
            return this;
        }

        @Override
        public boolean hasNext()
        {
            return !exhausted && delegate.hasNext();
        }

        public Compound nextCompound()
        {
            // Makes the same thread assertion as run, since the writer pulls each compound through
            // this method.
            FxThreads.assertThread(false);
            CompoundKey key = (CompoundKey)delegate.next();
            Compound value = null;
            ChangeManager changeManager = ChangeManager.getInstance();
            // A key that is no longer present yields null without ending iteration; a present key
            // whose compound comes back null also yields null but ends it.
            if (changeManager.isPresent(key))
            {
                value = changeManager.getCompound(key);
                if (value == null)
                {
                    exhausted = true;
                }
            }
            return value;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object next()
        {
            return nextCompound();
        }
    }
}
