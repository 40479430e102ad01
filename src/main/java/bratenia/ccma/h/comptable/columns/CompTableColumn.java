/*
 * Defines the fixed set of compound-table columns, each with header text, an optional header unit,
 * an icon path, a key, a resize flag, width limits and default visibility. The constructor checks
 * and normalises these values once per constant, and the TableColumnSpec getters return them
 * unchanged.
 */
package bratenia.ccma.h.comptable.columns;

import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.StringUtils2;

public enum CompTableColumn implements TableColumnSpec {
   //@formatter:off
   CONCENTRATION  (ProfilerMessages.cmpTableConcColumnHeaderText$,     null, null, "conc", true, Sizes.em(2.5), -1.0, Sizes.em(12.5), true, true),
   /**
    * AREA is the only column with a unit, so only its header differs between getHeaderText(true)
    * and getHeaderText(false).
    */
   AREA  (ProfilerMessages.cmpTableAreaColumnHeaderText$,              ProfilerMessages.cmpTableAreaColumnHeaderUnitText$, null, "area", true, Sizes.em(2.5), -1.0, Sizes.em(8.5), true, true),
   MAXIMUM_CONC  (ProfilerMessages.cmpTableMaxConcHeaderText$,         null, null, "pconc", true, Sizes.em(2.5), -1.0, Sizes.em(11.0), true, true),
   /**
    * Each icon column is not resizable and gives min, max and preferred width the same 3.3em, so
    * its width is fixed; of these, only COLOR is visible by default.
    */
   PINNED  (ProfilerMessages.cmpTablePinnedHeaderText$, null, "/graphics/icons/profiler/comptable/14x14/pinned.header.png", "pinned", false, Sizes.em(3.3), Sizes.em(3.3), Sizes.em(3.3), false, true),
   STARRED  (ProfilerMessages.cmpTableStarredHeaderText$,              null, "/graphics/icons/profiler/comptable/14x14/starred.header.png", "starred", false, Sizes.em(3.3), Sizes.em(3.3), Sizes.em(3.3), false, true),
   COLOR (ProfilerMessages.cmpTableColorHeaderText$,                   null, "/graphics/icons/profiler/comptable/14x14/color.header.png", "color", false, Sizes.em(3.3), Sizes.em(3.3), Sizes.em(3.3), true, true),
   TRANSFORMED(ProfilerMessages.cmpTableTransformedHeaderText$,        null, null, "xfrmd", true, Sizes.em(2.5), -1.0, Sizes.em(12.5), true, true),
   MATCHED  (ProfilerMessages.cmpTableMatchedHeaderText$,              null, null, "match", true, Sizes.em(2.5), -1.0, Sizes.em(10.5), true, true),
   AUTOFIT  (ProfilerMessages.cmpTableAutofitHeaderText$,              null, null, "afit", true, Sizes.em(2.5), -1.0, Sizes.em(10.5), true, true) ;
   //@formatter:on
   
   private final String label;
   private final String labelWithUnit;
   private final String iconPath;
   private final String key;
   private final boolean resizable;
   private final double minWidth;
   private final double maxWidth;
   private final double prefWidth;
   private final boolean visibleByDefault;
   private final boolean removable;
   
   CompTableColumn(final String label, final String labelUnit, final String iconPath, final String key, final boolean resizable,
                   final double minWidth, final double maxWidth, final double prefWidth, final boolean visibleByDefault, final boolean removable) {
      //@formatter:off
      if ( minWidth < 0 ||  label == null || key == null || prefWidth < 0 ) {
         throw new IllegalArgumentException();
      }
      this.label = label;
      // A blank unit leaves the label as it is; otherwise the result is the label followed by the
      // unit in parentheses, as for AREA.
      this.labelWithUnit = StringUtils2.isBlank(labelUnit) ? label : label + " (" + labelUnit + ")";
      this.iconPath = iconPath;
      this.key = key;
      this.resizable = resizable;
      this.minWidth = minWidth;
      // A maximum below the minimum means no real limit: the -1.0 given for the resizable columns
      // becomes 9999999, while the icon columns keep 3.3em.
      this.maxWidth = maxWidth < minWidth ? 9999999 : maxWidth;
      this.prefWidth = prefWidth;
      this.visibleByDefault = visibleByDefault;
      this.removable = removable;
      //@formatter:on
   }
   
   @Override
   public String getHeaderText(boolean withUnits) {
      return withUnits ? labelWithUnit : label;
   }
   
   @Override
   public String getIconPath() {
      return iconPath;
   }
   
   @Override
   public boolean isResizable() {
      return resizable;
   }
   
   @Override
   public double getMinWidth() {
      return minWidth;
   }
   
   @Override
   public double getMaxWidth() {
      return maxWidth;
   }
   
   @Override
   public double getPrefWidth() {
      return prefWidth;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public String getKey() {
      return key;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isVisibleByDefault() {
      return this.visibleByDefault;
   }
}
