/*
 * Shows a set of fit indices in a compound table column as its element count, and builds a tooltip
 * listing each index's cluster center in ppm. The tooltip looks up the row's compound through the
 * data model's project state and compound store, formats each center, sorts the strings and picks
 * a singular or plural message by their count.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.geometry.Pos;

class AutofitCell extends StyledTableCell<ImmutableSet> {
   /**
    * Shared by all cells; two decimals plus a ppm suffix, so 3.1 becomes "3.10 ppm".
    */
   private static final NumberFormat ppmFormat = new DecimalFormat("0.00 ppm");
   
   public AutofitCell() {
      super(false);
      // display fit count
      setAlignment(Pos.BASELINE_CENTER);
   }
   
   @Override
   protected String format(ImmutableSet argument) {
      // The cell text is only the count, so a set of three indices shows "3".
      return Integer.toString(argument.size());
   }
   
   @Override
   public String getTooltipText() {
      final AppController app = (AppController) getDataModel();
      final CompoundKey key = getCompound();
      // A missing data model or key leaves compound null, which gives an empty list and so no
      // tooltip.
      final Compound compound = app == null || key == null ? null : app.getProjectState().getCompoundStore().getCompound(key);
      final Set stati = (Set) getItem();
      // Each element is cast to Integer as a cluster index; the reverse sort compares the
      // formatted strings, not the numbers.
      final List populations =
            compound == null || stati == null ? new LinkedList() : (List) stati.stream().map(state -> ppmFormat.format(compound.getClusterCenter(((Integer) state).intValue()))).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
      // An empty list gives no tooltip; one entry takes the singular message, two or more the
      // plural, both filled with the comma-joined list.
      return populations == null || populations.isEmpty() ? null : populations.size() == 1 ? ProfilerMessages.printf(ProfilerMessages.singular(ProfilerMessages.cmpTableAutofitTooltipText$),
            Joiner.on(", ").join(populations)) : ProfilerMessages.printf(ProfilerMessages.plural(ProfilerMessages.cmpTableAutofitTooltipText$), Joiner.on(", ").join(populations));
   }
}
