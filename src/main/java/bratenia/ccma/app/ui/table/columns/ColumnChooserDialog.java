/*
 * Lets the user pick which of a table's columns to keep by showing one checkbox per column,
 * checked when that column is currently visible. createContent builds the checkbox pane from the
 * table's columns, and each checkbox's action re-runs updateOkState, which disables OK and shows
 * an error while nothing is checked. On OK the checked columns, in header order, become the dialog
 * result. onClose then detaches the checkbox handlers.
 */
package bratenia.ccma.app.ui.table.columns;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel.Status;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.library.column.TableColumnSpec;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;

/**
 * A dialog from which the user selects a subset of table columns.
 */
public class ColumnChooserDialog extends ChooserDialog {

	// fields
	private ManagedTableView	table;
	/**
	 * Filled only by createContent with nothing but CheckBoxes, each carrying its TableColumnSpec
	 * as user data; onClose and selectedColumns cast on that basis.
	 */
	private TilePane			chooserPane;

	/**
	 * Create an instance, selecting columns within table.
	 * @param context a non-null CommandHost providing the dialog's owner
	 * @param table a non-null ManagedTableView whose columns are being selected.
	 */
	public ColumnChooserDialog(final CommandHost context, final ManagedTableView table) {
		super(context.getWindow(), UiStrings.columnChooserDialogTitle$, null, true, true);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(table);

		this.table = table;
	}

	@Override
	protected void onClose() {
		for (final Node node : this.chooserPane.getChildren()) {
			final CheckBox checkBox = (CheckBox) node;
			// Dropping the handler stops checkboxes of a closed dialog from calling back into
			// updateOkState.
			checkBox.setOnAction(null);
		}

		super.onClose();
	}

	@Override
	protected Region createContent() {
		// Every column, hidden or shown, gets a checkbox; specs are sorted with HeaderComparator,
		// and specs that compare equal collapse into one entry.
		this.chooserPane = new TilePane(Orientation.HORIZONTAL, Sizes.em(1.0), Sizes.em(1.0));

		// ordered from table columns...
		final SortedSet<TableColumnSpec> sortedSpecs = ImmutableSortedSet.copyOf(new TableColumnSpec.HeaderComparator(),
			this.table.getColumns().stream().map((column) -> (TableColumnSpec) column.getUserData()).iterator());
		// Specs of the columns shown now, used only to set each checkbox's initial state.
		final ImmutableSet<TableColumnSpec> visibleSpecs = ImmutableSet.copyOf(this.table.getColumns().stream().filter((column) -> {
			return column.isVisible();
		}).map((column) -> (TableColumnSpec) column.getUserData()).iterator());

		// populate the pane with checkboxes...
		this.chooserPane.setTileAlignment(Pos.BASELINE_LEFT);
		// Asks for a preferred width of two tiles per row, so six columns lay out as three rows at
		// that width.
		this.chooserPane.setPrefColumns(2);
		sortedSpecs.forEach((TableColumnSpec column) -> {
			final CheckBox checkBox = new CheckBox(column.getHeaderText(true));
			this.chooserPane.getChildren().add(checkBox);
			checkBox.setUserData(column);
			checkBox.setOnAction((ignored) -> {
				updateOkState();
			});
			// Checked when the column is visible now, so pressing OK on an unchanged dialog
			// returns the current visible set.
			checkBox.setSelected(visibleSpecs.contains(column));
		});

		return this.chooserPane;
	}

	@Override
	protected double computeWidth() {
		return super.computeWidth() + Sizes.em(1.0);
	}

	@Override
	protected void onButtonPressed(final ButtonBase button) {
		if (button == getOkButton()) {
			// The result is the checked specs in pane order, that is, header-sorted; any other
			// button closes without setting a result here.
			setResult(selectedColumns());
			close(false);
		} else {
			close(true);
		}

	}

	// list of selected columns.
	private List<TableColumnSpec> selectedColumns() {
		// Walks the checkboxes in pane order, so the list follows the header sort; an empty list
		// means nothing is checked.
		final List<TableColumnSpec> specs = new ArrayList<>();
		for (final Node node : this.chooserPane.getChildren()) {
			final CheckBox checkBox = (CheckBox) node;
			if (checkBox.isSelected()) {
				specs.add((TableColumnSpec) checkBox.getUserData());
			}
		}

		return specs;
	}

	private void updateOkState() {
		// OK stays usable only while at least one column is checked; with none checked, the status
		// label shows the error and OK is disabled.
		final boolean okEnabled = !selectedColumns().isEmpty();
		if (okEnabled) {
			getStatusLabel().clear();
		} else {
			getStatusLabel().setMessage(UiStrings.columnChooserDialogErrorText$, Status.ERR);
		}
		getOkButton().setDisable(!okEnabled);
	}
}
