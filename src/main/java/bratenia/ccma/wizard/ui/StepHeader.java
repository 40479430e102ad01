package bratenia.ccma.wizard.ui;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;

import com.google.common.base.Preconditions;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextFlow;

/**
 * The header for the {@link Wizard}'s dialog window.  Displays a step number,
 * step name and wizard's icon.
 */
final class StepHeader extends BorderPane {
    /**
     * The instance of the wizard that this is part of.
     */
    private final Wizard wizard;

    /**
     * An extra-large icon of the sort intended to represent the action being
     * performed by the wizard.
     */
    private final ImageView icon = new ImageView();

    /**
     * The step number/name.
     */
    private final TextFlow text = Labels.createTextFlow("");

    /**
     * The wizard-specific way in which we listen to changes.
     */
    private WizardListener listener;

    /**
     * The step-specific way in which we listen to changes.
     */
    private ChangeHandler stepListener;

    /**
     * Creates a new step header that will display the step number and name, as
     * well as the icon of the wizard's window.
     *
     * @param wizard        the wizard the header is attached to.
     */
    public StepHeader(Wizard wizard) {
        Preconditions.checkNotNull(wizard);

        this.wizard = wizard;

        buildLayout();
        addListeners();
    }

    void dispose() {
        removeListeners();
    }

    /**
     * Builds the layout of the header.
     */
    private void buildLayout() {
        // Determine fields to use for margins/spacing
        double spacing = Sizes.em(1.2);

        // Configure panel's appearance
        this.getStyleClass().add("dialog-rounded-top");
        this.setStyle("-fx-background-color: linear-gradient(from 30% 0% to 100% 0%, white, -fx-background);");

        // Configure the text description
        BorderPane.setMargin(text, new Insets(0, spacing, 0, spacing*1.5));
        BorderPane.setAlignment(text, Pos.CENTER_LEFT);
        text.setLineSpacing(Sizes.em(0.5));
        text.setMaxHeight(Double.NEGATIVE_INFINITY);
        this.setCenter(text);

        // Configure the image
        BorderPane.setMargin(icon, new Insets(spacing));
        this.setRight(icon);

        // Attach separator between header and content
        Separator separator = new Separator();
        separator.setStyle("-fx-background-color: -fx-background");
        this.setBottom(separator);
    }

    /**
     * Updates the text displayed based on the wizard's current step and the
     * icon to the one selected.
     */
    private void updateTitle() {
        WizardStep step = wizard.currentStep();

        String title = UiStrings.printf(
                UiStrings.wizardStepTitleText$,
                wizard.getStage().getTitle(),
                wizard.stepNumber(),
                step.getHeading());

        text.getChildren().setAll(Labels.toTextNodes(title));

        icon.setImage(wizard.getStage().getIcons().get(0));
    }

    /**
     * Registers listeners for the step-specific events so that the title can
     * be appropriately updated.
     */
    private void addListeners() {
        stepListener = new Refreshable() {
            @Override public void onHeadingChanged() {
                updateTitle();
            }
        };

        listener = new WizardAdapter() {
            @Override public void onStepChanged(String fromStepId, String toStepId) {
                updateTitle();

                if (fromStepId != null) {
                    wizard.getSteps().getStep(fromStepId).removeChangeHandler(stepListener);
                }

                wizard.getSteps().getStep(toStepId).addChangeHandler(stepListener);
            }
        };
        wizard.getSteps().addListener(listener);
    }

    private void removeListeners() {
        wizard.getSteps().removeListener(listener);
        wizard.currentStep().removeChangeHandler(stepListener);
    }
}
