package bratenia.ccma.application;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.utils.OperatingSystem;

import java.util.Locale;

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

    /** The platforms a build is made for. */
    public enum BuildTarget
    {
        MAC, WINDOWS, SOLARIS, LINUX, OTHER;

        /** @return the target's name, in lower case. */
        public String getName()
        {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static final String PRODUCT_NAME = "Examplesoft NMR Suite";
    private static final String CODENAME = "Oddjob";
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

    /**
     * @param withMilestone true to append the milestone of a milestone build.
     * @return the code name of this release, such as Oddjob.
     */
    public static String getCodename(boolean withMilestone)
    {
        return CODENAME + milestoneSuffix(withMilestone);
    }

    /**
     * @param withMilestone true to append the milestone of a milestone build.
     * @return the version under which the release is sold, such as 8.4.
     */
    public static String getMarketingNumber(boolean withMilestone)
    {
        return getReleaseVersion(true) + milestoneSuffix(withMilestone);
    }

    private static String milestoneSuffix(boolean withMilestone)
    {
        return withMilestone && getReleaseType() == ReleaseType.MILESTONE ? " M" + MILESTONE : "";
    }

    /** @return the full version with the kind of build, such as "8.4.0 release (build 1)". */
    public static String getVersionDescription()
    {
        return getVersion() + " " + getReleaseType().name().toLowerCase(Locale.ROOT) + " (build " + BUILD_NUMBER + ")";
    }

    /** @return the platform this build runs on. */
    public static BuildTarget getBuildTarget()
    {
        return BuildTarget.valueOf(OperatingSystem.getCurrent().name());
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
