package bratenia.ccma.d.dialog;

import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.libman.Messages;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Provides a confirmation dialog for an object removal operation with an optional associated check
 * box allowing the caller to customize its action. The dialog is emitted as modal, i.e, the current
 * thread is suspended until the user either selects an option or cancels the dialog.
 */
public class RemovalDialog
    {
    final CheckBox checkBox;

    private boolean confirmed;

    /****************************************************************************************/

    /**
     * Creates a new instance with the given parameters.
     * <p/>
     * This constructor is private. Use show() to create/show a dialog.
     *
     * @param checkBoxText the check box text, if any (may be null)
     */
    private RemovalDialog(final String checkBoxText)
        {
        confirmed = false;

        Preconditions.checkArgument((checkBoxText == null) || !checkBoxText.isEmpty());

        checkBox =
            new ThreadBoundSupplier<CheckBox>()
                {
                protected CheckBox createCheckBox()
                    {
                    return (checkBoxText != null) ? new CheckBox(checkBoxText)
                                                  : null;
                    }

                @Override
                protected CheckBox supply()
                    {
                    return createCheckBox();
                    }
                }.evaluate();
        }

    /****************************************************************************************/

    /**
     * Shows a removal confirmation dialog with the given title and message and waits for it to return
     * a selection.
     *
     * @param owner   the caller's owner (may be null)
     * @param message the message displayed to the user (not null)
     * @param title   the dialog's title (not null)
     *
     * @return the dialog object (not null)
     */
    public static RemovalDialog show(final AppWindows owner, final String message, final String title)
        {
        return show(owner, message, null, title, false, false);
        }

    /****************************************************************************************/

    /**
     * Shows a removal confirmation dialog with the given title and message and waits for it to return
     * a selection.
     *
     * @param owner        the caller's owner (may be null)
     * @param message      the dialog message body (not blank)
     * @param checkBoxText the optional check box text, or null (may be null)
     * @param title        the dialog's title (not blank)
     * @param checked      if true, the check box will be rendered checked when the dialog is
     *                     shown
     * @param disabled     if true, the check box will be rendered disabled when the dialog is
     *                     shown
     *
     * @return a new instance with the given parameters (not null)
     *
     * @throws IllegalArgumentException if message or title is blank; or checkBoxText is empty
     */
    public static RemovalDialog show(
        final AppWindows owner,
        final String message,
        final String checkBoxText,
        final String title,
        final boolean checked,
        final boolean disabled)
        {
        Preconditions.checkArgument(!StringUtils2.isBlank(message));
        Preconditions.checkArgument(!StringUtils2.isBlank(title));

        final RemovalDialog dialog = new RemovalDialog(checkBoxText);
        final boolean hasCheckBox = checkBoxText != null;

        final String[] buttons =
            new String[] { Messages.removalDialogOKButtonText$, Messages.removalDialogCancelButtonText$ };

        final Node content = new DialogBodySupplier(
            message,
            hasCheckBox,
            checkBoxText,
            dialog,
            checked,
            disabled)
            .evaluate();

        final Object result =
            Dialogs.showDialog(owner,
                content,
                title,
                null,
                true,
                buttons);

        dialog.confirmed = result == buttons[0];

        return dialog;
        }

    /****************************************************************************************/

    /**
     * Returns the confirmation status of this dialog.
     *
     * @return true if the caller confirmed the operation, false otherwise
     */
    public boolean isConfirmed()
        {
        return confirmed;
        }

    /****************************************************************************************/

    /**
     * Returns the checked status of the check box associated with this dialog.
     *
     * @return true if there is a check box and it is checked; false, otherwise
     */
    public boolean isChecked()
        {
        return (checkBox == null) ? false : checkBox.isSelected();
        }
    }
