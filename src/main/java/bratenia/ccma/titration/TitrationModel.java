package bratenia.ccma.titration;

import bratenia.ccma.chemistry.PhIndicator;
import bratenia.ccma.gui.dialog.PresenterState;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The pH indicators whose peaks the titration dialog marks on the spectrum for the chosen pH: all known indicators
 * unless the dialog chooses fewer.
 */
final class TitrationModel extends PresenterState {

  TitrationModel(TitrationPresenter presenter) {
    super(presenter);
  }

  @Override
  protected Object getInitialState() {
    return ImmutableList.copyOf(PhIndicator.ALL_INDICATORS);
  }

  /** @return the indicators whose peaks are marked */
  @SuppressWarnings("unchecked")
  List<PhIndicator> getIndicators() {
    return (List<PhIndicator>) getCurrentState();
  }

  /**
   * @param indicators the indicators whose peaks are marked
   */
  void setIndicators(List<PhIndicator> indicators) {
    setCurrentState(ImmutableList.copyOf(indicators));
  }
}
