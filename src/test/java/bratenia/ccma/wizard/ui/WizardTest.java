package bratenia.ccma.wizard.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A wizard shown from a command thread, as the modules show theirs, and driven through its buttons. No module's
 * wizard compiles yet (each needs its module's model), so the steps here stand in for theirs.
 */
@Timeout(20)
class WizardTest {
    private static final class Choices extends WizardOutcome {
        @Override public String describe() {
            return "   Choices: test";
        }
    }

    private static final class Step extends WizardStep {
        Step(String id, Wizard wizard) {
            super(id, wizard, "Step " + id);
        }

        void complete(boolean done) {
            setComplete(done);
            showStatus(done ? "Ready" : "Not ready", done ? IconLabel.Status.OK : IconLabel.Status.ERR);
        }
    }

    private static AppWindows owner;

    @BeforeAll
    static void startToolkit() {
        JavaFX.initialize();
        owner = ThreadBoundSupplier.getOnFxThread(() -> new AppWindows(StageStyle.DECORATED));
    }

    @Test
    void goesBackAndNextShowsStatusAndFinishesWithItsOutcome() throws Exception {
        Choices choices = new Choices();
        Wizard wizard = new Wizard(choices, "Export", false, owner);
        // An id built at run time, as a wizard builds the ids of steps it adds more than once
        String firstId = String.join("-", "first", "step");
        Step[] steps = ThreadBoundSupplier.getOnFxThread(() -> new Step[] {
            new Step(firstId, wizard), new Step("skipped", wizard), new Step("last", wizard) });
        FxThreads.runAndWaitSafely(() -> {
            steps[0].complete(false);
            steps[1].setIncluded(false);
            steps[2].complete(true);
            for (Step step : steps) {
                wizard.addStep(step);
            }
        });

        CompletableFuture<WizardOutcome> result = show(wizard);
        FxThreads.runAndWaitSafely(() -> {
            assertEquals(Modality.NONE, wizard.getStage().getModality());
            assertEquals("Not ready", status(wizard).getText());
            assertTrue(button(wizard, UiStrings.wizardBackButtonText$).isDisable());
            assertTrue(button(wizard, UiStrings.wizardNextButtonText$).isDisable());

            steps[0].complete(true);
            assertEquals("Ready", status(wizard).getText());
            button(wizard, UiStrings.wizardNextButtonText$).fire();
            assertSame(steps[2], wizard.currentStep());

            button(wizard, UiStrings.wizardBackButtonText$).fire();
            assertSame(steps[0], wizard.currentStep());
            assertTrue(wizard.isVisited("first-step"));
            button(wizard, UiStrings.wizardNextButtonText$).fire();
            button(wizard, UiStrings.wizardFinishButtonText$).fire();
        });

        assertSame(choices, result.get(5, TimeUnit.SECONDS));
        assertFalse(wizard.isCancelled());
    }

    @Test
    void cancelGivesNoOutcome() throws Exception {
        Wizard wizard = new Wizard(new Choices(), "Export", true, owner);
        FxThreads.runAndWaitSafely(() -> wizard.addStep(new Step("only", wizard)));

        CompletableFuture<WizardOutcome> result = show(wizard);
        FxThreads.runAndWaitSafely(() -> button(wizard, UiStrings.wizardCancelButtonText$).fire());

        assertNull(result.get(5, TimeUnit.SECONDS));
        assertTrue(wizard.isCancelled());
    }

    /** Shows the wizard from another thread and waits until its window shows. */
    private static CompletableFuture<WizardOutcome> show(Wizard wizard) throws InterruptedException {
        CompletableFuture<WizardOutcome> result = CompletableFuture.supplyAsync(wizard::showAndGetResult);
        while (!ThreadBoundSupplier.getOnFxThread(wizard.getStage()::isShowing)) {
            Thread.sleep(20);
        }
        return result;
    }

    private static Button button(Wizard wizard, String text) {
        for (Node node : wizard.getStage().getScene().getRoot().lookupAll(".button")) {
            if (text.equals(((Button) node).getText())) {
                return (Button) node;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static IconLabel status(Wizard wizard) {
        for (Node node : wizard.getStage().getScene().getRoot().lookupAll(".label")) {
            if (node instanceof IconLabel) {
                return (IconLabel) node;
            }
        }
        throw new AssertionError("no status label");
    }
}
