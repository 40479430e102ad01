package bratenia.ccma.app.ui.table.columns;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Lets the user choose which columns of a table are visible.
 */
public class ColumnVisibilityTask extends BaseCommand {

	// fields
	private final CommandHost		context;
	private final ManagedTableView	table;

	// instance creation
	/**
	 * Create an instance, interactively operating on table in context.
	 * @param context a non-null CommandHost
	 * @param table a non-null ManagedTableView
	 */
	public ColumnVisibilityTask(final CommandHost context, final ManagedTableView table) {
		super(false, false);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(table);

		this.context = context;
		this.table = table;
	}

	@Override
	public void run() {
		super.run();

		final EventBus bus = this.context.getEventBus();
		final String tag = getClass().getName();
		try {
			bus.begin(tag);

			final ColumnChooserDialog chooser = new ColumnChooserDialog(this.context, this.table);
			chooser.display();
			if (!chooser.isCancelled()) {
				FxThreads.runAndWaitSafely(() -> {
					@SuppressWarnings("unchecked")
					final List<TableColumnSpec> visibleColumns = (List<TableColumnSpec>) chooser.getResult();
					this.table.getColumns().forEach((column) -> {
						column.setVisible(visibleColumns.contains(column.getUserData()));
					});
				});
			}
		} finally {
			bus.end(tag);
		}
	}
}
