package bratenia.ccma.application.activation;

/** Test helper: the licence the suite runs under once the user chooses Evaluate at the licence prompt. */
public final class Evaluation
{
    private Evaluation()
    {
    }

    /** Installs the evaluation licence; must be called off the FX thread, after the activation started. */
    public static void start()
    {
        // After this, isUnlicensed() is true, as ActivationTest checks.
        Activation.getInstance().install(Activation.unlicensedLicense, true);
    }
}
