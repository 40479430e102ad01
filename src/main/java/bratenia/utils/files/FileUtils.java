package bratenia.utils.files;

import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;
import bratenia.utils.probability.Flag;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.scene.text.Font;

/** Various utility methods for working with files, file names and streams */
public final class FileUtils {

    /** Regular expression matching any line break: CR LF, CR or LF */
    public static final String LINE_BREAKS = "\\r\\n|\\r|\\n";

    /** The platform's line separator */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private static final String ELLIPSIS = "...";

    private FileUtils() {
        throw new UnsupportedOperationException();
    }

    // --------------------------------------------------------------------------------
    // Streams and files
    // --------------------------------------------------------------------------------

    /**
     * Copies everything from the input stream to the output stream and flushes the output stream.
     * Neither stream is closed.
     *
     * @param in            Source stream
     * @param out           Target stream
     * @param bufferSize    Size of the copy buffer, at least 1
     * @return              Number of bytes copied
     * @throws IOException  if reading or writing fails
     */
    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        Preconditions.checkNotNull(in);
        Preconditions.checkNotNull(out);
        Preconditions.checkArgument(bufferSize > 0);
        final byte[] buffer = new byte[bufferSize];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            total += count;
        }
        out.flush();
        return total;
    }

    /**
     * Deletes a file, or a directory with everything in it. Failures are logged, not thrown.
     *
     * @param path      File or directory to delete; may be null
     * @return          {@code true} if nothing exists at the path afterwards
     */
    public static boolean delete(Path path) {
        if (path == null || Files.notExists(path)) {
            return true;
        }
        try {
            if (Files.isDirectory(path) && !Files.isSymbolicLink(path)) {
                try (Stream<Path> tree = Files.walk(path)) {
                    final List<Path> children = new ArrayList<>();
                    tree.forEach(children::add);
                    // deepest entries first
                    Collections.reverse(children);
                    for (Path child : children) {
                        Files.deleteIfExists(child);
                    }
                }
            } else {
                Files.deleteIfExists(path);
            }
        } catch (IOException | RuntimeException e) {
            Log.logWithThrowable("WARNING: couldn't delete " + path, e);
        }
        return Files.notExists(path);
    }

    /**
     * Creates an empty file in the temporary-file directory.
     *
     * @param extension     Extension of the file, with or without the leading '.'
     * @return              Path of the new file
     * @throws IOException  if the file can't be created
     */
    public static Path createTempFile(String extension) throws IOException {
        return Files.createTempFile("bratenia", normalizeExtension(extension));
    }

    /**
     * Reads a whole text file.
     *
     * @param path          File to read
     * @param charset       Encoding of the file
     * @param maxBytes      Largest file size accepted
     * @return              Content of the file
     * @throws IOException  if the file is larger than {@code maxBytes} or can't be read
     */
    public static String readString(Path path, Charset charset, long maxBytes) throws IOException {
        final long size = Files.size(path);
        if (size > maxBytes) {
            throw new IOException("file too large (" + size + " > " + maxBytes + " bytes): " + path);
        }
        return new String(Files.readAllBytes(path), charset);
    }

    /**
     * Writes text to a file, creating its parent directories and replacing any content.
     *
     * @param path          File to write
     * @param charset       Encoding to use
     * @param content       Text to write
     * @throws IOException  if the file can't be written
     */
    public static void writeString(Path path, Charset charset, String content) throws IOException {
        final Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.write(path, content.getBytes(charset));
    }

    /**
     * Opens a buffered reader on a text file.
     *
     * @param path          File to read
     * @param charset       Encoding of the file
     * @return              A new reader, to be closed by the caller
     * @throws IOException  if the file can't be opened
     */
    public static BufferedReader newReader(Path path, Charset charset) throws IOException {
        return Files.newBufferedReader(path, charset);
    }

    /**
     * Collects the accepted files among the given paths, searching directories down to {@code maxDepth}
     * levels. Directory entries are visited in name order.
     *
     * @param roots     Files and directories to search
     * @param accept    Files to collect
     * @param maxDepth  Number of directory levels to enter below each root directory (0: only its own files)
     * @param descend   Directories to enter, or null for all
     * @param cancel    Stops the search once set, or null
     * @return          The accepted files, in the order found
     */
    public static Set<Path> collectFiles(Collection<Path> roots, Predicate<Path> accept, int maxDepth,
                                         Predicate<Path> descend, Flag cancel) {
        Preconditions.checkNotNull(roots);
        Preconditions.checkNotNull(accept);
        final Set<Path> result = Sets.newLinkedHashSet();
        for (Path root : roots) {
            collect(root, accept, maxDepth, descend, cancel == null ? Flag.NEVER_SET : cancel, result);
        }
        return result;
    }

    private static void collect(Path path, Predicate<Path> accept, int depth, Predicate<Path> descend,
                                Flag cancel, Set<Path> result) {
        if (cancel.isSet()) {
            return;
        }
        if (!Files.isDirectory(path)) {
            if (accept.test(path)) {
                result.add(path);
            }
            return;
        }
        if (depth < 0 || (descend != null && !descend.test(path))) {
            return;
        }
        final List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
            entries.forEach(children::add);
        } catch (IOException e) {
            Log.logWithThrowable("WARNING: couldn't list " + path, e);
        }
        children.sort(Comparator.naturalOrder());
        for (Path child : children) {
            collect(child, accept, depth - 1, descend, cancel, result);
        }
    }

    // --------------------------------------------------------------------------------
    // Names and extensions
    // --------------------------------------------------------------------------------

    /**
     * @param path  A path
     * @return      The last element of the path (the path itself if it has none, e.g. a root)
     */
    public static Path fileName(Path path) {
        final Path name = path.getFileName();
        return name == null ? path : name;
    }

    /**
     * @param path  A path
     * @return      The lower-case extension of its file name, with the leading '.', or "" if it has none
     */
    public static String getExtension(Path path) {
        return getExtension(fileName(path).toString());
    }

    /**
     * @param name  A file name
     * @return      The lower-case extension of the name, with the leading '.', or "" if it has none
     */
    public static String getExtension(String name) {
        final int dot = name.lastIndexOf('.');
        final int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > separator + 1 ? name.substring(dot).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * @param name      A file name
     * @param extension An extension, with or without the leading '.'
     * @return          {@code true} if the name ends with the extension, ignoring case
     */
    public static boolean hasExtension(String name, String extension) {
        final String ext = normalizeExtension(extension);
        return !ext.isEmpty() && name.length() > ext.length()
            && name.regionMatches(true, name.length() - ext.length(), ext, 0, ext.length());
    }

    /**
     * Appends the extension unless the path already ends with it.
     *
     * @param path      A path
     * @param extension An extension, with or without the leading '.'
     * @return          The path with the extension
     */
    public static Path ensureExtension(Path path, String extension) {
        return replaceExtension(path, extension, null);
    }

    /**
     * Appends the extension unless the name already ends with it.
     *
     * @param name      A file name
     * @param extension An extension, with or without the leading '.'
     * @return          The name with the extension
     */
    public static String ensureExtension(String name, String extension) {
        return replaceExtension(name, extension, null);
    }

    /**
     * Replaces an old extension of the file name with a new one: the old extension is removed if the
     * name ends with it (ignoring case), then the new one is appended unless the name already ends with it.
     *
     * @param path          A path
     * @param newExtension  Extension to give the name; null or "" to only remove the old one
     * @param oldExtension  Extension to remove; null to remove none
     * @return              The path with the new file name
     */
    public static Path replaceExtension(Path path, String newExtension, String oldExtension) {
        final String name = replaceExtension(fileName(path).toString(), newExtension, oldExtension);
        return path.getFileName() == null ? path : path.resolveSibling(name);
    }

    /**
     * Replaces an old extension of the name with a new one: the old extension is removed if the name
     * ends with it (ignoring case), then the new one is appended unless the name already ends with it.
     *
     * @param name          A file name
     * @param newExtension  Extension to give the name; null or "" to only remove the old one
     * @param oldExtension  Extension to remove; null to remove none
     * @return              The new file name
     */
    public static String replaceExtension(String name, String newExtension, String oldExtension) {
        String result = name;
        if (oldExtension != null && hasExtension(result, oldExtension)) {
            result = result.substring(0, result.length() - normalizeExtension(oldExtension).length());
        }
        final String ext = normalizeExtension(newExtension);
        if (!ext.isEmpty() && !hasExtension(result, ext)) {
            result += ext;
        }
        return result;
    }

    /**
     * Replaces every character that isn't allowed in file names on common file systems.
     *
     * @param name          A proposed file name
     * @param replacement   Character put in place of each disallowed one
     * @return              A usable file name (the replacement character alone if nothing is left)
     */
    public static String sanitize(String name, char replacement) {
        final StringBuilder result = new StringBuilder(name.trim());
        for (int i = 0; i < result.length(); i++) {
            final char c = result.charAt(i);
            if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0) {
                result.setCharAt(i, replacement);
            }
        }
        // Windows drops trailing dots and spaces
        while (result.length() > 0 && (result.charAt(result.length() - 1) == '.'
            || result.charAt(result.length() - 1) == ' ')) {
            result.setLength(result.length() - 1);
        }
        return result.length() == 0 ? String.valueOf(replacement) : result.toString();
    }

    /**
     * Makes a name unique among names already taken, ignoring case, by numbering it before its extension:
     * "name.ext", "name_2.ext", "name_3.ext"...
     *
     * @param name  A proposed name
     * @param taken Names already in use
     * @return      A name not in {@code taken}
     */
    public static String uniqueName(String name, Collection<String> taken) {
        final Set<String> used = Sets.newHashSet();
        for (String s : taken) {
            used.add(s.toLowerCase(Locale.ROOT));
        }
        final String ext = getExtension(name);
        final String base = name.substring(0, name.length() - ext.length());
        String result = name;
        for (int n = 2; used.contains(result.toLowerCase(Locale.ROOT)); n++) {
            result = base + "_" + n + name.substring(base.length());
        }
        return result;
    }

    /**
     * @param paths Some paths
     * @return      {@code true} if no two of them have the same file name
     */
    public static boolean haveDistinctDisplayNames(Collection<Path> paths) {
        final Set<Path> names = Sets.newHashSet();
        for (Path path : paths) {
            if (!names.add(fileName(path))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param paths Some paths
     * @return      {@code true} if all of them lie in the same directory
     */
    public static boolean shareDirectory(Collection<Path> paths) {
        Path directory = null;
        for (Path path : paths) {
            final Path parent = path.toAbsolutePath().getParent();
            if (directory == null) {
                directory = parent;
            } else if (!Objects.equals(directory, parent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shortens a text, typically a path, by putting "..." in place of characters in its middle until it
     * fits the given width when drawn in the given font.
     *
     * @param text      Text to shorten
     * @param maxWidth  Width in pixels
     * @param font      Font used to draw the text
     * @return          The text, or its shortened form
     */
    public static String elide(String text, double maxWidth, Font font) {
        if (StringUtils2.measureWidth(text, font) <= maxWidth) {
            return text;
        }
        int keep = text.length() - 1;
        String result = ELLIPSIS;
        while (keep > 0) {
            final int head = (keep + 1) / 2;
            result = text.substring(0, head) + ELLIPSIS + text.substring(text.length() - (keep - head));
            if (StringUtils2.measureWidth(result, font) <= maxWidth) {
                break;
            }
            keep--;
        }
        return keep > 0 ? result : ELLIPSIS;
    }

    private static String normalizeExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return "";
        }
        return extension.startsWith(".") ? extension : "." + extension;
    }
}
