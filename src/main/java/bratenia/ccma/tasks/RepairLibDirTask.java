/*
 * Lets the user delete the compound library's pack files and the staging directory and then
 * re-initializes the library, on the launcher thread with the splash screen hidden. run shows
 * RepairDialog in a loop and decodes the pressed button from the result and cancelled flag that
 * onButtonPressed sets. Cancel hands off to StartupRunner, save-log posts an ErrorReporter and
 * shows the dialog again, and accept deletes files and calls verifyInit. A failed initialization
 * shows an error and loops back to the dialog, while any Throwable is reported and StartupRunner
 * is posted.
 */
package bratenia.ccma.tasks;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.tasks.StartupRunner;
import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.frame.help.ErrorReporter;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.core.ui.dialogs.chooser.DialogButton;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.core.ui.splash.Splash;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import java.nio.file.Path;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.Region;
import javafx.scene.text.TextFlow;
import javafx.scene.layout.VBox;

/**
 * A task that wipes out the packs in {@link AppPaths#getLibraryDir()} and the staging directory.
 */
public class RepairLibDirTask extends BaseCommand
{
    public RepairLibDirTask()
    {
        super(false, false);
    }

    @Override
    public final void run()
    {
        super.run();
        LauncherService.checkLauncherThread();
        // Hide the splash screen before we show the repair dialog.
        Splash.hide();
        try
        {
            // Loops until the user quits or a repair leaves the library in OK status; save-log and
            // failed repairs come back here with a fresh dialog.
            while (true)
            {
                // A new dialog is built on each pass, so no result or cancelled state carries over
                // from the previous pass.
                ChooserDialog dialog = new RepairDialog();
                String result = (String)dialog.display().getResult();
                boolean cancelled = dialog.isCancelled();
                // Cancel gives null with cancelled set and save-log gives null without it; a
                // non-null result, which only accept sets, takes the repair branch.
                boolean quit = (result == null && cancelled);
                boolean saveLog = (result == null && !cancelled);
                if (quit)
                {
                    // Quitting continues startup without deleting any files.
                    LauncherService.postTask(new StartupRunner(), true);
                    break;
                }
                else if (saveLog)
                {
                    LauncherService.postTask(new ErrorReporter(), true);
                    continue;
                }
                else
                {
                    Path libDir = AppPaths.getLibraryDir();
                    // Each listed entry is resolved against libDir before it is deleted; only what
                    // PackUtils.listPack returns is removed, not the directory itself.
                    for (Path child: PackUtils.listPack(libDir))
                    {
                        FileUtils.delete(libDir.resolve(child));
                    }
                    // The staging directory is deleted as well, so the next initialization starts
                    // without staged data.
                    FileUtils.delete(AppPaths.getStagingDir(true));
                    // After a failed initialization the loop shows the dialog again, so the user
                    // can retry, save the log or quit.
                    if (verifyInit())
                    {
                        break;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Exceptions from deletion, initialization or the dialogs end the loop here.
            StandardErrorHandler.handleUncaught(t, Thread.currentThread());
            // In case we're in a bad state, just make one more attempt to get to the startup runner.
            LauncherService.postTask(new StartupRunner(), true);
        }
    }

    private boolean verifyInit()
    {
        // The dialog is shown while ChangeManager.init runs and is closed in finally, so an
        // exception from init still closes it before reaching the catch in run.
        DelayDialog dialog = DelayDialog.create(UiStrings.repairLibDirDelayDialogText$);
        ChangeManager.Status initResult;
        try
        {
            ChangeManager.init();
            initResult = ChangeManager.getInstance().getStatus();
        }
        finally
        {
            dialog.close();
        }
        if (initResult == ChangeManager.Status.OK)
        {
            Log.logObject("Compound library initialized successfully.");
        }
        else
        {
            Dialogs.showMessage(null, UiStrings.repairLibDirInitErrorText$, UiStrings.repairLibDirInitErrorTitle$, Dialogs.ERROR,
                true);
        }
        // Only Status.OK counts as success; every other status has already produced the error
        // dialog above.
        return initResult == ChangeManager.Status.OK;
    }

    private static class RepairDialog extends ChooserDialog
    {
        private TextFlow explanation;
        private MnemonicButton saveLogButton;
        private MnemonicButton acceptButton;
        private MnemonicButton cancelButton;

        public RepairDialog()
        {
            super(null, UiStrings.repairLibDirDialogTitle$, null, false, false);
        }

        @Override
        protected Region createContent()
        {
            // Each of the three buttons maps to one outcome that run decodes; save-log sits in the
            // left custom slot, apart from OK and cancel.
            saveLogButton = addButton(UiStrings.repairLibDirSaveLogButtonText$, UiStrings.repairLibDirSaveLogToolTipText$,
                DialogButton.CUSTOM_LEFT);
            acceptButton = addButton(UiStrings.repairLibDirAcceptButtonText$, UiStrings.repairLibDirAcceptToolTipText$,
                DialogButton.OK);
            cancelButton = addButton(UiStrings.repairLibDirCancelButtonText$, UiStrings.repairLibDirCancelToolTipText$,
                DialogButton.CANCEL);
            acceptButton.setDefaultButton(false);
            // Cancel, not accept, is the default and focused button, so pressing Enter does not
            // start the deletion.
            cancelButton.setDefaultButton(true);
            cancelButton.requestFocus();
            String messageText = UiStrings.repairLibDirExplanationText$;
            explanation = Labels.createTextFlow(messageText);
            // The explanation is capped at 34 em so the text wraps; padding is 1 em on the top and
            // sides and none at the bottom.
            explanation.setMaxWidth(Sizes.em(34));
            VBox mainPane = new VBox();
            final double space = 1;
            mainPane.setPadding(new Insets(Sizes.em(space), Sizes.em(space), 0, Sizes.em(space)));
            mainPane.getChildren().setAll(explanation);
            // Hide the existing button bar.
            getButtonBar().setVisible(false);
            return mainPane;
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            // Each branch sets both result and cancelled, because run tells the three outcomes
            // apart only by that pair.
            if (button == saveLogButton)
            {
                // If the error should be saved, neither set a result nor mark the dialog as cancelled.
                setResult(null);
                setCancelled(false);
            }
            else if (button == cancelButton)
            {
                setResult(null);
                setCancelled(true);
            }
            else if (button == acceptButton)
            {
                setResult("repair");
                setCancelled(false);
            }
            else
            {
                // A button other than the three created in createContent raises
                // IllegalStateException.
                throw new IllegalStateException();
            }
        }
    }
}
