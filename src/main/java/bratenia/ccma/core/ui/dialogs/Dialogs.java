package bratenia.ccma.core.ui.dialogs;

import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

/**
 * Message and choice dialogs. Each may be called from any thread and waits until the user closes it.
 */
public final class Dialogs
{
    /** The icon of error messages. */
    public static final Image ERROR = loadIcon("error.png");

    /** The icon of information messages. */
    public static final Image INFORMATION = loadIcon("information.png");

    /** The icon of questions. */
    public static final Image QUESTION_ICON = loadIcon("question.png");

    /** The icon of warnings. */
    public static final Image WARNING = loadIcon("warning.png");

    /** The icon of messages about the licence. */
    public static final Image LICENSE_ICON = loadIcon("license.png");

    /** The answer of {@link #showOptions(Window, String, String, boolean)} when the user cancels. */
    public static final String CANCEL_OPTION = ButtonType.CANCEL.getText();

    private Dialogs()
    {
    }

    /**
     * Shows a message without an icon.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param text the message.
     * @param title the dialog's title.
     * @param resizable whether the user may resize the dialog.
     */
    public static void showMessage(Window owner, String text, String title, boolean resizable)
    {
        showMessage(owner, text, title, null, resizable);
    }

    /**
     * Shows a message.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param text the message.
     * @param title the dialog's title.
     * @param icon the icon beside the message, or null.
     * @param resizable whether the user may resize the dialog.
     */
    public static void showMessage(Window owner, String text, String title, Image icon, boolean resizable)
    {
        askChoice(owner, text, title, icon, resizable, ButtonType.OK.getText());
    }

    /**
     * Asks the user to choose one of the given buttons.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param text the question.
     * @param title the dialog's title.
     * @param icon the icon beside the question, or null.
     * @param resizable whether the user may resize the dialog.
     * @param buttons the texts of the buttons, the default first.
     * @return the text of the chosen button (the very instance given), {@link #CANCEL_OPTION} if the dialog has that
     *     button and was closed, or null if it was closed otherwise.
     */
    public static String askChoice(Window owner, String text, String title, Image icon, boolean resizable,
        String... buttons)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> {
            Alert alert = new Alert(Alert.AlertType.NONE);
            alert.initOwner(owner);
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.setContentText(text);
            alert.setResizable(resizable);
            alert.setGraphic(icon == null ? null : new ImageView(icon));
            alert.getButtonTypes().clear();
            for (int i = 0; i < buttons.length; i++)
            {
                // A Cancel button lets the dialog be closed (Esc, the close box), which then chooses it.
                alert.getButtonTypes().add(new ButtonType(buttons[i], i == 0 ? ButtonData.OK_DONE
                    : CANCEL_OPTION.equals(buttons[i]) ? ButtonData.CANCEL_CLOSE : ButtonData.OTHER));
            }
            Optional<ButtonType> chosen = alert.showAndWait();
            return chosen.isPresent() ? buttons[alert.getButtonTypes().indexOf(chosen.get())] : null;
        });
    }

    /**
     * Asks the user to confirm or cancel.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param text the question.
     * @param title the dialog's title.
     * @param resizable whether the user may resize the dialog.
     * @return {@link #CANCEL_OPTION} if the user cancelled or closed the dialog, another text if the user confirmed.
     */
    public static String showOptions(Window owner, String text, String title, boolean resizable)
    {
        String chosen = askChoice(owner, text, title, WARNING, resizable, ButtonType.OK.getText(), CANCEL_OPTION);
        return chosen == null ? CANCEL_OPTION : chosen;
    }

    /**
     * Asks the user to choose one of the given options.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param text the question.
     * @param title the dialog's title.
     * @param icon the icon beside the question, or null.
     * @param resizable whether the user may resize the dialog.
     * @param options the texts of the buttons, the default first.
     * @return the text of the chosen option (the very instance given), or null if the dialog was closed.
     */
    public static String showOptions(Window owner, String text, String title, Image icon, boolean resizable,
        String... options)
    {
        return askChoice(owner, text, title, icon, resizable, options);
    }

    private static Image loadIcon(String name)
    {
        return BrandArtwork.load("/graphics/icons/common/48x48/" + name);
    }

    /**
     * Shows a dialog with the given content and asks the user to choose one of the given buttons.
     *
     * @param owner the window the dialog belongs to, or null.
     * @param content the body of the dialog.
     * @param title the dialog's title.
     * @param icon the icon beside the content, or null.
     * @param modal true if the dialog blocks its owner (or, without an owner, the whole application).
     * @param buttons the texts of the buttons, the default first.
     * @return the text of the chosen button (the very instance given), {@link #CANCEL_OPTION} if the dialog has that
     *     button and was closed, or null if it was closed otherwise.
     */
    public static String showDialog(Window owner, javafx.scene.Node content, String title, Image icon, boolean modal,
        String... buttons)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> {
            Alert alert = new Alert(Alert.AlertType.NONE);
            alert.initOwner(owner);
            alert.initModality(!modal ? javafx.stage.Modality.NONE : owner != null
                ? javafx.stage.Modality.WINDOW_MODAL : javafx.stage.Modality.APPLICATION_MODAL);
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.getDialogPane().setContent(content);
            alert.setGraphic(icon == null ? null : new ImageView(icon));
            alert.getButtonTypes().clear();
            for (int i = 0; i < buttons.length; i++)
            {
                alert.getButtonTypes().add(new ButtonType(buttons[i], i == 0 ? ButtonData.OK_DONE
                    : CANCEL_OPTION.equals(buttons[i]) ? ButtonData.CANCEL_CLOSE : ButtonData.OTHER));
            }
            Optional<ButtonType> chosen = alert.showAndWait();
            return chosen.isPresent() ? buttons[alert.getButtonTypes().indexOf(chosen.get())] : null;
        });
    }
}
