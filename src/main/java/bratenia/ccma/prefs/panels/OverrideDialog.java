package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.prefs.OverrideFilePrefs;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.platform.ui.controls.text.CodeTextArea;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Dialog used to edit override preferences.
 */
public final class OverrideDialog extends ChooserDialog
    {
    // Initial text the text area is initialized with
    private final String initialText;

    // Text area holding the override preferences
    private TextArea textArea;

    // Tracks text box changes
    private ChangeListener textListener;


    /**
     * Constructor
     *  @param owner the owner pane
     *  @param initialText text the text area will be initialized with
     */
    public OverrideDialog(AppWindows owner, String initialText)
        {
        super(owner, prefOverrideDialogTitle$, null, true, true);

        Preconditions.checkNotNull(initialText);

        this.initialText = initialText;
        }

    @Override
    protected void onClose()
        {
        removeTextListener();
        super.onClose();
        }

    /** {@inheritDoc} */
    @Override
    protected Region createContent()
        {
        textArea = new CodeTextArea();
        textArea.setText(initialText);
        textArea.setPrefRowCount(20);
        textArea.setPrefColumnCount(45);

        addTextListener();

        updateStatus();

        return new VBox(Sizes.em(0.5), new Label(prefOverrideDialogHeaderText$), textArea);
        }

    @Override
    protected void onButtonPressed(ButtonBase button)
        {
        // Pass the dialog text on as the result if Done
        if (button == getOkButton())
            setResult(textArea.getText());

        super.onButtonPressed(button);
        }


    /**
     * Returns the display text, truncated with an ellipsis when it exceeds 2000 characters.
     *
     * @return the display text
     */
    @Override
    protected String getDisplayText()
        {
        String displayText = super.getDisplayText();

        // Only truncate if necessary
        String truncatedDisplayText =
            StringUtils2.truncate(displayText, 2000, false);

        return displayText.equals(truncatedDisplayText) ? displayText :
            (truncatedDisplayText + "...");
        }

    /** Adds listener to the text property of the text area. */
    private void addTextListener()
        {
        textListener = (observable, oldValue, newValue) -> { updateStatus(); };
        textArea.textProperty().addListener(textListener);
        }

    /** Removes listener from the text property of the text area. */
    private void removeTextListener()
        {
        textArea.textProperty().removeListener(textListener);
        }

    /** Update the action buttons status and display explanatory text in the footer. */
    private void updateStatus()
        {
        boolean dirty = !initialText.trim().equals(textArea.getText().trim());

        // Generate an appropriate status message
        String invalidPref = findInvalidLine();
        if (invalidPref != null)
            getStatusLabel().setMessage(printf(prefOverrideDialogBadPrefStatusText$, invalidPref), IconLabel.Status.WARN);
        else if (dirty)
            getStatusLabel().setMessage(prefOverrideDialogOkStatusText$, IconLabel.Status.OK);
        else
            getStatusLabel().clear();

        // Enable done button if any change from initial state
        getOkButton().setDisable(!dirty);
        }

    /**
     * Loop through the preferences and find one that is not valid or null if all preferences are valid.
     *
     * @return invalid preference or null if all preferences are valid
     */
    private String findInvalidLine()
        {
        String invalidPref = null;
        for (String line : Splitter.on("\n").split(textArea.getText()))
            {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("//") || line.startsWith("#"))
                continue;

            int firstEquals = line.indexOf('=');
            String key = line.substring(0, firstEquals > 0 ? firstEquals : line.length()).trim();
            if (!Prefs.isDefined(key) && !OverrideFilePrefs.isSystemProperty(key))
                {
                invalidPref = key;
                break;
                }
            }

        return invalidPref;
        }
    }
