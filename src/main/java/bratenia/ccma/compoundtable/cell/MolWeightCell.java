/*
 * Shows a molecular weight with the application's configured weight format, or localized unknown
 * text.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.chemistry.MolecularWeight;

import java.text.Format;

/**
 * TableCell for mol weight.
 */
class MolWeightCell extends StyledTableCell<MolecularWeight> {

    private final Format weightFormat;

    public MolWeightCell() {
        super(false);
        weightFormat = AppSettings.molWeightFormat.createFormat();
    }

    @Override
    protected String format(MolecularWeight value) {
        // Null and weights flagged unknown both show the placeholder, so only a known weight's
        // numeric value reaches the formatter.
        return ( (value == null) || value.isUnknown()) ? UiStrings.cmpTableUnknownMolWeightText$ : this.weightFormat.format(value.getValue());
    }

}
