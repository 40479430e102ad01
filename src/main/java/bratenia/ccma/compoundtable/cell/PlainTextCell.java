/*
 * Shows plain text values, such as author names, exactly as stored, with no formatting applied.
 */
package bratenia.ccma.compoundtable.cell;

/**
 * TableCell supporting plain text data.
 */
class PlainTextCell extends StyledTableCell<String> {

    public PlainTextCell() {
        super(false);
    }

    @Override
    protected String format(String value) {
        return value;
    }

}
