package bratenia.utils.file;

import com.google.common.collect.ImmutableList;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Accepts the files whose names match any of a list of glob patterns, such as "*.cnx", in any case.
 */
public final class FileFilter implements Predicate<Path> {

    private final List<PathMatcher> matchers;

    /**
     * @param patterns the glob patterns of the accepted file names
     */
    public FileFilter(List<String> patterns) {
        ImmutableList.Builder<PathMatcher> builder = ImmutableList.builder();
        for (String pattern : patterns) {
            builder.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern.toLowerCase(Locale.ROOT)));
        }
        this.matchers = builder.build();
    }

    /**
     * @param path a file
     * @return true if the file's name matches one of the patterns
     */
    @Override
    public boolean test(Path path) {
        Path name = path.getFileName();
        if (name == null) {
            return false;
        }
        Path lowerName = Paths.get(name.toString().toLowerCase(Locale.ROOT));
        return matchers.stream().anyMatch(matcher -> matcher.matches(lowerName));
    }
}
