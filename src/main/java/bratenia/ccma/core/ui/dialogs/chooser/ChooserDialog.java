package bratenia.ccma.core.ui.dialogs.chooser;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * A dialog in which the user makes a choice. A subclass supplies the content and sets the result; the row at the
 * bottom holds a status label and the buttons. The dialog may be built and shown from any thread: {@link #display()}
 * waits until it closes. Any button but OK, or the window's close box, cancels it.
 *
 * @param <T> the type of the result.
 */
public abstract class ChooserDialog<T>
{
    private static final double PADDING_EM = 1.0;

    private final AppWindows window;
    private final Image icon;
    private final BorderPane root = new BorderPane();
    private HBox footer;
    private HBox buttonBar;
    private IconLabel statusLabel;
    private Button okButton;
    private Button cancelButton;
    private Region content;
    private volatile T result;
    private volatile boolean cancelled = true;

    /**
     * @param owner the window the dialog belongs to, or null.
     * @param title the dialog's title, or null.
     * @param icon the icon shown beside the content, or null.
     * @param modal true if the dialog blocks its owner (or, without an owner, the whole application).
     * @param standardButtons true for OK and Cancel buttons; false if the subclass adds its own with
     *     {@link #addButton}.
     */
    protected ChooserDialog(Window owner, String title, Image icon, boolean modal, boolean standardButtons)
    {
        this.icon = icon;
        this.window = ThreadBoundSupplier.getOnFxThread(() -> new AppWindows(StageStyle.DECORATED));
        FxThreads.runAndWaitSafely(() -> {
            if (owner != null)
            {
                window.initOwner(owner);
            }
            window.initModality(!modal ? Modality.NONE : owner != null ? Modality.WINDOW_MODAL
                : Modality.APPLICATION_MODAL);
            window.setTitle(title);
            if (owner instanceof Stage)
            {
                window.getIcons().setAll(((Stage) owner).getIcons());
            }
            statusLabel = new IconLabel();
            statusLabel.setMaxWidth(Double.MAX_VALUE);
            HBox.setHgrow(statusLabel, Priority.ALWAYS);
            buttonBar = new HBox(Sizes.em(0.5));
            buttonBar.setAlignment(Pos.CENTER_RIGHT);
            if (standardButtons)
            {
                okButton = createButton(ButtonType.OK.getText(), null);
                okButton.setDefaultButton(true);
                cancelButton = createButton(ButtonType.CANCEL.getText(), null);
                cancelButton.setCancelButton(true);
                buttonBar.getChildren().addAll(okButton, cancelButton);
            }
            double padding = Sizes.em(PADDING_EM);
            footer = new HBox(Sizes.em(0.5), statusLabel, buttonBar);
            footer.setAlignment(Pos.CENTER_LEFT);
            footer.setPadding(new Insets(padding / 2.0, padding, padding, padding));
            root.setBottom(footer);
            window.setScene(new Scene(root));
            window.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
                onClose();
                dispose();
            });
        });
    }

    /**
     * Called once, on the FX thread, before the dialog is first shown. The window and its scene exist by then.
     *
     * @return the content of the dialog.
     */
    protected abstract Region createContent();

    /**
     * Shows the dialog and waits until it closes. May be called from any thread.
     *
     * @return this dialog, to read its result.
     */
    public ChooserDialog<T> display()
    {
        FxThreads.runAndWaitSafely(() -> {
            if (content == null)
            {
                content = createContent();
                Node center = content;
                if (icon != null)
                {
                    HBox.setHgrow(content, Priority.ALWAYS);
                    center = new HBox(Sizes.em(PADDING_EM), new ImageView(icon), content);
                }
                double padding = getPadding();
                BorderPane.setMargin(center, new Insets(padding, padding, 0.0, padding));
                root.setCenter(center);
                root.applyCss();
                root.setPrefWidth(computeWidth());
            }
            window.sizeToScene();
            window.centerOnScreen();
            window.showAndWait();
        });
        return this;
    }

    /** @return the chosen value, or null if none was set. */
    public T getResult()
    {
        return result;
    }

    /** @param result the chosen value. */
    protected void setResult(T result)
    {
        this.result = result;
    }

    /** @return true if the dialog was closed without confirming a choice. */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /** @param cancelled true if the dialog closes without confirming a choice. */
    protected void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    /** @return true if the result holds more than one chosen item. */
    public boolean isMultiple()
    {
        T value = result;
        return value instanceof Collection && ((Collection<?>) value).size() > 1;
    }

    /** @return the dialog's window. */
    public AppWindows getWindow()
    {
        return window;
    }

    /**
     * Called on the FX thread when a button of the dialog is pressed. The dialog closes afterwards unless this closed
     * it already. By default the OK button confirms and any other button cancels.
     *
     * @param button the button.
     */
    protected void onButtonPressed(ButtonBase button)
    {
        setCancelled(button != okButton);
    }

    /**
     * Adds a button to the button row. Must be called on the FX thread, for example in {@link #createContent()}.
     *
     * @param text the button's text.
     * @param tooltip the button's tool tip, or null.
     * @param role OK and CANCEL make the button the one {@link #getOkButton()} or {@link #getCancelButton()} returns.
     * @return the button.
     */
    protected MnemonicButton addButton(String text, String tooltip, DialogButton role)
    {
        MnemonicButton button = createButton(text, tooltip);
        if (role == DialogButton.OK)
        {
            okButton = button;
            button.setDefaultButton(true);
        }
        else if (role == DialogButton.CANCEL)
        {
            cancelButton = button;
            button.setCancelButton(true);
        }
        Node before = role == DialogButton.CUSTOM_LEFT ? statusLabel : buttonBar;
        footer.getChildren().add(footer.getChildren().indexOf(before), button);
        return button;
    }

    /** @return the OK button, or null if there is none. */
    protected Button getOkButton()
    {
        return okButton;
    }

    /** @return the Cancel button, or null if there is none. */
    protected Button getCancelButton()
    {
        return cancelButton;
    }

    /** @return the row of the standard OK and Cancel buttons; empty without them. */
    protected HBox getButtonBar()
    {
        return buttonBar;
    }

    /** @return the label beside the buttons, which shows the status of the choice. */
    protected IconLabel getStatusLabel()
    {
        return statusLabel;
    }

    /**
     * Closes the dialog. May be called from any thread.
     *
     * @param cancelled true if the dialog closes without confirming a choice.
     */
    protected void close(boolean cancelled)
    {
        setCancelled(cancelled);
        FxThreads.runAndWaitSafely(window::hide);
    }

    /** @return the space around the content. */
    protected double getPadding()
    {
        return Sizes.em(PADDING_EM);
    }

    /**
     * Called on the FX thread once the content is in place, before the dialog is first shown.
     *
     * @return the width of the dialog.
     */
    protected double computeWidth()
    {
        return Math.max(root.getCenter().prefWidth(-1.0) + 2.0 * getPadding(), footer.prefWidth(-1.0));
    }

    /** @return the result as it is logged when the dialog closes. */
    protected String getDisplayText()
    {
        return String.valueOf(getResult());
    }

    /** Called on the FX thread when the dialog has closed. Logs how it closed. */
    protected void onClose()
    {
        Log.logObject("Dialog \"" + window.getTitle() + "\" closed: " + (isCancelled() ? "cancelled" : getDisplayText()));
    }

    /** Called on the FX thread after {@link #onClose()}: releases the window. */
    protected void dispose()
    {
        window.dispose();
    }

    private MnemonicButton createButton(String text, String tooltip)
    {
        MnemonicButton button = new MnemonicButton(text);
        if (tooltip != null)
        {
            button.setTooltip(new ScreenBoundTooltip(tooltip));
        }
        button.setOnAction(event -> {
            onButtonPressed(button);
            if (window.isShowing())
            {
                window.hide();
            }
        });
        return button;
    }
}
