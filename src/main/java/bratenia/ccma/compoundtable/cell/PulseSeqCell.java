/*
 * Shows a pulse sequence name, substituting localized unknown text when the stored name is an
 * empty string.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.dialogs.UiStrings;

class PulseSeqCell extends StyledTableCell<String> {
    
    public PulseSeqCell() {
        super(false);
    }
    
    @Override
    protected String format(String value) {
        return "".equals(value) ? UiStrings.cmpTableUnknownPulseSeqText$ : value;
    }
    
}
