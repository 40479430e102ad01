package bratenia.ccma.customizer.prompts;

import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Asks for the name of a compound's author. The result is a valid author name, or null if the user cancels. May
 * be used from any thread but the FX thread.
 */
public final class AuthorNamePrompt
{
    private final Document window;
    private ChooserDialog<String> dialog = null;

    /** @param window the window the dialog belongs to. */
    public AuthorNamePrompt(Document window)
    {
        Preconditions.checkNotNull(window);
        this.window = window;
    }

    /**
     * @param author a proposed author name, or null.
     * @return true if the name can be a compound's author: it is not blank.
     */
    public static boolean isValidAuthor(String author)
    {
        return !StringUtils2.isBlank(author);
    }

    /** @return the dialog, shown once and closed by the user, whose result is the author name. */
    public ChooserDialog<String> getDialog()
    {
        if (dialog == null)
        {
            dialog = new AuthorDialog().display();
        }
        return dialog;
    }

    private final class AuthorDialog extends ChooserDialog<String>
    {
        private TextField nameField;

        AuthorDialog()
        {
            super(window.getStage(), UiStrings.authorNameDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            nameField = new TextField();
            nameField.setPrefColumnCount(30);
            getOkButton().disableProperty().bind(Bindings.createBooleanBinding(
                () -> !isValidAuthor(nameField.getText()), nameField.textProperty()));
            return new VBox(Sizes.em(0.5), new Label(UiStrings.authorNameDialogText$), nameField);
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : nameField.getText().trim());
        }
    }
}
