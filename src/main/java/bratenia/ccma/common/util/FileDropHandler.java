package bratenia.ccma.common.util;

import bratenia.utils.file.FileFilter;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Takes files dragged onto a node or scene: set it as both the drag-over and the drag-dropped handler. A drag is
 * accepted when it carries files whose names match the patterns.
 */
public abstract class FileDropHandler implements EventHandler<DragEvent>
{
    private final boolean multiple;
    private final FileFilter filter;

    /**
     * @param multiple true to accept several files at once; false to accept a single file only.
     * @param patterns the patterns of the accepted file names, such as "*.cnxlic"; any case matches.
     */
    protected FileDropHandler(boolean multiple, List<String> patterns)
    {
        this.multiple = multiple;
        this.filter = new FileFilter(patterns);
    }

    /**
     * Called on the FX thread when files are dropped.
     *
     * @param files the dropped files that match the patterns; never empty.
     */
    protected abstract void onFilesDropped(List<Path> files);

    @Override
    public void handle(DragEvent event)
    {
        List<Path> files = matchingFiles(event.getDragboard());
        if (event.getEventType() == DragEvent.DRAG_OVER)
        {
            if (!files.isEmpty())
            {
                event.acceptTransferModes(TransferMode.COPY);
            }
            event.consume();
        }
        else if (event.getEventType() == DragEvent.DRAG_DROPPED)
        {
            if (!files.isEmpty())
            {
                onFilesDropped(files);
            }
            event.setDropCompleted(!files.isEmpty());
            event.consume();
        }
    }

    private List<Path> matchingFiles(Dragboard board)
    {
        if (!board.hasFiles() || (!multiple && board.getFiles().size() != 1))
        {
            return ImmutableList.of();
        }
        return board.getFiles().stream().map(File::toPath)
            .filter(path -> filter.test(path) && Files.isRegularFile(path)).collect(Collectors.toList());
    }
}
