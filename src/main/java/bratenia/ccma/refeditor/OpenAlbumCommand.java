package bratenia.ccma.refeditor;

import bratenia.ccma.album.AlbumReader;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.model.compound.album.AlbumBuilder;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;

import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Opens a reference compound's album, the given one or one the user chooses, and shows it in a window of its own.
 * An album that cannot be read is refused with a message. Runs on the command thread.
 */
public final class OpenAlbumCommand extends BaseCommand
{
    private final RefEditorHost host;
    private final Path path;

    /**
     * @param host the Reference Editor.
     * @param path the album, or null to let the user choose one.
     */
    public OpenAlbumCommand(RefEditorHost host, Path path)
    {
        super(false, false);
        this.host = host;
        this.path = path;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);

        Path album = path;
        if (album == null)
        {
            FileChooser2 chooser = new FileChooser2(host.getStage());
            chooser.setTitle(Messages.openAlbumFileChooserTitle$);
            chooser.getExtensionFilters().addAll(RefEditorHost.ALBUM_FILTER, FileChooser2.ALL_FILES);
            album = chooser.showOpenDialog(host.getStage());
        }
        if (album == null)
        {
            setSilent(true);
            return;
        }

        final AlbumBuilder content;
        try (DelayDialog delay = DelayDialog.create(Messages.openAlbumDelayText$, host.getStage()))
        {
            content = AlbumReader.read(album);
        }
        if (content == null)
        {
            setSilent(true);
            Dialogs.showMessage(host.getStage(), Messages.printf(Messages.albumCannotOpenText$,
                FileUtils.fileName(album)), Messages.albumCannotOpenTitle$, Dialogs.ERROR, false);
            return;
        }
        final String title = Messages.printf(Messages.albumWindowTitle$, FileUtils.fileName(album));
        FxThreads.runAndWaitSafely(() -> {
            Stage stage = new Stage();
            stage.initOwner(host.getStage());
            stage.setTitle(title);
            stage.setScene(new Scene(new AlbumPane(content), Sizes.em(45.0), Sizes.em(30.0)));
            stage.show();
        });
    }
}
