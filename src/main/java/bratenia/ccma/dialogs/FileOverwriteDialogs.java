package bratenia.ccma.dialogs;

import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Utility methods collection to present dialogs for destructive overwrite actions.
 */
public final class FileOverwriteDialogs {

    /**
     * Prompts user to overwrite the given path destinations. Must be called on a non-
     * graphics thread.
     * 
     * @param parent owner app window of prompt
     * @param paths destination paths whose existence decides action
     *
     * @return true if paths do not exist or user confirms destructive overwrite
     */
    public static boolean confirmOverwrite(AppWindows parent, Path... paths) {

        FxThreads.assertThread(false);

        boolean confirmed = true;
        boolean someFileExists = false;
        if (paths != null) {
            for (Path path : paths) {
                if (Files.exists(path)) {
                    someFileExists = true;
                    break;
                }
            }
        }

        if (someFileExists) {
            Object btnClicked =
                Dialogs.showOptions(parent,
                                    UiStrings.pluralize(UiStrings.fileutilsOverwriteText$,
                                                        (paths.length > 1)),
                                    UiStrings.pluralize(UiStrings.fileutilsOverwriteTitle$,
                                                        (paths.length > 1)), true);
            if (btnClicked == Dialogs.CANCEL_OPTION) {
                confirmed = false;
            }
        }
        return confirmed;
    }
}
