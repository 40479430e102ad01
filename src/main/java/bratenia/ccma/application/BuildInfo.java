package bratenia.ccma.application;

import bratenia.ccma.app.model.license.KeyVersion;

/**
 * Names and versions of this build of the suite.
 */
public final class BuildInfo
{
    /** The kinds of build. */
    public enum ReleaseType
    {
        DEVELOPMENT, MILESTONE, RELEASE
    }

    private static final String PRODUCT_NAME = "Examplesoft NMR Suite";
    private static final int MAJOR = 8;
    private static final int MINOR = 4;
    private static final int PATCH = 0;
    private static final int MILESTONE = 1;
    private static final int BUILD_NUMBER = 1;

    private BuildInfo()
    {
    }

    /** @return the product's name. */
    public static String productName()
    {
        return PRODUCT_NAME;
    }

    /** @return the licence key version that licences for this product carry. */
    public static KeyVersion getProductId()
    {
        return KeyVersion.ELEVEN;
    }

    /** @return the title of windows that belong to no module. */
    public static String getTitle()
    {
        return PRODUCT_NAME + " " + getReleaseVersion(true);
    }

    /** @return the kind of this build. */
    public static ReleaseType getReleaseType()
    {
        return ReleaseType.RELEASE;
    }

    /** @return true for a development build. */
    public static boolean isDevelopment()
    {
        return getReleaseType() == ReleaseType.DEVELOPMENT;
    }

    /** @return the full version, such as 8.4.0. */
    public static String getVersion()
    {
        return getVersion(false);
    }

    /**
     * @param withBuild true to append the build number.
     * @return the full version, such as 8.4.0 or 8.4.0.1.
     */
    public static String getVersion(boolean withBuild)
    {
        return getReleaseVersion(false) + (withBuild ? "." + BUILD_NUMBER : "");
    }

    /**
     * @param shortForm true for major.minor only.
     * @return the release version, such as 8.4 or 8.4.0.
     */
    public static String getReleaseVersion(boolean shortForm)
    {
        return MAJOR + "." + MINOR + (shortForm ? "" : "." + PATCH);
    }

    /**
     * @param shortForm true for major.minor only.
     * @return the milestone version, such as 8.4M1.
     */
    public static String getMilestoneVersion(boolean shortForm)
    {
        return getReleaseVersion(shortForm) + "M" + MILESTONE;
    }

    /** @return the build number. */
    public static int getBuildNumber()
    {
        return BUILD_NUMBER;
    }

    /** @return the support e-mail address. */
    public static String supportEmail()
    {
        return "support@examplesoft.example";
    }

    /** @return the support telephone number. */
    public static String supportPhone()
    {
        return "+1 555 0100";
    }
}
