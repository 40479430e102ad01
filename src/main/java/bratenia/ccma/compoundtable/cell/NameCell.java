/*
 * Shows a compound name exactly as stored, passing the string through format unchanged.
 */
package bratenia.ccma.compoundtable.cell;

class NameCell extends StyledTableCell<String> {

    public NameCell() {
        super(true);
    }

    @Override
    protected String format(String value) {
        return value;
    }

}
