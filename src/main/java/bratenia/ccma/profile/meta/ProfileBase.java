package bratenia.ccma.profile.meta;

/**
 * The concentrations, transforms and annotations of a profile, on which {@link PeakModeStore} adds the fit styles.
 */
abstract class ProfileBase extends AnnotationBase {

    /**
     * Abstract and package-private, so only classes in this package extend it.
     */
    protected ProfileBase() { }
}
