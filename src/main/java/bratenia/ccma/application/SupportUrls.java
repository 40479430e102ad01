package bratenia.ccma.application;

import bratenia.utils.log.Log;

import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Set;

// Support URLs for the application's features.
public final class SupportUrls
{
    /** Every public static String declared on this class, plus the 8.3 support URL. */
    private static final Set<String> ALL_URLS;

    static
    {
        Set<String> urls = Sets.newTreeSet();
        for (Field field : SupportUrls.class.getFields())
        {
            if (Modifier.isStatic(field.getModifiers()) && String.class.equals(field.getType()))
            {
                try
                {
                    urls.add((String) field.get(null));
                }
                catch (IllegalAccessException e)
                {
                    Log.logObject(e);
                }
            }
        }
        ALL_URLS = Collections.unmodifiableSet(Sets.union(Sets.newHashSet(new String[]{
                "http://www.vendor.example/support/nmrsuite/8.3"}), urls));
    }
    
    /**
     * Get the support URL for a {@link FeatureFlags}.
     * @param flag to lookup.
     * @return the url, or null if non exists for the specified flag.
     */
    public static String getUrl(FeatureFlags flag)
    {
        String url = null;
        if (flag != null)
        {
            switch (flag)
            {
                case PROFILER: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/profiler";
                    break;
                }
                case PROCESSOR: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/processor";
                    break;
                }
                case LIBMAN: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/librarymanager";
                    break;
                }
                case CUSTOMIZER: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/compoundbuilder";
                    break;
                }
                case SIMULATOR: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/spinsimulator";
                    break;
                }
                // Currently these flags do not have a support url.
                case LAUNCHER:
                case LICMAN:
                case PREFMAN: {
                    url = null;
                    break;
                }
                case REFEDITOR: {
                    url = "http://www.vendor.example/support/nmrsuite/8.4/#?libman.refeditor";
                    break;
                }
                //REMEMBER: make sure you add a case here if you add a new FeatureFlags value.
            }
        }
        return url;
    }
    
    /**
     * Is the url referenced by this class pointing to the current version?
     * @return true if the url node id is current, else false.
     */
    public static boolean isCurrent()
    {
        String url = "http://www.vendor.example/support/nmrsuite/" + (BuildInfo.getReleaseType() == BuildInfo.ReleaseType.MILESTONE
                ? BuildInfo.getMilestoneVersion(true) : BuildInfo.getReleaseVersion(true)).toLowerCase() + "/profiler";
        if (!url.equals("http://www.vendor.example/support/nmrsuite/8.4/profiler"))
        {
            Log.logObject("\nERROR: application URLs are out of date and must be updated in "
                    + SupportUrls.class.getSimpleName() + ".java.\nFor example, "
                    + "'http://www.vendor.example/support/nmrsuite/8.4/profiler' \nshould now be '" + url + "', etc, etc.\n");
            return false;
        }
        return true;
    }

    /**
     * Private constructor prevents instantiation of utility class.
     */
    private SupportUrls()
    {
        throw new UnsupportedOperationException();
    }   
}
