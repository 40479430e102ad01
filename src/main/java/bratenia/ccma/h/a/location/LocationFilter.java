/*
 * Matches a ChosenFile row when any cluster of its compound has a span that overlaps the filter's
 * range. The compound is looked up by the file's uuid in the project's compound store. Each
 * cluster's span runs from its lowest peak position minus the gap between the cluster center and
 * the lower bound of the effective range, up to its highest peak position plus the gap from the
 * center to the upper bound. A null file, a null range or a compound missing from the store never
 * matches.
 */
package bratenia.ccma.h.a.location;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.app.ui.table.filters.RowMatcher;
import bratenia.ccma.util.ExpressionUtils;
import bratenia.ccma.profiler.AppController;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import com.google.common.base.Preconditions;

public final class LocationFilter extends RowMatcher<ChosenFile> {
  private final AppController document;
  private final DoubleRange range;

  // Not a public API, should only be created via the location quick filter: @123 to 456
  LocationFilter(AppController document, String text, DoubleRange range) {
    super(text);
    Preconditions.checkArgument(document != null);
    this.document = document;
    this.range = range;
  }

  @Override
  public boolean matches(ChosenFile file) {
    return file != null && range != null && matchesAnyRange(document, file, range);
  }

  private static boolean matchesAnyRange(
      AppController document, ChosenFile file, DoubleRange range) {
    Compound compound = document.getProjectState().getCompoundStore()
            .getCompound(file.getUuid());
    return compound != null && range != null && matchesAnyRow(compound, range);
  }

  private static boolean matchesAnyRow(Compound compound, DoubleRange range) {
    Preconditions.checkNotNull(compound);
    Preconditions.checkNotNull(range);

    // The loop stops at the first matching cluster; a compound with zero clusters matches nothing.
    boolean retVal = false;
    final int ROWS = compound.getClusterCount();
    for (int row = 0; row < ROWS; row++) {
      if (matchesRow(compound, row, range)) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  private static boolean matchesRow(Compound compound, int row, DoubleRange range) {
    // With zero peaks these stay infinite, so the derived span is unbounded on both sides.
    double peakHigh = Double.NEGATIVE_INFINITY;
    double peakLow = Double.POSITIVE_INFINITY;
    boolean retVal = false;

    int peaks = compound.getPeakCount(row);
    for (int i = 0; i < peaks; i++) {
      double position = compound.getPeakPosition(row, i);
      if (position > peakHigh) {
        peakHigh = position; 
      }
      if (position < peakLow) {
        peakLow = position;
      }
    }

    double r = compound.getClusterCenter(row);
    
    DoubleRange xchemRange = ExpressionUtils.effectiveRange(compound, row);
    // For example, with center 5.0, effective range 4.8 to 5.3 and peaks at 4.9 and 5.2, the
    // deltas are 0.3 and 0.2, giving a span of 4.7 to 5.5.
    double upperDelta = xchemRange.upperBound() - r;
    double lowerDelta = r - xchemRange.lowerBound();
    double legacyUpper = peakHigh + upperDelta;
    double legacyLower = peakLow - lowerDelta;

    DoubleRange annotationRange = new DoubleRange(legacyUpper, legacyLower);

    if (annotationRange.overlaps((Range) range)) {
      retVal = true;
    }

    return retVal;
  }

  public DoubleRange getRange() {
    return range;
  }

  @Override
  public boolean equals(Object other) {
    // Adds an exact class match to the superclass equality, so a subclass or a different
    // RowMatcher with the same text is not equal.
    return super.equals(other) && getClass().equals(other.getClass());
  }

  @Override
  public int hashCode() {
    // Mixing in the class name keeps the hash consistent with the class check in equals.
    return super.hashCode() + getClass().getName().hashCode();
  }
}
