/*
 * Right-aligned table cell for molar concentrations that prints a fixed unknown text instead of a
 * number when the concentration is flagged unknown.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.chemistry.MolarConcentration;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.format.PrecisionFormat;
import bratenia.ccma.profiler.ProfilerMessages;

import javafx.geometry.Pos;

class UnknownAwareRightCell extends StyledTableCell<MolarConcentration> {
   private final PrecisionFormat formatter = new PrecisionFormat(MolarConcentration.class);
   
   public UnknownAwareRightCell() {
      super(false);
      setAlignment(Pos.BASELINE_RIGHT);
   }
   
   @Override
   protected String format(MolarConcentration argument) {
      // The numeric value is read and formatted only for known concentrations.
      return argument.isUnknown() ? ProfilerMessages.unknownTableText$ : formatter.format(argument.getValue());
   }
}
