/*
 * Selects every row of the CompTable by collecting each row item's CompoundKey and replacing the
 * ProjectState selection with that set.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Task that selects every item of the CompTable.
 */
public final class SelectAllCommand extends BaseCommand
{
    private final AppController host;

    public SelectAllCommand(final AppController host)
    {
        super(true, false);
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    @Override
    public void run()
    {
        super.run();
        // Asserts the thread state with true, the opposite of the check in WaitForCacheCommand,
        // which sleeps off the FX thread.
        FxThreads.assertThread(true);
        // Gather keys.
        final CompTable table = host.getCompTable();
        // A set drops duplicate keys, so rows sharing a key select once, and an empty table yields
        // an empty selection.
        final Set<CompoundKey> keys = Sets.newHashSet();
        for (int i = 0, size = table.getItems().size(); i < size; ++ i)
        {
            final ChosenFile item = table.getItems().get(i);
            keys.add(item.getKey());
        }

        // Apply selection.
        host.getProjectState().setSelection(keys);
    }
}
