/*
 * Shows a compound's comment text unchanged, passing the stored string straight through format.
 */
package bratenia.ccma.compoundtable.cell;

/**
 * TableCell for a compound's comment.
 */
class CommentCell extends StyledTableCell<String> {

    public CommentCell() {
        super(false);
    }

    @Override
    protected String format(String value) {
        return value;
    }

}
