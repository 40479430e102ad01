package bratenia.ccma.common.ui.files;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * The file formats that the suite reads and writes, each known by its file name extension.
 */
public enum FileFormat
{
    CNX(".cnx"),
    CNXLIC(".cnxlic"),
    CCA(".cca"),
    XCPD(".xcpd"),
    XSS(".xss"),
    PACK(".pack"),
    CSV(".csv"),
    TSV(".tsv"),
    XLSX(".xlsx"),
    ZIP(".zip");

    private final String extension;

    private FileFormat(String extension)
    {
        this.extension = extension;
    }

    /** @return the extension, with its dot, such as ".cnx". */
    public String getExtension()
    {
        return extension;
    }

    /** @return the extensions as file chooser patterns, such as "*.cnx". */
    public List<String> getExtensions()
    {
        return ImmutableList.of("*" + extension);
    }

    /**
     * @param path a file.
     * @return true if the file's name ends with this format's extension, in any case.
     */
    public boolean matches(Path path)
    {
        Path name = path.getFileName();
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith(extension);
    }
}
