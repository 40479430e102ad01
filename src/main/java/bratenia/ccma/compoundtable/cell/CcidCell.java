/*
 * Shows a compound's numeric id centered on the baseline, replacing the -1 marker with localized
 * unknown-id text.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.dialogs.UiStrings;

import javafx.geometry.Pos;

/**
 * TableCell for a CCID.
 */
class CcidCell extends StyledTableCell<Long> {

    public CcidCell() {
        super(false);
        setAlignment(Pos.BASELINE_CENTER);
    }

    @Override
    protected String format(Long value) {
        // -1 marks an unknown id
        return (value.longValue() == -1L) ? UiStrings.cmpTableUnknownCCIDText$ : value.toString();
    }

}
