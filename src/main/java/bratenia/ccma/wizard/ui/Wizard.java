package bratenia.ccma.wizard.ui;

import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.util.NlsMessages;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import javafx.scene.image.Image;

/**
 * The <code>Wizard</code> class is a container for a series of
 * {@link WizardStep}s that, when run in order display a series of pages in a
 * dialog window until the wizard is completed.  After completion the state of
 * the wizard can be queried to determine the choices made by the user.
 * <p>
 * To use a wizard properly, you must create a <code>Wizard</code> instance
 * (or a subclass thereof) then add all the steps to it using the
 * {@link #addStep(WizardStep)} method, then finally invoke
 * {@link #showAndGetResult()}.
 */
public class Wizard {
    /**
     * The outcome object that captures the end-state of data collected by the
     * wizard steps.
     */
    private final WizardOutcome outcome;
    private final StepNavigator steps;
    /**
     * The command runner that will ensure that any actions taken when the user
     * interacts with the wizard are performed in an orderly fashion.
     */
    private final CommandInvoker runner;

    /**
     * The stage on which the wizard will be displayed.
     */
    private final AppWindows stage;

    /**
     * True if the wizard is cancelled.
     */
    private boolean cancelled = false;

    /**
     * Creates a new (optionally modal) <code>Wizard</code> who's outcome will
     * be stored in the given <code>WizardOutcome</code> and who will be blocked
     * by the given <code>parent</code> if modal.
     *
     * @param title       the title of the wizard's window.
     * @param modal       true if the wizard should block its parent's input.
     * @param outcome     the outcome to store state in.
     * @param owner       the parent window of the wizard | who will be blocked
     *                    if modal.
     */
    public Wizard(WizardOutcome outcome, String title, boolean modal,
        AppWindows owner) {
        this(outcome, title, modal, owner, BrandArtwork.load(owner));
    }

    /**
     * Creates a new (optionally modal) <code>Wizard</code> who's outcome will
     * be stored in the given <code>WizardOutcome</code> and who will be blocked
     * by the given <code>parent</code> if modal.
     *
     * @param title       the title of the wizard's window.
     * @param modal       true if the wizard should block its parent's input.
     * @param outcome     the outcome to store state in.
     * @param owner       the parent window of the wizard | who will be blocked
     *                    if modal.
     * @param icon        the icon of the wizard's window, also shown in the
     *                    header; the owner's icon is used if null.
     */
    public Wizard(WizardOutcome outcome, String title, boolean modal,
        AppWindows owner, Image icon) {
        Preconditions.checkNotNull(owner);

        this.outcome = outcome;
        this.steps   = new StepNavigator();
        this.stage   = new ThreadBoundSupplier<AppWindows>(){
            @Override protected AppWindows supply() {
                return new WizardStage(
                    Wizard.this, title, modal, owner, icon);
            }
            
        }.evaluate();
        
        this.runner  = new CommandInvoker(
            getClass().getSimpleName(), new CloseTask(stage));
    }

    /**
     * Stops the runner and disposes of the stage, the steps and the outcome.
     */
    public void close() {
        runner.execute(new BaseCommand(false, false) {
            @Override public void run() {
                super.run();
                runner.stop();
            }
        });

        stage.dispose();
        steps.detachListeners();
        steps.stepStream().forEach(step -> step.dispose());
        outcome.dispose();
    }

    /**
     * Add a step to the wizard.  The first step added is the one shown first.
     * <p>
     * A wizard step can configure whether it is displayed, whether the wizard
     * may proceed past it, and what gets focus when it is shown, via the
     * step's {@link WizardStep#shouldInclude()},
     * {@link WizardStep#isComplete()}, and
     * {@link WizardStep#focusInitialControl()} methods.
     */
    public final void addStep(WizardStep step) {
        steps.addStep(step);
    }

    public boolean hasPrevious() {
        return steps.hasPrevious();
    }

    public boolean canProceed() {
        return steps.canProceed();
    }

    /**
     * Returns true if no previous steps have been visited.
     */
    public boolean isAtFirst() {
        return steps.isHistoryEmpty();
    }

    public boolean isLastStep() {
        return steps.isLastStep();
    }

    public boolean isFinished() {
        return steps.isFinished();
    }

    public boolean isDisabled() {
        return steps.isDisabled();
    }

    public void setDisabled(boolean disabled) {
        steps.setDisabled(disabled);
    }

    public void nextStep() {
        steps.nextStep();
    }

    public void previousStep() {
        steps.previousStep();
    }

    public WizardStep currentStep() {
        return steps.currentStep();
    }

    public final int stepNumber() {
        return steps.stepNumber();
    }

    public final boolean isVisited(String stepId) {
        return steps.isVisited(stepId);
    }

    /**
     * Shows the wizard, waits until it is closed and returns its outcome, or
     * null if it was cancelled.
     */
    public WizardOutcome showAndGetResult() {
       FxThreads.runAndWaitSafely(() -> {
            steps.start();

            Log.logObject(
                StringUtils2.center(
                    NlsMessages.printf(" DISPLAYING WIZARD: \"%s\" ", stage.getTitle()),
                    '='));            
        });
        
        FxThreads.runAndWaitSafely(stage::showAndWait);

        return new ThreadBoundSupplier<WizardOutcome>() {
            @Override protected WizardOutcome supply() {
                if (cancelled) {
                    Log.logObject(
                        StringUtils2.center(
                            NlsMessages.printf(" WIZARD CANCELLED: \"%s\" ", stage.getTitle()),
                            '='));
                }
                else {                
                    Log.logObject(
                         StringUtils2.centerWithDashes(
                            NlsMessages.printf(" \"%s\" Wizard Details ", stage.getTitle())));
                    
                    Log.logObject(outcome.describe());
                    
                    Log.logObject(
                        StringUtils2.centerWithDashes(null));
                    
                    Log.logObject(
                            StringUtils2.center(
                                NlsMessages.printf(" WIZARD FINISHED: \"%s\" ", stage.getTitle()),
                                '='));
                }

                return !cancelled ? outcome : null;
            }
        }.evaluate();
    }

    /**
     * Returns true if the wizard has been cancelled. This allows wizard
     * cancellation to be determined after calling {@link #showAndGetResult()}.
     */
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * Cancels the wizard.
     */
    public void cancel() {
        // Set flags
        cancelled = true;

        // Take appropriate action
        closeStage();
    }

    public void closeStage() {
        stage.close();
        close();
    }

    /**
     * Fetch the wizard's results, will be the <code>WizardOutcome</code>
     * instance that was used when the wizard was constructed.
     */
    public final WizardOutcome getResult() {
        return outcome;
    }

    public final CommandInvoker getRunner() {
        return runner;
    }

    public final StepNavigator getSteps() {
        return steps;
    }

    public final AppWindows getStage() {
        return stage;
    }
    
    
    private class CloseTask extends StandardErrorHandler {
        public CloseTask(AppWindows stage) {
            super(stage);        
        }
       
        @Override
        public void run() { 
            super.run();
            
            FxThreads.runAndWaitSafely(() -> {
                cancel();                
            });
        }
    }    
}
