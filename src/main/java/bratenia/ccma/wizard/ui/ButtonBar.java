package bratenia.ccma.wizard.ui;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.MnemonicButton;

import com.google.common.base.Preconditions;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * The Back, Next, Finish and Cancel buttons at the foot of a {@link Wizard}'s window. Back and Next are enabled
 * while the wizard can go that way, Finish once all its steps are complete; none is while the wizard is disabled.
 */
final class ButtonBar extends HBox {
    /**
     * The wizard that the buttons navigate.
     */
    private final Wizard wizard;

    private final Button backButton   = new MnemonicButton(UiStrings.wizardBackButtonText$);
    private final Button nextButton   = new MnemonicButton(UiStrings.wizardNextButtonText$);
    private final Button finishButton = new MnemonicButton(UiStrings.wizardFinishButtonText$);
    private final Button cancelButton = new MnemonicButton(UiStrings.wizardCancelButtonText$);

    /**
     * Updates the buttons on every change of the wizard.
     */
    private final WizardListener listener = new WizardListener() {
        @Override public void onStepChanged(String lastStep, String newStep) {
            updateButtons();
        }

        @Override public void onCompletionLost() {
            updateButtons();
        }

        @Override public void onNavigableChanged() {
            updateButtons();
        }

        @Override public void onHistoryChanged() {
            updateButtons();
        }

        @Override public void onDisabledChanged() {
            updateButtons();
        }
    };

    /**
     * Creates the buttons of a wizard; must be called on the FX thread.
     *
     * @param wizard the wizard that the buttons navigate.
     */
    ButtonBar(Wizard wizard) {
        super(Sizes.em(0.5));
        Preconditions.checkNotNull(wizard);

        this.wizard = wizard;

        double space = Sizes.em(0.6667);
        setAlignment(Pos.CENTER_RIGHT);
        setPadding(new Insets(space));
        getChildren().addAll(backButton, nextButton, finishButton, cancelButton);

        backButton.setOnAction(event -> wizard.previousStep());
        nextButton.setOnAction(event -> wizard.nextStep());
        finishButton.setOnAction(event -> wizard.closeStage());
        cancelButton.setOnAction(event -> wizard.cancel());
        cancelButton.setCancelButton(true);

        // Nothing but Cancel until the wizard shows its first step
        backButton.setDisable(true);
        nextButton.setDisable(true);
        finishButton.setDisable(true);

        wizard.getSteps().addListener(listener);
    }

    void dispose() {
        wizard.getSteps().removeListener(listener);

        backButton.setOnAction(null);
        nextButton.setOnAction(null);
        finishButton.setOnAction(null);
        cancelButton.setOnAction(null);
    }

    /**
     * Enables the buttons that lead somewhere; Enter presses Next, or Finish on the last step.
     */
    private void updateButtons() {
        if (wizard.currentStep() == null) {
            return;
        }

        boolean disabled = wizard.isDisabled();
        boolean last     = wizard.isLastStep();

        backButton.setDisable(disabled || !wizard.hasPrevious());
        nextButton.setDisable(disabled || !wizard.canProceed());
        finishButton.setDisable(disabled || !wizard.isFinished());

        nextButton.setDefaultButton(!last);
        finishButton.setDefaultButton(last);
    }
}
