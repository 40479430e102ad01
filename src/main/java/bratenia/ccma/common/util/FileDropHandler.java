package bratenia.ccma.common.util;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;
import java.util.Locale;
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
    private final List<PathMatcher> matchers;

    /**
     * @param multiple true to accept several files at once; false to accept a single file only.
     * @param patterns the patterns of the accepted file names, such as "*.cnxlic"; any case matches.
     */
    protected FileDropHandler(boolean multiple, List<String> patterns)
    {
        FileSystem fileSystem = FileSystems.getDefault();
        this.multiple = multiple;
        this.matchers = patterns.stream()
            .map(pattern -> fileSystem.getPathMatcher("glob:" + pattern.toLowerCase(Locale.ROOT)))
            .collect(ImmutableList.toImmutableList());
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
        return board.getFiles().stream().map(File::toPath).filter(this::matches).collect(Collectors.toList());
    }

    private boolean matches(Path path)
    {
        Path name = path.getFileName();
        if (name == null || !Files.isRegularFile(path))
        {
            return false;
        }
        Path lowerCase = name.getFileSystem().getPath(name.toString().toLowerCase(Locale.ROOT));
        return matchers.stream().anyMatch(matcher -> matcher.matches(lowerCase));
    }
}
