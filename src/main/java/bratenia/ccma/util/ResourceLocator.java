package bratenia.ccma.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the suite's resources: images, icons and documents shipped on the class path, or files given by path.
 */
public final class ResourceLocator {

    private ResourceLocator() {
    }

    /**
     * Looks the path up on the class path first, then in the file system.
     *
     * @param path a class path resource such as {@code /graphics/brand/logo.svg}, or a file's path.
     * @return the resource's URL, or null if there is no such resource or file.
     */
    public static URL find(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        URL url = ResourceLocator.class.getResource(path.startsWith("/") ? path : "/" + path);
        if (url == null) {
            try {
                Path file = Paths.get(path);
                if (Files.isRegularFile(file)) {
                    url = file.toUri().toURL();
                }
            } catch (InvalidPathException | MalformedURLException e) {
                url = null;
            }
        }
        return url;
    }
}
