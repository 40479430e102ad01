package bratenia.ccma.titration;

import bratenia.ccma.gui.dialog.PresenterState;

/**
 * The pH target chosen in the titration dialog: it starts as, and a reset brings back, the spectrum's pH and
 * tolerance.
 */
final class TitrationCache extends PresenterState {

  TitrationCache(TitrationPresenter presenter) {
    super(presenter);
  }

  @Override
  protected Object getInitialState() {
    return getPresenter().getOriginalState();
  }

  /** @return the chosen pH target */
  TitrationPresenter.PhTarget getTarget() {
    return (TitrationPresenter.PhTarget) getCurrentState();
  }
}
