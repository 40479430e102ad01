/*
 * Shows a UUID in its standard hyphenated string form, as produced by UUID.toString.
 */
package bratenia.ccma.compoundtable.cell;

import java.util.UUID;

/**
 * TableCell for a UUID.
 */
class UuidCell extends StyledTableCell<UUID> {

    public UuidCell() {
        super(true);
    }

    @Override
    protected String format(UUID value) {
        return value.toString();
    }

}
