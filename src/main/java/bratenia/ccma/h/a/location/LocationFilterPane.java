/*
 * Quick-filter text field for the compound table that offers a fixed list of filter types and
 * keeps the table's quick filter in step with the project. The constructor installs listeners. A
 * change in the active non-virtual compound sets or in the document triggers refresh. Compound
 * store actions reapply the filter while the location type is selected, and every filter change
 * pushes getFilter() to the table. An ESC key filter is attached to the scene root once a scene
 * with a root exists. dispose detaches all of these before clearing state and disposing the
 * superclass.
 */
package bratenia.ccma.h.a.location;

import bratenia.ccma.common.document.events.DocumentAdapter;
import bratenia.ccma.common.document.events.DocumentListener;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.app.ui.table.filters.CcidQuickFilter;
import bratenia.ccma.app.ui.table.filters.CommentQuickFilter;
import bratenia.ccma.app.ui.table.filters.CompoundQuickFilter;
import bratenia.ccma.app.ui.table.filters.CompoundQuickFilterField;
import bratenia.ccma.app.ui.table.filters.NameQuickFilter;
import bratenia.ccma.ui.control.handler.ControlEventHandler3;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.ccma.app.ui.quickfilter.FilterListener;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.actions.ActionAdapter;
import bratenia.ccma.profiler.control.ActionWithArgument;
import bratenia.ccma.profiler.csets.VirtualCompoundSet;
import bratenia.ccma.profiler.state.ProjectState;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * Quick filter text input. Accepts "@ 5.1111 to 4.1111", "<comment text>", and "<ccid>"
 */
public final class LocationFilterPane extends CompoundQuickFilterField {
    public static final CompoundQuickFilter compositeFilter;
    public static final NameQuickFilter fallbackFilter = new NameQuickFilter();
    private static final CcidQuickFilter ccidFilter = new CcidQuickFilter();
    private static final CommentQuickFilter commentFilter = new CommentQuickFilter();
    private static final LocationQuickFilterType locationFilterType = new LocationQuickFilterType();
    private static final List filterTypes;
    private final AppController document;
    /**
     * Uuids of the active non-virtual compound sets as last seen; compared against each new
     * snapshot so refresh runs only when membership actually changes.
     */
    private final Set activeCsetUuids = new HashSet<>();
    private StateListener csetListener;
    private ActionWithArgument activeListener;
    private FilterListener refresher;
    private ControlEventHandler3 keyFilter;
    private DocumentListener documentListener;

    static {
        final List list = Lists.newArrayList();
        list.add(fallbackFilter);
        list.add(commentFilter);
        list.add(ccidFilter);
        list.add(locationFilterType);
        compositeFilter = new CompoundQuickFilter(list);
        list.add(0, compositeFilter);
        filterTypes = Collections.unmodifiableList(list);
    }

    public LocationFilterPane(AppController document) {
        Preconditions.checkNotNull(document);
        this.document = document;
        installListeners();
    }

    private void installListeners() {
        final ProjectState projectState = document.getProjectState();

        csetListener = ev -> {
            final Set fileSet = projectState.getActiveCompoundSets();
            final Set uuidSet = new HashSet<>();

            // Virtual compound sets are left out, so adding or removing only virtual sets never
            // triggers a refresh.
            for (final CompoundSet cset : (Set<CompoundSet>) fileSet) {
                if (!(cset instanceof VirtualCompoundSet)) {
                    uuidSet.add(cset.getUuid());
                }
            }

            if (!uuidSet.equals(activeCsetUuids)) {
                activeCsetUuids.clear();
                activeCsetUuids.addAll(uuidSet);
                // Contents changed but layout did not, so keyboard focus is not pulled to the
                // table here.
                refresh(true, false);
            }
        };

        projectState.addListener(csetListener, ProjectState.Property.ACTIVE_CSET_UUIDS);

        documentListener = new DocumentAdapter() {
            @Override
            public void documentChanged(final DocumentFile e) {
                // Routes document file changes through the same path as general changes.
                this.changed();
            }

            @Override
            public void changed() {
                // Passing layoutChanged true also moves focus to the comp table through the
                // refresh override.
                refresh(true, true);
            }
        };

        document.addDocumentListener(documentListener);

        activeListener = new ActionAdapter() {
            @Override
            public void execute() {
                if (getCurrentFilterType() == locationFilterType) {
                    // The filter is cleared and then set again, so the table receives two separate
                    // updates instead of being handed the filter it may already hold.
                    document.getCompTable()
                            .setQuickFilter((Filter) null);
                    document.getCompTable().setQuickFilter(getFilter());
                }
            }
        };

        projectState.getCompoundStore().addActionListener(activeListener);

        // Runs on every filter change reported by the field and pushes the current filter,
        // possibly null, to the comp table.
        refresher = () -> document.getCompTable().setQuickFilter(getFilter());

        addFilterListener(refresher);

        // ESC clears the filter while the library views have focus
        keyFilter = evt -> {
            final Event e = (KeyEvent) evt;
            final EventTarget t = e.getTarget();
            // Acts only while a filter is active and only for the ESC combination; other keys pass
            // through untouched.
            if (getFilter() != null && KeyCombination.valueOf("ESC")
                    .match((KeyEvent) e)) {
                // Restricting by target keeps ESC working normally in other controls, such as
                // dialogs or text fields.
                if (t == document.getCompTable()
                        || t == document.getChartPane()) {
                    // Consuming the event stops further handlers from also reacting to this ESC
                    // press.
                    refresh(true, true);
                    e.consume();
                }
            }
        };

        sceneProperty().addListener(new ChangeListener<Scene>() {
            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue,
                                Scene newValue) {
                // The scene may be cleared or may have no root yet, so installation waits for a
                // later change that supplies both.
                if (newValue == null || newValue.getRoot() == null) {
                    return;
                }

                // install the key filter on the scene root
                getScene().getRoot().addEventFilter(KeyEvent.KEY_PRESSED, keyFilter);
                // only needed once
                sceneProperty().removeListener(this);
            }
        });
    }

    private void removeListeners() {
        final ProjectState projectState = document.getProjectState();
        projectState.removeListener(csetListener);
        document.removeDocumentListener(documentListener);
        projectState.getCompoundStore().removeActionListener(activeListener);
        removeFilterListener(refresher);

        // Without a scene the root cannot be reached, so the key filter is left in place on
        // whatever root it was added to.
        if (getScene() != null) {
            getScene().getRoot().removeEventFilter(KeyEvent.KEY_PRESSED, keyFilter);
        }
    }

    @Override
    public void dispose() {
        removeListeners();
        // Clearing the snapshot after the listeners are gone means no late cset event can refill
        // it.
        activeCsetUuids.clear();
        super.dispose();
    }

    @Override
    protected List getFilterTypes() {
        return filterTypes;
    }

    @Override
    public void refresh(boolean contentsChanged, boolean layoutChanged) {
        super.refresh(contentsChanged, layoutChanged);

        if (layoutChanged) {
            document.getCompTable().requestFocus();
        }
    }

    final AppController getDocument() {
        return document;
    }
}
