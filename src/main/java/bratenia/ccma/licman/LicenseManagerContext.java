package bratenia.ccma.licman;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.NewLicenseOptions;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.licman.file.LicenseFileTracker;
import bratenia.ccma.licman.file.chooser.OpenLicenseChooserFactory;
import bratenia.ccma.licman.file.chooser.dialog.OpenLicenseDialog;
import bratenia.ccma.licman.file.chooser.dialog.OpenLicenseFileChooser;
import bratenia.ccma.licman.file.chooser.dialog.SaveLicenseFileChooser;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.StringUtils2;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

/**
 * The Licence Manager module's host. One runs at a time. It holds the licence being edited, shows it in a
 * {@link LicenseManagerWindow} and offers, in the window's bottom pane, the actions New, Open, Save, Save As, Undo,
 * Redo and Exit. It starts with a new licence.
 */
public class LicenseManagerContext extends HelpHost implements DialogOwner
{
    private final HelpActions helpActions = new HelpActions(this);
    private final LicenseState licenseState = new LicenseState();
    private final ItemConfigurer newAction = action(Messages.openLicenseNewActionName$,
        Messages.openLicenseNewActionHotKey$, () -> execute(new OpenLicenseChooserFactory(this)));
    private final ItemConfigurer openAction = action(Messages.openLicenseOpenActionName$,
        Messages.openLicenseOpenActionHotKey$, () -> execute(new OpenLicenseFileChooser(this, new NewLicenseOptions())));
    private final ItemConfigurer saveAction = action(Messages.saveLicenseSaveActionName$,
        Messages.saveLicenseSaveActionHotKey$, () -> execute(new SaveLicenseFileChooser(this, false)));
    private final ItemConfigurer saveAsAction = action(Messages.saveLicenseSaveAsActionName$, null,
        () -> execute(new SaveLicenseFileChooser(this, true)));
    private final ItemConfigurer exitAction = action(Messages.exitLicManActionName$, null, this::exit);
    private final StateListener saveUpdater = key -> updateSaveActions();
    private final HBox bottomPane = new HBox(Sizes.em(0.5));
    private final LicenseFileTracker fileTracker;
    private final LicenseManagerWindow window;

    /** Must be called on the FX thread. */
    public LicenseManagerContext()
    {
        super(FeatureFlags.LICMAN);

        fileTracker = new LicenseFileTracker(this);
        initBottomPane();
        window = new LicenseManagerWindow(this);
        setContent(window);
        for (ItemConfigurer action : actions())
        {
            if (!StringUtils2.isBlank(action.getHotKey()))
            {
                getStage().getScene().getAccelerators().put(KeyCombination.keyCombination(action.getHotKey()),
                    ((Button) action.getControl())::fire);
            }
        }

        licenseState.addListener(saveUpdater);
        updateSaveActions();
        getStage().setOnCloseRequest(event -> {
            event.consume();
            exit();
        });
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> dispose());

        execute(OpenLicenseFileChooser.forNewLicense(this));
    }

    /** @return true: only one Licence Manager window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }

    /** @return the licence being edited. */
    @Override
    public LicenseState getLicenseState()
    {
        return licenseState;
    }

    /** @return the pane at the bottom of the window, which holds the module's actions. */
    public Pane getBottomPane()
    {
        return bottomPane;
    }

    private static ItemConfigurer action(String name, String hotKey, Runnable action)
    {
        return ItemConfigurerBuilder.create().name(name).hotKey(hotKey).onAction(event -> action.run()).build();
    }

    /** @return the module's own actions; Undo and Redo are the Edit menu's, whose items hold their hot keys. */
    private List<ItemConfigurer> actions()
    {
        return ImmutableList.of(newAction, openAction, saveAction, saveAsAction, exitAction);
    }

    private void initBottomPane()
    {
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        for (ItemConfigurer action : ImmutableList.of(newAction, openAction, saveAction, saveAsAction,
            helpActions.undoAction, helpActions.redoAction, exitAction))
        {
            if (action == helpActions.undoAction) { bottomPane.getChildren().add(spacer); }
            Button button = new Button();
            action.configure(button);
            bottomPane.getChildren().add(button);
        }
        bottomPane.setAlignment(Pos.CENTER_LEFT);
        bottomPane.setPadding(new Insets(Sizes.em(0.5)));
    }

    /** Save and Save As need a licence complete enough to be written. */
    private void updateSaveActions()
    {
        boolean complete = licenseState.snapshot(true) != null;
        saveAction.setEnabled(complete);
        saveAsAction.setEnabled(complete);
    }

    /** Closes the window once the user has saved or discarded the licence's unsaved changes. */
    private void exit()
    {
        closeAfter(new OpenLicenseDialog(this, false));
    }

    private void dispose()
    {
        licenseState.removeListener(saveUpdater);
        fileTracker.dispose();
        window.dispose();
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
