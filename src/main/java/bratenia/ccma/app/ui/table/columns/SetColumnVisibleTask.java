package bratenia.ccma.app.ui.table.columns;

import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.scene.control.TableColumn;

/**
 * Show/hide a TableColumnSpec within its (managed) table.
 */
public final class SetColumnVisibleTask extends BaseCommand {

	// fields
	private final ManagedTableView	table;
	private final TableColumnSpec	column;
	private final boolean			visible;

	/**
	 * Create an instance; the specified column is made visible iff visible is true.
	 * @param table a non-null ManagedTableView
	 * @param column a non-null TableColumnSpec
	 * @param visible whether to make the column visible or not.
	 */
	public SetColumnVisibleTask(final ManagedTableView table, final TableColumnSpec column,
			final boolean visible) {

		super(true, false);
		Preconditions.checkNotNull(column);
		Preconditions.checkNotNull(table);

		this.table = table;
		this.column = column;
		this.visible = visible;
	}

	@Override
	public void run() {
		super.run();

		// find the table column for the spec.
		final TableColumn tableColumn = this.table.getColumn(this.column);
		if (tableColumn == null) {
			throw new IllegalStateException();
		}

		// a hidden column being shown moves to the end of the table.
		if (!tableColumn.isVisible() && this.visible) {
			this.table.getColumns().remove(tableColumn);
			this.table.getColumns().add(tableColumn);
		}
		tableColumn.setVisible(this.visible);
		if (this.visible) {
			FxThreads.runLater(() -> {
				this.table.scrollToColumn(tableColumn);
			});
		}
	}
}
