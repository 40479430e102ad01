package bratenia.ccma.wizard.ui;

public interface WizardListener {
    /**
     * Notifies the listener that the step has been changed to <em>newStep</em>
     * from <em>lastStep</em>.
     *
     * @param       lastStep   the id of the step the wizard was on, or null
     *                         if there was none.
     * @param       newStep    the id of the step the wizard is now showing.
     */
    void onStepChanged(String lastStep, String newStep);

    /**
     * Notifies the wizard listener that the wizard's completion status has
     * changed.
     */
    void onCompletionLost();
    
    /**
     * Notifies the listener that the navigation properties of the wizard have
     * been changed; mainly that we can proceed or advance (or both) and that
     * listeners should consult the wizard for those properties to find the
     * appropriate values.
     */
    void onNavigableChanged();

    /**
     * Notifies the listener that the history of the wizard has changed; that
     * is to say that whether there is a previous step has changed.
     */
    void onHistoryChanged();

    /**
     * Notifies the listener that the disabled property of the wizard has
     * changed; listeners should consult the wizard for the new value.
     */
    void onDisabledChanged();
}
