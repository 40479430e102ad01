package bratenia.ccma.customizer.prompts;

import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.status.FileChooserControl;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Asks for the spectrum (a CNX file) whose scale a compound is built for. The user may choose none, for a default
 * spectrum. May be used from any thread but the FX thread.
 */
public final class PickFileTask
{
    private final Document window;
    private ChooserDialog<Path> dialog = null;

    /** @param window the window the dialog belongs to. */
    public PickFileTask(Document window)
    {
        Preconditions.checkNotNull(window);
        this.window = window;
    }

    /** @return the dialog, shown once and closed by the user; cancelled if the user cancelled. */
    public ChooserDialog<Path> getDialog()
    {
        if (dialog == null)
        {
            dialog = new PickDialog().display();
        }
        return dialog;
    }

    /** @return the chosen spectrum file, or null if the user chose none or cancelled. */
    public Object getResult()
    {
        return getDialog().getResult();
    }

    private final class PickDialog extends ChooserDialog<Path>
    {
        private FileChooserControl fileControl;

        PickDialog()
        {
            super(window.getStage(), UiStrings.pickScaleDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            final FileChooser2 chooser = new FileChooser2(getWindow());
            chooser.setTitle(UiStrings.pickScaleDialogTitle$);
            chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);
            chooser.setSelectedFilter(FileChooser2.CNX_FILTER);
            fileControl = new FileChooserControl(UiStrings.pickScaleDialogNoneText$, chooser,
                FileChooserControl.ChooserMode.MULTI_OPEN);
            final Label text = new Label(UiStrings.pickScaleDialogText$);
            text.setWrapText(true);
            return new VBox(Sizes.em(0.5), text, fileControl);
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : fileControl.getPath());
        }
    }
}
