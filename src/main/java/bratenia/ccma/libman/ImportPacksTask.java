package bratenia.ccma.libman;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.model.ChangeManager;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds the compounds of compound packs to the library, as opened with {@code -libman f.pack} or dropped onto the
 * Library Manager. A file that is not a pack is refused and named to the user; the status bar tells how many
 * compounds the packs hold.
 */
final class ImportPacksTask extends BaseCommand
{
    private final AppContext context;
    private final List<Path> files;

    /**
     * @param context the Library Manager.
     * @param files the pack files.
     */
    ImportPacksTask(AppContext context, Path... files)
    {
        super(false, false);
        Preconditions.checkNotNull(context);
        this.context = context;
        this.files = ImmutableList.copyOf(files);
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        String reason = getClass().getName();
        Set<CompoundKey> added = new LinkedHashSet<>();
        List<String> refused = new ArrayList<>();
        context.getTracer().begin(reason);
        DelayDialog delayDialog = DelayDialog.create(Messages.importPacksDelayDialogText$, context.getWindow());
        try
        {
            for (Path file : files)
            {
                Set<CompoundKey> keys = ChangeManager.getInstance().importPack(file);
                if (keys == null)
                {
                    refused.add(FileUtils.fileName(file).toString());
                }
                else
                {
                    added.addAll(keys);
                }
            }
        }
        finally
        {
            delayDialog.close();
            context.getTracer().end(reason);
        }
        context.getStatusBar().setMessage(Messages.printf(
            Messages.pluralize(Messages.importPacksStatusMsg$, added.size() != 1), added.size()));
        if (!refused.isEmpty())
        {
            Dialogs.showMessage(context.getWindow(),
                Messages.printf(Messages.importPacksRefusedDialogText$, Joiner.on('\n').join(refused)),
                Messages.importPacksRefusedDialogTitle$, Dialogs.ERROR, true);
        }
    }
}
