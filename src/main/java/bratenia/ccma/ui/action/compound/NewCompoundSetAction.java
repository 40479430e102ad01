package bratenia.ccma.ui.action.compound;

import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.core.view.list.ItemListView;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.ui.list.SetListView;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxSleeper;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;

import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.UUID;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ListView;

/**
 * Creates a new compound set with user's supplied name
 *
 *
 */
public final class NewCompoundSetAction extends BaseCommand {

    /** name for default compound set **/
    public static final String DEFAULT_NAME = Messages.newCSDefaultCSName$;

    /** application context **/
    private final AppContext context;

    /** newly created compound set **/
    private ListCompoundSet compound;

    /** previous compound set - null if not known **/
    private ListCompoundSet previous;

    /** event handler for editing the name **/
    private NameEditHandler nameHandler;

    /**
     * Sets up the new command to create a new compound set with items from the supplied key set presets the
     * name for the new command
     *
     * @param context
     * @param selectedDisplayItems
     */
    public static NewCompoundSetAction create(AppContext context, Set selectedDisplayItems) {
        Preconditions.checkNotNull(context);

        // create the compound set with the default name - name will be later set
        UUID uuid = UUID.randomUUID();
        ListCompoundSet compound = new ListCompoundSet(
                uuid,
                DEFAULT_NAME,
                selectedDisplayItems);

        context.getDisplayModes().select(ItemListView.SET_MODE);

        return new NewCompoundSetAction(context, compound, null, new NameEditHandler(), false);
    }

    /**
     * Sets up the compound set and event handler for further editing Do NOT change the compound parameter!
     *
     * @param context
     * @param compound - must exist before redo - will be changed on first run
     * @param previous - if known the compound set before action otherwise null
     * @param nameHandler
     */
    private NewCompoundSetAction(AppContext context, ListCompoundSet compound, ListCompoundSet previous, NameEditHandler nameHandler, boolean useLongDescription) {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(compound);

        setShortDescription(Messages.newCSUndoMenuName$);
        setLongDescription(Messages.newCSRedoMenuName$);

        this.context = context;
        this.compound = compound;
        this.previous = previous;
        this.nameHandler = nameHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);

        Tracer tracer = this.context.getTracer();
        SetListView view = this.context.getItemList();
        CompoundSetStore store = ChangeManager.getStore();

        boolean startEditing = ! nameHandler.editing;
        boolean useLongDescription = isUseLongDescription();

        this.compound = (previous == null) ? compound : previous;

        if (!useLongDescription) {

            compound = (ListCompoundSet) store.add(compound, startEditing, "libman.undoable.change");
            if (startEditing) {
                tracer.select(compound);
                new NamedThread("rename-starter") {

                    @Override
                    public void run() {
                        FxSleeper.sleepOffFxThread(100L);
                        FxThreads.runLater(() -> {
                            // start renaming only if the new set is still selected
                            if ( tracer.getSelected().equals(compound) ) {
                                new EditItemAction(context, compound).run();
                                view.addEventHandler(
                                        ListView.editCancelEvent(),
                                        nameHandler);
                                view.addEventHandler(
                                        ListView.editCommitEvent(),
                                        nameHandler);
                            }
                        });
                    }
                }.start();
            }
        } else {
            store.remove(compound, "libman.undoable.change");
        }
    }

    /** {@inheritDoc} **/
    @Override
    public boolean mergeWith(Command command) {
        boolean didMerge = false;

        if (command instanceof RenameCompoundSetAction && previous == null) {
            boolean hasNewName = nameHandler.name != null && ! nameHandler.name.equals(compound.getName());

            if (hasNewName) {
                compound = (ListCompoundSet) ChangeManager.getStore().get(compound.getUuid());
                didMerge = true;
            }
        }
        return didMerge;
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        return new NewCompoundSetAction(context, compound, previous, nameHandler, ! isUseLongDescription());
    }

    /**
     * Records the name entered when editing the new compound set
     *
     */
    private static class NameEditHandler implements EventHandler {
        private boolean editing = false;
        private String name;

        @SuppressWarnings("rawtypes")
        public void onNameEdited(ListView.EditEvent event) {
            editing = true;
            CompoundSet newValue = (CompoundSet) event.getNewValue();
            name = (newValue == null) ? null : newValue.getName();

            // unregister event handlers
            event.getSource().removeEventHandler(ListView.editCancelEvent(), this);
            event.getSource().removeEventHandler(ListView.editCommitEvent(), this);
        }

        @Override
        public void handle(Event event) {
            onNameEdited((ListView.EditEvent) event);
        }
    }
}
