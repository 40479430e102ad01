package bratenia.ccma.core.ui.dialog.welcome;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The welcome dialog of a module, which offers to open the module's sample. It is shown on creation, unless the
 * user chose not to see it again, which its preference (a boolean, true to show it) remembers.
 */
public class SampleDialog
{
    /**
     * Opens the sample of a module. The samples are installed in the folder Samples beside the program.
     */
    public abstract static class Factory
    {
        private final String text;
        private final String fileName;
        private final String folder;

        /**
         * @param text the text of the control that opens the sample.
         * @param fileName the name of the sample file.
         * @param folder the sub-folder of the samples folder that holds the file, or "" for none.
         */
        protected Factory(String text, String fileName, String folder)
        {
            this.text = text;
            this.fileName = fileName;
            this.folder = folder;
        }

        /** @return the text of the control that opens the sample. */
        public String getText()
        {
            return text;
        }

        /**
         * Has the module open its sample, or tells the user that the sample is not installed.
         *
         * @param host the module.
         */
        public void openSample(CommandHost host)
        {
            Path file = AppPaths.getDirectory().resolve("Samples").resolve(folder).resolve(fileName);
            if (!Files.isRegularFile(file))
            {
                Log.logObject("WARNING: the sample is not installed: " + file);
                Dialogs.showMessage(host.getParentWindow(), UiStrings.printf(UiStrings.sampleMissingDialogText$, file),
                    text, Dialogs.WARNING, false);
                return;
            }
            host.execute(createSample(host, ImmutableMap.of("opened.file", file)));
        }

        /**
         * @param host the module that opens the sample.
         * @param props the options of the sample document; "opened.file" is the sample file.
         * @return the sample.
         */
        protected abstract Sample createSample(CommandHost host, Map props);
    }

    /**
     * Shows the welcome dialog, unless the user chose not to see it again. May be called from any thread.
     *
     * @param host the module.
     * @param text the welcome text; a %s in it stands for the text of the sample button.
     * @param factory opens the module's sample.
     * @param canSave whether the module may save its documents under the licence.
     * @param prefKey the preference that says whether the dialog is shown.
     */
    protected SampleDialog(CommandHost host, String text, Factory factory, boolean canSave, String prefKey)
    {
        Preconditions.checkNotNull(factory);
        if (Prefs.getBoolean(prefKey))
        {
            String message = UiStrings.printf(text, factory.getText())
                + (canSave ? "" : UiStrings.printf(UiStrings.sampleDialogNoSaveText$));
            String close = UiStrings.sampleDialogCloseButtonText$;
            String hide = UiStrings.sampleDialogHideButtonText$;
            String chosen = Dialogs.askChoice(host.getParentWindow(), message,
                UiStrings.printf(UiStrings.sampleDialogTitle$, host.getFeatureFlags().getDisplayName()),
                Dialogs.INFORMATION, false, factory.getText(), close, hide);
            if (factory.getText().equals(chosen))
            {
                factory.openSample(host);
            }
            else if (hide.equals(chosen))
            {
                Prefs.setBoolean(prefKey, false);
            }
        }
    }
}
