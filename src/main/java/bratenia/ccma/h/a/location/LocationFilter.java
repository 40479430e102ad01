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
  public boolean matches(ChosenFile command) {
    return command != null && range != null && matchesAnyRange(document, command, range);
  }

  private static boolean matchesAnyRange(
      AppController document, ChosenFile command, DoubleRange range) {
    Compound annotations = document.getProjectState().getCompoundStore()
            .getCompound(command.getUuid());
    return annotations != null && range != null && matchesAnyRow(annotations, range);
  }

  private static boolean matchesAnyRow(Compound annotations, DoubleRange range) {
    Preconditions.checkNotNull(annotations);
    Preconditions.checkNotNull(range);

    boolean retVal = false;
    final int ROWS = annotations.getClusterCount();
    for (int row = 0; row < ROWS; row++) {
      if (matchesRow(annotations, row, range)) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  private static boolean matchesRow(Compound annotations, int row, DoubleRange range) {
    double peakHigh = Double.NEGATIVE_INFINITY;
    double peakLow = Double.POSITIVE_INFINITY;
    boolean retVal = false;

    int peaks = annotations.getPeakCount(row);
    for (int i = 0; i < peaks; i++) {
      double wurPosition = annotations.getPeakPosition(row, i);
      if (wurPosition > peakHigh) {
        peakHigh = wurPosition; 
      }
      if (wurPosition < peakLow) {
        peakLow = wurPosition;
      }
    }

    double r = annotations.getClusterCenter(row);
    
    DoubleRange xchemRange = ExpressionUtils.effectiveRange(annotations, row);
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
    return super.equals(other) && getClass().equals(other.getClass());
  }

  @Override
  public int hashCode() {
    return super.hashCode() + getClass().getName().hashCode();
  }
}
