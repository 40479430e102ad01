package bratenia.ccma.wizard.ui;

import bratenia.ccma.status.IconLabel;

/**
 * A {@link ChangeHandler} that answers every change of a step by {@link #refresh()}. Subclasses override
 * {@link #refresh()} to follow any change, or the single methods for the changes they care about.
 */
public abstract class Refreshable implements ChangeHandler {
    /**
     * Called on every change of the step, unless the method for that change is overridden. Does nothing by default.
     */
    public void refresh() {
    }

    @Override
    public void onCanProceedChanged(String stepId) {
        refresh();
    }

    @Override
    public void onCompleteChanged(String stepId) {
        refresh();
    }

    @Override
    public void onIncludedChanged(String stepId) {
        refresh();
    }

    @Override
    public void onHeadingChanged() {
        refresh();
    }

    @Override
    public void onStatusChanged(IconLabel.StatusMessage oldStatus, IconLabel.StatusMessage newStatus) {
        refresh();
    }

    @Override
    public void onWizardPropertyChanged() {
        refresh();
    }
}
