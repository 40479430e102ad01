package bratenia.ccma.gui.dialog;

import bratenia.ccma.gui.Annotator;
import bratenia.utils.command.Command;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

/**
 * The presenter of a dialog that edits one value of a document, such as the sample's pH. The dialog's view sets the
 * value the user chooses ({@link #setCurrentState}); the presenter marks on the spectrum what that value means
 * ({@link #computePoints()}), and {@link #apply()} makes it the document's, through an undoable edit that the
 * subclass runs in {@link #loadState(String)}. The presenter's state, and that of its children, are
 * {@link PresenterState}s: each change of them marks the spectrum anew.
 */
public abstract class DialogPresenter {

    private final Annotator annotator;
    private final String name;
    private final Runnable refresher = this::refresh;
    private Object originalState;
    private String lastAction;
    private boolean running;
    private boolean paused;

    /**
     * @param annotator what the presenter works on
     * @param originalState the document's value when the dialog opens
     * @param name the name of the dialog's action
     */
    protected DialogPresenter(Annotator annotator, Object originalState, String name) {
        this.annotator = Preconditions.checkNotNull(annotator);
        this.originalState = Preconditions.checkNotNull(originalState);
        this.name = Preconditions.checkNotNull(name);
    }

    public Annotator getAnnotator() {
        return annotator;
    }

    /** @return the name of the dialog's action */
    public String getName() {
        return name;
    }

    /** @return the document's value: when the dialog opened, or as last applied */
    public Object getOriginalState() {
        return originalState;
    }

    /** @return the value chosen in the dialog */
    public Object getCurrentState() {
        return getState().getCurrentState();
    }

    /**
     * @param state the value chosen in the dialog
     */
    public void setCurrentState(Object state) {
        getState().setCurrentState(state);
    }

    /** @return the label of the last applied value, or null */
    public String getLastAction() {
        return lastAction;
    }

    /** @return the presenter's state: the value chosen in the dialog */
    protected abstract PresenterState getState();

    /** @return the positions, in points, to mark on the spectrum for the chosen value */
    protected abstract Iterable<?> computePoints();

    /** Brings back the document's value, in the dialog and in the document. */
    protected abstract void reset();

    /** @return the parts of the presenter whose states are {@link PresenterState}s to follow, besides its own */
    protected Set<?> getChildren() {
        return ImmutableSet.of();
    }

    /** Opens the presenter: marks the spectrum and follows the changes of the state. */
    public final void start() {
        startUp();
    }

    /** Starts following the state and the children's states, and marks the spectrum. */
    protected void startUp() {
        for (PresenterState state : states()) {
            state.addListener(refresher);
        }
        running = true;
        paused = false;
        refresh();
    }

    /** Closes the presenter: stops following the states and clears the marks. */
    public final void stop() {
        for (PresenterState state : states()) {
            state.removeListener(refresher);
        }
        running = false;
        annotator.annotate(ImmutableList.of());
    }

    /** Makes the chosen value the document's, if it differs from the document's. */
    public final void apply() {
        final Object current = getCurrentState();
        if (!Objects.equals(current, originalState)) {
            loadState(name);
            originalState = current;
        }
    }

    /** Brings back the document's value. */
    public final void revert() {
        reset();
        refresh();
    }

    /** The dialog is hidden for a while: the marks are cleared. */
    public final void pause() {
        onPause();
    }

    /** The dialog is shown again. */
    public final void resume() {
        onResume();
    }

    /**
     * Makes the chosen value the document's; a subclass runs its edit after calling this.
     *
     * @param actionLabel a description of the change
     */
    protected void loadState(String actionLabel) {
        lastAction = actionLabel;
        Log.logObject(name + ": " + actionLabel);
    }

    protected void onPause() {
        paused = true;
        annotator.annotate(ImmutableList.of());
    }

    protected void onResume() {
        paused = false;
        refresh();
    }

    /**
     * Runs an edit of the document in the module's undo history.
     *
     * @param edit the edit
     */
    protected void execute(Command edit) {
        annotator.execute(edit);
    }

    private void refresh() {
        if (running && !paused) {
            annotator.annotate(computePoints());
        }
    }

    private ImmutableList<PresenterState> states() {
        final ImmutableList.Builder<PresenterState> states = ImmutableList.builder();
        states.add(getState());
        for (Object child : getChildren()) {
            if (child instanceof PresenterState) {
                states.add((PresenterState) child);
            }
        }
        return states.build();
    }
}
