package bratenia.ccma.wizard.ui;

import bratenia.ccma.status.IconLabel;
import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;

/**
 * One page of a {@link Wizard}. A subclass adds its controls as children and tells the wizard whether the user may
 * proceed past it ({@link #setComplete(boolean)}), whether it is shown at all ({@link #setIncluded(boolean)}) and
 * what the status line shows while it is shown ({@link #showStatus(String, IconLabel.Status)}). By default the step
 * that follows is the one added to the wizard after it. All methods must be called on the FX thread.
 */
public abstract class WizardStep extends StackPane {
    private final String stepId;
    private final Wizard wizard;
    private final String heading;
    private final Set<ChangeHandler> handlers = Sets.newLinkedHashSet();
    private boolean complete = false;
    private boolean included = true;
    private boolean busy = false;
    private IconLabel.StatusMessage status = null;

    /**
     * @param stepId  the id of the step, unique within its wizard.
     * @param wizard  the wizard the step belongs to.
     * @param heading the heading shown above the step.
     */
    protected WizardStep(String stepId, Wizard wizard, String heading) {
        Preconditions.checkArgument(!StringUtils2.isBlank(stepId));
        Preconditions.checkNotNull(wizard);

        this.stepId  = stepId;
        this.wizard  = wizard;
        this.heading = heading;
    }

    public final String getStepId() {
        return stepId;
    }

    public final Wizard getWizard() {
        return wizard;
    }

    public String getHeading() {
        return heading;
    }

    /**
     * @return the id of the step that follows this one, or null if this is the last; the wizard skips the steps
     *         that are not included.
     */
    public String getNextStepId() {
        return wizard.getSteps().nextStepId(stepId);
    }

    /**
     * @return true if the step is shown; a step that is not is skipped when going forward.
     */
    public boolean shouldInclude() {
        return included;
    }

    /**
     * @return true if the user may proceed past this step.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * @return the message the status line shows while this step is shown, or null for none.
     */
    public IconLabel.StatusMessage getStatus() {
        return status;
    }

    /**
     * @return the value the wizard's window publishes under the property "wizard" while this step is shown: the
     *         step's id.
     */
    public Object getWizardProperty() {
        return stepId;
    }

    /**
     * @return true while a {@link BackgroundTask} of the step runs; the wizard is disabled meanwhile.
     */
    public boolean isBusy() {
        return busy;
    }

    public void addChangeHandler(ChangeHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public void removeChangeHandler(ChangeHandler handler) {
        handlers.remove(handler);
    }

    /**
     * @param complete true if the user may proceed past this step.
     */
    protected void setComplete(boolean complete) {
        if (this.complete != complete) {
            this.complete = complete;
            notifyHandlers(handler -> handler.onCanProceedChanged(stepId));
            notifyHandlers(handler -> handler.onCompleteChanged(stepId));
        }
    }

    /**
     * @param included true if the step is shown, false if it is skipped.
     */
    protected void setIncluded(boolean included) {
        if (this.included != included) {
            this.included = included;
            notifyHandlers(handler -> handler.onIncludedChanged(stepId));
        }
    }

    /**
     * @param busy true while a {@link BackgroundTask} of the step runs.
     */
    void setBusy(boolean busy) {
        if (this.busy != busy) {
            this.busy = busy;
            wizard.setDisabled(busy);
            notifyHandlers(handler -> handler.onCanProceedChanged(stepId));
        }
    }

    /**
     * @param message the message the status line shows while this step is shown, or null for none.
     */
    protected void setStatusMessage(IconLabel.StatusMessage message) {
        IconLabel.StatusMessage old = status;
        if (!ObjectUtils.areEqual(old, message)) {
            status = message;
            notifyHandlers(handler -> handler.onStatusChanged(old, message));
        }
    }

    /**
     * Shows a message in the status line while this step is shown.
     *
     * @param text   the text of the message.
     * @param status whether it tells of success, a warning or an error.
     */
    protected void showStatus(String text, IconLabel.Status status) {
        setStatusMessage(new IconLabel.StatusMessage(text, status));
    }

    /**
     * Called on every step when the wizard is first shown, before the first step is activated.
     */
    protected void initialize() {
    }

    /**
     * Called when the step becomes the one shown.
     */
    protected void activate() {
    }

    /**
     * Called when the step is no longer the one shown.
     */
    protected void deactivate() {
    }

    /**
     * Called when the wizard closes; subclasses release their listeners here.
     */
    protected void dispose() {
    }

    /**
     * Gives the focus to the first control of the step that takes it, once the step is shown.
     */
    protected void focusInitialControl() {
        Node first = findFocusable(this);
        if (first != null) {
            first.requestFocus();
        }
    }

    private static Node findFocusable(Node node) {
        if (!node.isVisible() || node.isDisabled()) {
            return null;
        }
        if (node.isFocusTraversable()) {
            return node;
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                Node found = findFocusable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void notifyHandlers(Consumer<ChangeHandler> notification) {
        for (ChangeHandler handler : ImmutableList.copyOf(handlers)) {
            notification.accept(handler);
        }
    }
}
