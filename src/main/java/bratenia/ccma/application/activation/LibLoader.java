package bratenia.ccma.application.activation;

/**
 * The native library loader that {@link Activation} names to glguerin AuthKit through the system property
 * {@code glguerin.util.LibLoader.imp}. AuthKit's native library exists on macOS only; elsewhere nothing is loaded.
 */
final class LibLoader
{
    private LibLoader()
    {
    }
}
