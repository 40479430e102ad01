package bratenia.ccma.common.ui.files;

import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

/**
 * A file chooser that opens where the last choice of its {@link FileChooserFactory} was made, and that may be shown
 * from any thread: each show method waits for the user's choice.
 */
public class FileChooser2
{
    /** Every file. */
    public static final ExtensionFilter ALL_FILES = new ExtensionFilter("All Files", "*");

    /** Spectrum files. */
    public static final ExtensionFilter CNX_FILTER = createFilter("CNX Files", FileFormat.CNX.getExtension());

    /** Comma-separated tables. */
    public static final ExtensionFilter CSV_FILTER = createFilter("CSV Files", FileFormat.CSV.getExtension());

    /** Tab-separated tables. */
    public static final ExtensionFilter TSV_FILTER = createFilter("TSV Files", FileFormat.TSV.getExtension());

    /** Excel workbooks. */
    public static final ExtensionFilter XLSX_FILTER = createFilter("Excel Workbooks", FileFormat.XLSX.getExtension());

    /** Compound packs. */
    public static final ExtensionFilter PACK_FILTER = createFilter("Compound Packs", FileFormat.PACK.getExtension());

    /** Licence files. */
    public static final ExtensionFilter LICENSE_FILTER = createFilter("Licence Files", FileFormat.CNXLIC.getExtension());

    private final FileChooser chooser = new FileChooser();
    private final FileChooserFactory factory;
    private final Window owner;
    private Path initialPath;

    /** @param factory the memory of the last directory chosen. */
    public FileChooser2(FileChooserFactory factory)
    {
        this(factory, (Path) null);
    }

    /**
     * @param factory the memory of the last directory chosen.
     * @param initial the file or directory to open at, or null for the last directory chosen.
     */
    public FileChooser2(FileChooserFactory factory, Path initial)
    {
        this(factory, null, initial);
    }

    /** @param owner the window the chooser belongs to when a show method is given none. */
    public FileChooser2(Window owner)
    {
        this(FileChooserFactory.getInstance(), owner, null);
    }

    /**
     * @param owner the window the chooser belongs to when a show method is given none.
     * @param initialFileName the name a saved file gets unless the user changes it.
     */
    public FileChooser2(Window owner, String initialFileName)
    {
        this(owner);
        chooser.setInitialFileName(initialFileName);
    }

    private FileChooser2(FileChooserFactory factory, Window owner, Path initial)
    {
        Preconditions.checkNotNull(factory);
        this.factory = factory;
        this.owner = owner;
        this.initialPath = initial;
    }

    /**
     * @param description the text the chooser shows for the filter.
     * @param extensions the file name extensions, with or without their dot, such as ".cnx".
     * @return a filter of the files with any of the extensions.
     */
    public static ExtensionFilter createFilter(String description, String... extensions)
    {
        String[] patterns = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++)
        {
            patterns[i] = extensions[i].startsWith(".") ? "*" + extensions[i] : "*." + extensions[i];
        }
        return new ExtensionFilter(description, patterns);
    }

    /** @param title the title of the chooser's window. */
    public void setTitle(String title)
    {
        chooser.setTitle(title);
    }

    /** @return the filters the user chooses among; the first is selected unless another is. */
    public ObservableList<ExtensionFilter> getExtensionFilters()
    {
        return chooser.getExtensionFilters();
    }

    /** @param filter the filter selected when the chooser opens. */
    public void setSelectedFilter(ExtensionFilter filter)
    {
        chooser.setSelectedExtensionFilter(filter);
    }

    /** @param initial the file or directory to open at, or null for the last directory chosen. */
    public void setInitialPath(Path initial)
    {
        this.initialPath = initial;
    }

    /**
     * Asks for an existing file.
     *
     * @param window the window the chooser belongs to, or null.
     * @return the chosen file, or null if the user cancelled.
     */
    public Path showOpenDialog(Window window)
    {
        return remember(ThreadBoundSupplier.getOnFxThread(() -> toPath(prepare().showOpenDialog(ownerOr(window)))));
    }

    /**
     * Asks for existing files.
     *
     * @param window the window the chooser belongs to, or null.
     * @return the chosen files, or null if the user cancelled.
     */
    public List<Path> chooseFiles(Window window)
    {
        List<Path> files = ThreadBoundSupplier.getOnFxThread(() -> {
            List<File> chosen = prepare().showOpenMultipleDialog(ownerOr(window));
            return chosen == null ? null : chosen.stream().map(File::toPath).collect(Collectors.toList());
        });
        if (files != null && !files.isEmpty())
        {
            remember(files.get(0));
        }
        return files;
    }

    /**
     * Asks for a file to save to.
     *
     * @param window the window the chooser belongs to, or null.
     * @return the chosen file, or null if the user cancelled.
     */
    public Path showSaveDialog(Window window)
    {
        return remember(ThreadBoundSupplier.getOnFxThread(() -> toPath(prepare().showSaveDialog(ownerOr(window)))));
    }

    private FileChooser prepare()
    {
        Path directory = factory.getLastDirectory();
        if (initialPath != null && Files.isDirectory(initialPath))
        {
            directory = initialPath;
        }
        else if (initialPath != null)
        {
            if (initialPath.getParent() != null && Files.isDirectory(initialPath.getParent()))
            {
                directory = initialPath.getParent();
            }
            chooser.setInitialFileName(initialPath.getFileName().toString());
        }
        chooser.setInitialDirectory(directory == null ? null : directory.toFile());
        return chooser;
    }

    private Window ownerOr(Window window)
    {
        return window != null ? window : owner;
    }

    private Path remember(Path chosen)
    {
        if (chosen != null && chosen.getParent() != null)
        {
            factory.setLastDirectory(chosen.getParent());
        }
        return chosen;
    }

    private static Path toPath(File file)
    {
        return file == null ? null : file.toPath();
    }

    /**
     * Asks for an existing directory, titled like this chooser.
     *
     * @param window the window the chooser belongs to, or null.
     * @return the chosen directory, or null if the user cancelled.
     */
    public Path showDirectoryDialog(Window window)
    {
        return remember(ThreadBoundSupplier.getOnFxThread(() -> {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(chooser.getTitle());
            Path directory = initialPath != null && Files.isDirectory(initialPath) ? initialPath
                : factory.getLastDirectory();
            directoryChooser.setInitialDirectory(directory == null ? null : directory.toFile());
            return toPath(directoryChooser.showDialog(ownerOr(window)));
        }));
    }
}
