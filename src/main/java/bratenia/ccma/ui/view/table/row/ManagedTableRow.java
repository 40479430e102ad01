package bratenia.ccma.ui.view.table.row;

import bratenia.ccma.core.ui.table.row.StyledTableRow;
import bratenia.ccma.model.ChosenFile;

import com.google.common.collect.ImmutableSet;

/**
 * A row of a {@code ManagedTableView}, which the table tracks so that it can release it when it is reset.
 */
public class ManagedTableRow extends StyledTableRow<ChosenFile>
{
    /** Draws the row plainly again, releasing whatever its style set was bound to. */
    public void reset()
    {
        styleSetProperty().unbind();
        styleSetProperty().set(ImmutableSet.of());
    }
}
