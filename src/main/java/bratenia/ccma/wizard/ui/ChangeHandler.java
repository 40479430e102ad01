package bratenia.ccma.wizard.ui;

import bratenia.ccma.status.IconLabel;

/**
 * Receives the changes of a {@link WizardStep}: whether it is complete and included, its heading, its status and
 * its wizard property. All methods are called on the FX thread. {@link Refreshable} implements them all.
 */
public interface ChangeHandler {
    /**
     * Notifies the handler that whether the wizard may proceed past a step has changed.
     *
     * @param stepId the id of the step.
     */
    void onCanProceedChanged(String stepId);

    /**
     * Notifies the handler that a step has become complete or incomplete.
     *
     * @param stepId the id of the step.
     */
    void onCompleteChanged(String stepId);

    /**
     * Notifies the handler that a step is now included in, or left out of, the wizard's steps.
     *
     * @param stepId the id of the step.
     */
    void onIncludedChanged(String stepId);

    /**
     * Notifies the handler that the heading of the step has changed.
     */
    void onHeadingChanged();

    /**
     * Notifies the handler that the status message of the step has changed.
     *
     * @param oldStatus the message shown so far, or null for none.
     * @param newStatus the message shown now, or null for none.
     */
    void onStatusChanged(IconLabel.StatusMessage oldStatus, IconLabel.StatusMessage newStatus);

    /**
     * Notifies the handler that the step's wizard property has changed.
     */
    void onWizardPropertyChanged();
}
