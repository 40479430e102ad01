package bratenia.ccma.profile.meta;

/**
 * The colours, modes and annotations of a profile, on which {@link PeakModeStore} adds the fit styles.
 */
abstract class ProfileBase extends AnnotationBase {

    protected ProfileBase() { }
}
