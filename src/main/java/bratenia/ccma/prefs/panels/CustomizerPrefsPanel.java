package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * The preferences panel of the Compound Builder: whether its welcome message is shown, and the author that new
 * compounds get. Without an author of the user's own, the Compound Builder uses its built-in one.
 */
final class CustomizerPrefsPanel extends PrefsPanel
    {
    private static final String WELCOME_KEY = "customizer.welcome.dialog";
    private static final String AUTHOR_KEY = "customizer.compound.author";

    private final CheckBox welcomeCheck =
        new CheckBox(printf(welcomeCheckboxText$, FeatureFlags.CUSTOMIZER.getDisplayName()));
    private final TextField authorField = new TextField();
    private final ChangeListener<String> authorListener = (observable, oldText, newText) -> refreshState();


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    CustomizerPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.CUSTOMIZER);

        authorField.setPromptText(customizerAuthorPromptText$);
        HBox authorRow = new HBox(Sizes.em(0.75), new Label(customizerAuthorLabelText$), authorField);
        authorRow.setAlignment(Pos.BASELINE_LEFT);
        HBox.setHgrow(authorField, Priority.ALWAYS);

        getChildren().addAll(
            new IndentedTitledRow(welcomePanelTitle$, welcomeCheck),
            new IndentedTitledRow(customizerAuthorPanelTitle$, authorRow));

        welcomeCheck.setOnAction((ControlEventHandler1) __ -> refreshState());
        authorField.textProperty().addListener(authorListener);
        }

    /** Stores the controls' values into preferences; an empty author restores the built-in one. */
    @Override
    public void save()
        {
        onHide();
        Prefs.setBoolean(WELCOME_KEY, welcomeCheck.isSelected());
        String author = authorField.getText().trim();
        Prefs.set(AUTHOR_KEY, author.isEmpty() ? null : author);
        }

    /** Releases listeners when preferences dialog is hidden. */
    @Override
    public void onHide()
        {
        welcomeCheck.setOnAction(null);
        authorField.textProperty().removeListener(authorListener);
        }

    /** Loads the controls with the preferences values. */
    @Override
    protected void load()
        {
        welcomeCheck.setSelected(Prefs.getBoolean(WELCOME_KEY));
        authorField.setText(Prefs.isDefault(AUTHOR_KEY) ? "" : Prefs.getString(AUTHOR_KEY));
        refreshState();
        }

    /** Records the panel dirty state. */
    private void refreshState()
        {
        String author = authorField.getText().trim();
        boolean authorChanged = author.isEmpty() ? !Prefs.isDefault(AUTHOR_KEY)
            : !author.equals(Prefs.getString(AUTHOR_KEY));
        getController().getPanelState().setDirty(
            welcomeCheck.isSelected() != Prefs.getBoolean(WELCOME_KEY) || authorChanged,
            getClass().getSimpleName());
        }
    }
