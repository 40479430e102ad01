/*
 * Presents a dialog that targets a pH with a tolerance on the session's peak list. Its state is a
 * PhTarget built from the peak list, and a TitrationCache and TitrationModel are created next. On
 * start-up the model is initialized before the cache. Before loading a state, pausing or resuming,
 * the original pH is written back once through the pending field. Loading applies the current
 * target as an undoable SetPhEdit, and reset writes it to the peak list directly.
 */
package bratenia.ccma.titration;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.PhIndicator;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.actions.ActionNames;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.gui.actions.undo.edits.spectrum.SetPhEdit;
import bratenia.ccma.gui.dialog.DialogPresenter;
import bratenia.ccma.gui.dialog.PresenterState;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Presenter that targets a pH value with a tolerance.
 */
public class TitrationPresenter extends DialogPresenter {
  public TitrationPresenter(Annotator annotator) {
    super(annotator,
          createState(annotator.getSession().getPeakList()),
          ActionNames.moduletPhModelName$);
    
    // The pending field initializer has already run by this point, because field initializers run
    // right after the superclass constructor returns.
    cache = new TitrationCache(this);
    model = new TitrationModel(this);
  }
  
  private static PhTarget createState(PeakList peaks) {
    return new PhTarget(peaks.getPh(), peaks.getPhUncertainty());
  }
  
  @Override
  protected void startUp() {
    model.initialize();
    cache.initialize();
    super.startUp();
  }
  
  @Override
  protected Set getChildren() {
    return ImmutableSet.of(model);
  }
  
  protected TitrationCache getCache() {
    return cache;
  }
  
  @Override
  protected void loadState(String actionLabel) {
    // Putting the original values back first lets the SetPhEdit record the state from before the
    // dialog.
    restorePending();
    
    PhTarget state = (PhTarget)getCurrentState();
    
    // The label passed to the superclass is the target's own text, not the actionLabel argument.
    super.loadState(state.describe());

    assert !((PhTarget)getOriginalState()).equals(state);
    execute(new SetPhEdit(
        getAnnotator(), state.getPH(), state.getTolerance()));
  }
  
  @Override
  protected void onResume() {
    // restore the peak list from the pending state
    restorePending();
    super.onResume();
  }
  
  @Override
  protected void onPause() {
    restorePending();
    super.onPause();
  }

  /**
   * Writes the original target back to the peak list at most once and then clears pending, so
   * later calls do nothing. If the peak list is null, pending is still dropped.
   */
  private void restorePending() {
    if (pending != null) {
      PeakList peaks = getAnnotator().getSession().getPeakList();
      
      if (peaks != null) {
        // restore the peakList with the pending state
        peaks.setPh(pending.getPH());
        peaks.setPhUncertainty(pending.getTolerance());
      }
      
      pending = null;
    }
  }

  @Override
  protected Iterable computePoints() {
    // A set merges points that several indicators produce at the same position.
    Set<Object> result = new HashSet<>();
    PhValue pH = ((PhTarget)getCurrentState()).getPH();

    PeakList peaks = getAnnotator().getSession().getPeakList();

    for (PhIndicator indicator: model.getIndicators()) {
      // Each indicator gives its absorbance positions in ppm for the current pH, and each one is
      // converted to points on the peak list.
      for (double ppm: indicator.toAbsorbances(pH)) {
        Object point = peaks.convert(
            FrequencyUnit.PPM, FrequencyUnit.PTS, ppm);
        result.add(point);
      }
    }
    
    return result;
  }
  
  @Override
  protected void reset() {
    cache.reset();
    model.reset();
    
    PeakList peaks = getAnnotator().getSession().getPeakList();
    
    peaks.setPh(((PhTarget)getCurrentState()).getPH());
    peaks.setPhUncertainty(((PhTarget)getCurrentState()).getTolerance());
  }
  
  @Override
  protected PresenterState getState() {
    PresenterState result = getCache();
    return result;
  }
  
  public static class PhTarget {
    private final PhValue pH;
    private final double tolerance;
    
    public PhTarget(PhValue pH, double tolerance) {
      Preconditions.checkNotNull(pH);
      // This check rejects negative tolerances and also NaN, because NaN >= 0 is false.
      Preconditions.checkArgument(tolerance >= 0d);
      this.pH = pH;
      this.tolerance = tolerance;
    }
    
    public PhValue getPH() { return pH; }
    public PhTarget withPH(PhValue pH) { return new PhTarget(pH, getTolerance()); }
    
    public double getTolerance() { return tolerance; }
    public PhTarget withTolerance(double tolerance) { return new PhTarget(getPH(), tolerance); }
    
    public String describe() {
      return toString();
    }
    
    @Override
    public boolean equals(Object o) {
      if (o instanceof PhTarget) {
        PhTarget other = (PhTarget)o;
        return pH.equals(other.pH) && tolerance == other.tolerance;
      }
      return false;
    }
    
    @Override
    public int hashCode() {
      // The tolerance is truncated before scaling, so 2.7 adds 3*2 = 6 and any tolerance below 1
      // adds nothing. This stays consistent with equals.
      return pH.hashCode() + 3*(int)tolerance;
    }
    
    @Override
    public String toString() {
      // A target with tolerance 0.5 prints as "[pH of <value> ± 0.5]".
      return '[' + "pH of " + getPH().getValue() + " \u00b1 " + getTolerance() + ']';
    }
  }
  
  /**
   * Holds the original target until restorePending first runs, and null from then on.
   */
  private PhTarget pending = (PhTarget)getOriginalState();

  private final TitrationCache cache;
  
  private final TitrationModel model;
}
