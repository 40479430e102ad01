package bratenia.ccma.comptable.cell;

import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.format.PrecisionFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.table.CompTable;

import javafx.geometry.Pos;

/**
 * Extension of StyledTableCell class to display CompTable Concentration cell using its format
 */
class ConcentrationCell2 extends StyledTableCell<Double>
{
    /**
     * One format instance per cell, reused for every value; its unit is reset before each use.
     */
    private final PrecisionFormat concentrationFormat = new PrecisionFormat(ConcentrationUnit.MMOL_PER_LITRE);

    /**
     * Package-private constructor.
     */
    ConcentrationCell2()
    {
        super(false);
        this.setAlignment(Pos.BASELINE_RIGHT);    // numeric alignment
    }

    /**
     * Method installed to override base class method, that defines CompTable Concentration cell text presentation
     * @param concentration double object
     * @return String - cell text presentation
     */
    @Override
    protected String format(Double concentration)
    {
        String text = null;
        // sentinel value marking an unknown concentration
        if (concentration.doubleValue() == CompTable.UNKNOWN_VALUE)
            text = ProfilerMessages.unknownTableText$;
        else
        {
            // Assumes the data model is an AppController. The unit is read on every call, so a
            // changed project unit shows on the next redraw.
            ConcentrationUnit concentrationUnit = ((AppController)getDataModel()).getProjectState().getConcentrationUnit();
            // Must precede format(), or the text uses whichever unit was set last, initially
            // millimoles per litre.
            concentrationFormat.setUnitValue(concentrationUnit);
            text = concentrationFormat.format(concentration);
        }
        return text;
    }
}
