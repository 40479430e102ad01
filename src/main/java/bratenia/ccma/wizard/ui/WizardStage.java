package bratenia.ccma.wizard.ui;

import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * The dialog window that displays the steps of a {@link Wizard}.
 */
final class WizardStage extends AppWindows {
    /**
     * The instance of the wizard that we're part of.
     */
    private final Wizard wizard;
    /**
     * The content pane that will lay out the current dialog panel.
     */
    private final Pane contentPane = new StackPane();
    /**
     * The dialog's panel's header.
     */
    private final StepHeader header;
    /**
     * The dialog's panel's footer.
     */
    private final ButtonBar  footer;
    /**
     * The label showing the current step's status message.
     */
    private final IconLabel  statusLabel = new IconLabel();
    /**
     * An object to listen to changes in the wizard.
     */
    private WizardListener wizardListener;
    /**
     * An object to listen to changes in the steps of the wizard.
     */
    private ChangeHandler stepListener;
    /**
     * An object to filter out attempts to close the dialog.
     */
    private EventHandler<WindowEvent> closeHandler;

    /**
     * Creates a framed dialog window.
     *
     * @param owner         the parent-window of the dialog.
     * @param wizard        the wizard this is a part of.
     * @param title         the title of the dialog window.
     * @param modal         true if the dialog window should be modal.
     * @param icon          the icon of the window; the owner's icon is used
     *                      if null.
     */
    WizardStage(
        Wizard wizard, String title, boolean modal, AppWindows owner, Image icon) {
        // The undecorated stage leaves all framing to the layout built below.
        super(StageStyle.TRANSPARENT);

        Preconditions.checkNotNull(wizard);
        
        this.wizard  = wizard;

        // Configure the window        
        this.initOwner(owner);
        // Owner and modality can only be set before the window is first shown, so both are set
        // here in the constructor.
        this.initModality(modal ? Modality.WINDOW_MODAL : Modality.NONE);
        this.setResizable(false);
        this.setTitle(title);

        if (icon == null) {
            // Falls back to artwork loaded for the owner when no icon is given.
            icon = BrandArtwork.load(owner);
        }

        this.getIcons().add(icon);

        // Header and footer must exist before buildLayout(), which places them.
        header = new StepHeader(this.wizard);
        footer = new ButtonBar(this.wizard);

        buildLayout();
        bindListeners();
    }

    @Override
    public void dispose() {
        footer.dispose();
        header.dispose();
        unbindListeners();

        super.dispose();
    }

    /**
     * Builds the layout of the dialog window.
     */
    private void buildLayout() {
        BorderPane  center  = new BorderPane();

        center.getStyleClass().addAll("dialog-root", "dialog-rounded-top");

        // Add header
        setHeader(header);
        
        double space = Sizes.em(0.6667);

        center.setTop(header);
        BorderPane.setMargin(contentPane, new Insets(space, space, 0, space));
        BorderPane.setMargin(statusLabel, new Insets(Sizes.em(0.4167), space, space, space));
        BorderPane.setAlignment(statusLabel, Pos.CENTER_RIGHT);
        center.setCenter(new BorderPane(contentPane, null, null, statusLabel, null));
        center.setBottom(new BorderPane(footer, new Separator(), null, null, null));

        getHost().register(center);
    }

    /**
     * Registers the listeners on the window, the wizard and its steps.
     */
    private void bindListeners() {
        closeHandler = (WindowEvent windowEvent) -> {
            // Every close request is consumed, so the user cannot close the window directly; it
            // closes only through code.
            windowEvent.consume();
        };
        
        addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, closeHandler);

        stepListener = new Refreshable() {
            @Override
            public void onStatusChanged(IconLabel.StatusMessage oldTask, IconLabel.StatusMessage newTask) {
                updateButtons();
            }

            @Override
            public void onWizardPropertyChanged() {
                getProperties().put("wizard", wizard.getSteps().currentStep().getWizardProperty());
            }
        };
        
        wizardListener = new WizardAdapter() {
            @Override
            public void onStepChanged(String fromStepId, String toStepId) {
                // On the first step change all steps are added once, hidden; later changes only
                // toggle visibility, so each step keeps its state.
                if (contentPane.getChildren().isEmpty()) {
                    wizard.getSteps().stepStream().forEach(step -> {
                        step.setVisible(false);
                        contentPane.getChildren().add(step);
                    });
                }
                
                WizardStep  current = wizard.currentStep();

                // A null from-step means the wizard has just started and there is nothing to
                // deactivate.
                if (fromStepId != null) {
                    WizardStep from = wizard.getSteps().getStep(fromStepId);
                    from.removeChangeHandler(stepListener);
                    from.deactivate();
                }

                // The step handler moves with the current step, so only the shown step's status
                // reaches the status label.
                current.activate();
                current.addChangeHandler(stepListener);

                updateButtons();
                for (Node child : contentPane.getChildren()) {
                    child.setVisible(child == current);
                }

                // Before the window is shown, focus is set by the WINDOW_SHOWN handler instead.
                if (isShowing()) {
                    // Set focus once the panel is actually shown.
                    FxThreads.runLater(current::focusInitialControl);
                }
            }
        };
        
        wizard.getSteps().addListener(wizardListener);

        // The window hasn't been shown yet; add a one-shot listener to notify
        // the current step of its visibility.
        addEventHandler(WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                wizard.currentStep().focusInitialControl();
                // Removes itself so focus is set only on the first showing.
                removeEventHandler(WindowEvent.WINDOW_SHOWN, this);
            }
        });
    }
    
    private void unbindListeners() {
        removeEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, closeHandler);
        
        // The step handler is attached only to the current step, so only that step needs
        // detaching.
        wizard.currentStep().removeChangeHandler(stepListener);
        wizard.getSteps().removeListener(wizardListener);
    }

    /**
     * Shows the current step's status message, or clears it if the step has
     * none.
     */
    private void updateButtons() {
        IconLabel.StatusMessage status = wizard.currentStep().getStatus();

        if (status == null) {
            statusLabel.clear();
        }
        else {
            statusLabel.setMessage(status);
        }
    }
}
