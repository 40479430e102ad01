/*
 * Displays one of three fixed texts in a centred cell, chosen by the sign of the integer value:
 * zero means not transformed, positive in bounds, negative out of bounds.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.profiler.ProfilerMessages;

import javafx.geometry.Pos;

/**
 * Extension of StyledTableCell class to display CompTable Transformed cell
 */
class TransformedCell extends StyledTableCell<Integer>
{
    /**
     * Public constructor.
     */
    public TransformedCell()
    {
        super(false);
        this.setAlignment(Pos.BASELINE_CENTER);
    }

    /** {@inheritDoc} */
    @Override
    protected String format(Integer transformed)
    {
        // For example, 5 gives the in-bounds text and -2 the out-of-bounds text.
        if (transformed.intValue() == 0)
            return ProfilerMessages.cmpTableNotTransformedCellText$;
        else if (transformed.intValue() > 0)
            return ProfilerMessages.cmpTableTransformedInBoundsCellText$;
        else
            return ProfilerMessages.cmpTableTransformedOutBoundsCellText$;
    }
}
