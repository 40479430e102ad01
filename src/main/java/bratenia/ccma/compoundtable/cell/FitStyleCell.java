/*
 * Shows a fit style's display name centered, substituting localized unknown text when the cell's
 * fit style is null.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.compound2.FitStyle;

import javafx.geometry.Pos;

/**
 * TableCell for a Fit style.
 */
class FitStyleCell extends StyledTableCell<FitStyle> {

    public FitStyleCell() {
        super(false);
        setAlignment(Pos.BASELINE_CENTER);
    }

    @Override
    protected String format(FitStyle value) {
        return (value == null) ? UiStrings.cmpTableUnknownFitStyleText$ : value.getDisplayName();
    }

}
