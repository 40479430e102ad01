package bratenia.ccma.wizard.ui;

import bratenia.utils.ObjectUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Maintains the list of {@link WizardStep}s and the user's progress through the
 * steps in a {@link Wizard}.  Also, owns listener registrations.
 */
public final class StepNavigator {
    /**
     * The set of all listeners.
     */
    private final Set<WizardListener> listeners = Sets.newHashSet();
    /**
     * A mapping of all the wizard's steps and their observable properties.
     */
    private final LinkedHashMap<String, WizardStep> steps = new LinkedHashMap<>();
    /**
     * The stack tracking the order of the steps and allowing back-tracking
     * through said steps.
     */
    private final Deque<String> history = new ArrayDeque<>();
    /**
     * The id of the step currently shown; {@code null} until the wizard has
     * been started.
     */
    private String currentStepId = null;
    /**
     * Tracks the wizard's finished status to determine if a completion
     * event needs to be fired.
     */
    private boolean wasComplete = false;
    /**
     * Tracks a copy of the last-step flag to discover changes.
     */
    private boolean finishedFlag = true;
    /**
     * Tracks whether or not the wizard is disabled.
     */
    private boolean disabled = false;
    /**
     * A listener to discover changes in the underlying steps.
     */
    private final ChangeHandler stepListener = new Refreshable() {
        // Only the current step's readiness affects navigation, and on the last step canProceed is
        // false regardless, so no event is fired there.
        @Override public void onCanProceedChanged(String fromStepId) {
            if (currentStepId != null && currentStepId.equals(fromStepId) && !isLastStep()) {
                notifyNavigableChanged();
            }

            updateCompletion();
        }

        @Override public void onCompleteChanged(String fromStepId) {
            // Fires only when the current step's last-step status differs from the cached flag,
            // then re-caches it so the event fires once per change.
            if (ObjectUtils.areEqual(currentStepId, fromStepId) && finishedFlag != isLastStep()) {
                finishedFlag = isLastStep();
                notifyNavigableChanged();
            }

            updateCompletion();
        }

        // Including or excluding any step can change whether the current step is last, so the step
        // id is not checked.
        @Override public void onIncludedChanged(String yieldTo) {
            if (finishedFlag != isLastStep()) {
                finishedFlag = isLastStep();
                notifyNavigableChanged();
            }

            updateCompletion();
        }
    };

    /**
     * Package-private so that only classes in this package create navigators.
     */
    StepNavigator() {
    }

    /**
     * Stops every added step from notifying this navigator; step order does not matter.
     */
    public void detachListeners() {
        for (WizardStep step : steps.values()) {
            step.removeChangeHandler(stepListener);
        }
    }

    /**
     * Adds a new step to the wizard.
     *
     * @param step the step to add.
     */
    public final void addStep(WizardStep step) {
        // Steps must all be added before start(); insertion order decides which step is shown
        // first and where isFinished() begins its walk.
        Preconditions.checkNotNull(step);
        Preconditions.checkState(
            currentStepId == null,
            "cannot add steps after wizard has been shown.");

        String stepId = step.getStepId();
        Preconditions.checkArgument(
            !steps.containsKey(stepId), stepId + " has already been added!");

        // Add the step
        steps.put(stepId, step);

        // We listen to this step so that we can disable the navigation buttons
        step.addChangeHandler(stepListener);
    }

    /**
     * Returns true if there are any prior-visited steps.
     */
    public boolean hasPrevious() {
        // history holds only steps left through nextStep(), so this is false on the first step
        // shown.
        return !isHistoryEmpty();
    }

    /**
     * Returns true if the current step is not the last step and is complete.
     */
    public boolean canProceed() {
        // Throws a NullPointerException if called before start(), because there is no current step
        // yet.
        boolean complete = currentStep().isComplete();

        return !isLastStep() && complete;
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    public boolean isLastStep() {
        return findNextStepId() == null;
    }

    /**
     * Returns true if the wizard is satisfied and finished configuring.
     *
     * @throws IllegalStateException if there are no steps, the steps loop,
     *         or a previously visited step is no longer complete.
     */
    public boolean isFinished() {
        Preconditions.checkState(!steps.isEmpty(),
            "cannot call isFinished when there are no steps.");

        // The walk begins at the first-added step and follows each step's next-step chain,
        // skipping steps that should not be included.
        String  nextId  = steps.keySet().iterator().next();
        boolean result  = true;
        Set<String>     scanned = Sets.newHashSet();
        
        // Stops at the first incomplete step, so steps after it are not checked for loops or
        // completeness.
        do {
            WizardStep  step = getStep(nextId);
            boolean     canc = step.isComplete();

            if (scanned.contains(nextId)) {
                throw new IllegalStateException(
                    "wizard steps must not loop!");
            }
            else {
                scanned.add(nextId);
            }

            // A step in history was passed with nextStep(), which required it to be complete;
            // losing that is an error.
            if (history.contains(nextId) && !canc) {
                throw new IllegalStateException(
                    "previous steps must stay complete!");
            }

            result = result & canc;
            nextId = findNextFrom(nextId);
        }
        while (result && nextId != null);

        return result;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Sets the disabled property of the navigator true or false.
     * @param flag true to disable the wizard.
     */
    public void setDisabled(boolean flag) {
        if (disabled != flag) {
            disabled = flag;

            notifyDisabledChanged();
        }
    }

    /**
     * Go to the next step in the sequence; must only be called when
     * {@link #canProceed()} returns true.
     *
     * @throws IllegalStateException if the next step is not available.
     */
    public final void nextStep() {
        Preconditions.checkState(canProceed(),
            "Cannot call nextStep if the next step is not available!");

        // canPrev is always true here because of the check above, so the navigable event fires
        // only when the new step cannot proceed.
        boolean hadPrev = hasPrevious();
        boolean canPrev = canProceed();

        // The step being left is pushed first, so peek() below returns it as the from-step.
        history.push(currentStepId);
        currentStepId = findNextStepId();

        notifyStepChanged(history.peek(), currentStepId);

        if (hadPrev != hasPrevious()) {
            notifyHistoryChanged();
        }

        if (canPrev != canProceed()) {
            notifyNavigableChanged();
        }

        // Re-caches the last-step flag for the new current step so the step listener compares
        // against it.
        finishedFlag = isLastStep();

        updateCompletion();
    }

    /**
     * Undo the last change and go back to the previous step in the sequence;
     * must only be called when {@link #hasPrevious()} returns true.
     *
     * @throws IllegalStateException if there is no previous step.
     */
    public final void previousStep() {
        Preconditions.checkState(hasPrevious(),
            "Cannot call previousStep if the previous step is not available!");

        boolean hadPrev = hasPrevious();
        boolean canPrev = canProceed();

        String stepFrom = currentStepId;
        // history pop restores the most recent step left, giving last-in first-out back-tracking.
        currentStepId   = history.pop();

        notifyStepChanged(stepFrom, currentStepId);

        if (hadPrev != hasPrevious()) {
            notifyHistoryChanged();
        }

        if (canPrev != canProceed()) {
            notifyNavigableChanged();
        }
    }

    public WizardStep currentStep() {
        return currentStepId != null ? getStep(currentStepId) : null;
    }

    public final int stepNumber() {
        // Counts steps left plus the current one; after two nextStep() calls this is 3.
        return history.size() + 1;
    }

    /**
     * Returns whether or not the given <b>step</b> has been navigated onto yet.
     * @param stepId             the step to check.
     * @return                  true if the step has been navigated to.
     */
    public final boolean isVisited(String stepId) {
        return ObjectUtils.areEqual(currentStepId, stepId) || history.contains(stepId);
    }

    /**
     * Adds the listener to the list of objects listening to the state of the
     * wizard.
     *
     * @param    listener    the object to listen.
     */
    public void addListener(WizardListener listener) {
        // Null listeners are ignored; the set holds each listener once and notifies in no fixed
        // order.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener from the list of objects listening to the state of
     * the wizard.
     *
     * @param    listener    the object to stop listening.
     */
    public void removeListener(WizardListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Uses insertion order, not each step's getNextStepId(); returns null when the id is last or
     * not found.
     */
    String nextStepId(String afterStepId) {
        String nextStepId = null;

        // Find the id that was added right after the given one
        for (Iterator it = steps.keySet().iterator(); it.hasNext();) {
            if (it.next().equals(afterStepId)) {
                if (it.hasNext()) {
                    nextStepId = (String)it.next();
                    break;
                }
            }
        }

        return nextStepId;
    }

    WizardStep getStep(String withId) {
        Preconditions.checkNotNull(withId);
        WizardStep result = steps.get(withId);
        Preconditions.checkNotNull(result, "No step for stepId: " + withId);
        return result;
    }

    final Stream<WizardStep>   stepStream() {
        return steps.values().stream();
    }

    void start() {
        // Only the first-added step becomes current, but every step is initialized, in insertion
        // order.
        Preconditions.checkState(currentStepId == null, "cannot call this method twice!");
        Preconditions.checkState(!steps.isEmpty(), "wizard must have at least one step!");

        for (WizardStep step : steps.values()) {
            if (currentStepId == null) {
                currentStepId = step.getStepId();
            }
            
            step.initialize();
        }

        // A null from-step id marks the first display, so listeners have no previous step to
        // deactivate.
        notifyStepChanged(null, currentStepId);

        if (canProceed()) {
            notifyNavigableChanged();
        }
    }

    private final String findNextStepId() {
        return currentStepId == null ? null : findNextFrom(currentStepId);
    }

    /**
     * Returns null when the chain ends; an unknown next id makes getStep throw.
     */
    private final String findNextFrom(String afterId) {
        WizardStep  step   = getStep(afterId);
        String      stepId = null;

        // Follow the chain of next steps, skipping those not to be included
        do {
            stepId  = step.getNextStepId();
            step    = stepId != null ? getStep(stepId) : null;
        }
        while (stepId != null && !step.shouldInclude());

        return stepId;
    }

    private final void notifyStepChanged(String fromStepId, String toStepId) {
        for(WizardListener listener : listeners) {
            listener.onStepChanged(fromStepId, toStepId);
        }
    }

    private final void notifyCompletionLost() {
        for(WizardListener listener : listeners) {
            listener.onCompletionLost();
        }
    }

    private final void notifyNavigableChanged() {
        for(WizardListener listener : listeners) {
            listener.onNavigableChanged();
        }
    }

    private final void notifyHistoryChanged() {
        for(WizardListener listener : listeners) {
            listener.onHistoryChanged();
        }
    }

    /**
     * isFinished() throws if there are no steps or the chain loops, so this can throw from any
     * step change.
     */
    private void updateCompletion() {
        boolean now = isFinished();

        // Fires on every change of the finished state, in either direction, and only after
        // start(); the recorded state is left unchanged before then.
        if (currentStepId != null && wasComplete != now) {
            notifyCompletionLost();

            wasComplete = now;
        }
    }

    private final void notifyDisabledChanged() {
        for(WizardListener listener : listeners) {
            listener.onDisabledChanged();
        }
    }
}
