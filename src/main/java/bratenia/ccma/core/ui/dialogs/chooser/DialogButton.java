package bratenia.ccma.core.ui.dialogs.chooser;

/**
 * The role of a button that a subclass adds to a {@link ChooserDialog}.
 */
public enum DialogButton
{
    /** Confirms the choice: the default button, fired by Enter. */
    OK,

    /** Cancels the dialog: fired by Escape. */
    CANCEL,

    /** Another button, placed at the left end of the button row. */
    CUSTOM_LEFT
}
