/*
 * Shows a molecular formula, replacing the context's unknown-formula marker with localized
 * placeholder text.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.data.compound.Context;

/**
 * TableCell for a mol formula.
 */
class MolFormulaCell extends StyledTableCell<String> {

    public MolFormulaCell() {
        super(false);
    }

    @Override
    protected String format(String value) {
        // Any other string, including an empty one, is shown as it is.
        return Context.Formulas.unknown().equals(value) ? UiStrings.cmpTableUnknownMolForumlaText$ : value.toString();
    }

}
