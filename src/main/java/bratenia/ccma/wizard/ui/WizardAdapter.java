package bratenia.ccma.wizard.ui;

/**
 * A {@link WizardListener} that ignores every notification; subclasses override those they care about.
 */
public abstract class WizardAdapter implements WizardListener {
    @Override
    public void onStepChanged(String lastStep, String newStep) {
    }

    @Override
    public void onCompletionLost() {
    }

    @Override
    public void onNavigableChanged() {
    }

    @Override
    public void onHistoryChanged() {
    }

    @Override
    public void onDisabledChanged() {
    }
}
