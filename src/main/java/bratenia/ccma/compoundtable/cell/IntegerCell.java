/*
 * Shows an integer centered on the baseline; a null value shows as an empty string rather than any
 * text.
 */
package bratenia.ccma.compoundtable.cell;

import javafx.geometry.Pos;

/**
 * TableCell for an Integer.
 */
class IntegerCell extends StyledTableCell<Integer> {

    public IntegerCell() {
        super(false);
        setAlignment(Pos.BASELINE_CENTER);
    }

    @Override
    protected String format(Integer value) {
        return (value == null) ? "" : Integer.toString(value.intValue());
    }

}
