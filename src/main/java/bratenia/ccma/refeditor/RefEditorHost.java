package bratenia.ccma.refeditor;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.MetacompoundOptions;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.refeditor.state.MetaCompoundState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.WindowEvent;

/**
 * The Reference Editor module's host. It edits a reference compound's metadata file, shown in a
 * {@link RefEditorWindow}, and opens the compound's album. The window's bottom pane offers New, Open, Save, Save As,
 * Open Album, Undo, Redo and Exit. Launched with a file, it opens it: an album ({@code .album}) in a window of its
 * own, any other file as metadata; launched without one, it starts a new compound.
 */
public class RefEditorHost extends HelpHost implements DialogOwner
{
    /** The files of a compound's metadata. */
    public static final ExtensionFilter METACOMPOUND_FILTER =
        FileChooser2.createFilter(Messages.metaCompoundFilterText$, ".xml");

    /** The files of a compound's album. */
    public static final ExtensionFilter ALBUM_FILTER = FileChooser2.createFilter(Messages.albumFilterText$, ".album");

    private final HelpActions helpActions = new HelpActions(this);
    private final MetaCompoundState state = new MetaCompoundState();
    private final ItemConfigurer newAction = action(Messages.newActionName$, Messages.newActionHotKey$,
        () -> execute(new MetaCompoundDialog(this, true)));
    private final ItemConfigurer openAction = action(Messages.openActionName$, Messages.openActionHotKey$,
        () -> execute(new OpenMetaCompoundChooser(this, new MetacompoundOptions())));
    private final ItemConfigurer saveAction = action(Messages.saveActionName$, Messages.saveActionHotKey$,
        () -> execute(new SaveMetaCompoundChooser(this, false)));
    private final ItemConfigurer saveAsAction = action(Messages.saveAsActionName$, null,
        () -> execute(new SaveMetaCompoundChooser(this, true)));
    private final ItemConfigurer openAlbumAction = action(Messages.openAlbumActionName$, null,
        () -> execute(new OpenAlbumCommand(this, null)));
    private final ItemConfigurer exitAction = action(Messages.exitActionName$, null, this::exit);
    private final StateListener saveUpdater = key -> updateSaveActions();
    private final HBox bottomPane = new HBox(Sizes.em(0.5));
    private final RefEditorWindow window;

    /** Must be called on the FX thread. */
    public RefEditorHost()
    {
        super(FeatureFlags.REFEDITOR);

        initBottomPane();
        state.setDocumentFile(untitled());
        window = new RefEditorWindow(this);
        setContent(window);
        for (ItemConfigurer action : ImmutableList.of(newAction, openAction, saveAction))
        {
            getStage().getScene().getAccelerators().put(KeyCombination.keyCombination(action.getHotKey()),
                ((Button) action.getControl())::fire);
        }

        state.addListener(saveUpdater);
        updateSaveActions();
        getStage().setOnCloseRequest(event -> {
            event.consume();
            exit();
        });
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> dispose());
    }

    /**
     * Opens the file the module was launched with, or starts a new compound.
     *
     * @param context the module's {@link MetacompoundOptions}, or null.
     */
    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        MetacompoundOptions options = context instanceof MetacompoundOptions ? (MetacompoundOptions) context : null;
        Path file = options == null ? null : options.getOpenedFile();
        if (file != null && file.getFileName() != null
            && file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".album"))
        {
            execute(new OpenAlbumCommand(this, file));
        }
        else if (options != null && !options.isUnopened())
        {
            execute(new OpenMetaCompoundChooser(this, options));
        }
    }

    /** @return the name a new compound's metadata is saved under unless the user changes it. */
    static DocumentFile untitled()
    {
        return new DocumentFile(Paths.get(Messages.newFilename$ + ".xml"), false);
    }

    /** @return the metadata being edited. */
    @Override
    public MetaCompoundState getLicenseState()
    {
        return state;
    }

    /** @return the window's content. */
    public RefEditorWindow getWindowContent()
    {
        return window;
    }

    /** @return the pane at the bottom of the window, which holds the module's actions. */
    public Pane getBottomPane()
    {
        return bottomPane;
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    private static ItemConfigurer action(String name, String hotKey, Runnable action)
    {
        return ItemConfigurerBuilder.create().name(name).hotKey(hotKey).onAction(event -> action.run()).build();
    }

    private void initBottomPane()
    {
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        for (ItemConfigurer action : ImmutableList.of(newAction, openAction, saveAction, saveAsAction,
            openAlbumAction, helpActions.undoAction, helpActions.redoAction, exitAction))
        {
            if (action == helpActions.undoAction) { bottomPane.getChildren().add(spacer); }
            Button button = new Button();
            action.configure(button);
            if (action != helpActions.undoAction && action != helpActions.redoAction)
            {
                // the long texts of Undo and Redo give way first
                button.setMinWidth(Region.USE_PREF_SIZE);
            }
            bottomPane.getChildren().add(button);
        }
        bottomPane.setAlignment(Pos.CENTER_LEFT);
        bottomPane.setPadding(new Insets(Sizes.em(0.5)));
    }

    /** Save and Save As need metadata whose every field is accepted. */
    private void updateSaveActions()
    {
        boolean complete = state.snapshot() != null;
        saveAction.setEnabled(complete);
        saveAsAction.setEnabled(complete);
    }

    /** Closes the window once the user has saved or discarded the unsaved changes. */
    private void exit()
    {
        closeAfter(new MetaCompoundDialog(this, false));
    }

    private void dispose()
    {
        state.removeListener(saveUpdater);
        window.dispose();
    }
}
