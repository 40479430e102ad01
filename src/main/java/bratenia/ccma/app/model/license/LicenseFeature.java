package bratenia.ccma.app.model.license;

import java.util.EnumSet;

/**
 * Features that a license may grant. Each feature is supported from the key version that
 * introduced it; internal features are granted only to the vendor's own licenses.
 */
public enum LicenseFeature
{
    DEBUG_ALLOWED("Debug Allowed", KeyVersion.ONE, true),
    PROFILER_SAVE("Profiler Save", KeyVersion.ONE, false),
    CUSTOMIZER_SAVE("Customizer Save", KeyVersion.ONE, false),
    SIMULATOR_SAVE("Simulator Save", KeyVersion.ONE, false),
    PROCESSOR_SAVE("Processor Save", KeyVersion.FOUR, false),
    LICMAN("License Manager", KeyVersion.ONE, true),
    CMX_AUTHORING("CMX Authoring", KeyVersion.SIX, true),
    INTERNAL_UPDATER("Internal Updater", KeyVersion.SEVEN, true),
    PROCESSOR_BATCH_IMPORT("Processor Batch Import", KeyVersion.EIGHT, false),
    PROCESSOR_BATCH_PROCESS("Processor Batch Process", KeyVersion.EIGHT, false),
    PROFILER_SPECTRAL_BINNING("Profiler Spectral Binning", KeyVersion.NINE, false),
    PROFILER_BATCH_EDIT("Profiler Batch Edit", KeyVersion.NINE, false),
    PROFILER_EVAL_FITTING("Profiler Eval Fitting", KeyVersion.TEN, false),
    PROFILER_DM_EXPORT("Profiler Data Matrix Export", KeyVersion.ELEVEN, false);

    private final String description;
    private final KeyVersion since;
    private final boolean internal;

    private LicenseFeature(String description, KeyVersion since, boolean internal)
    {
        this.description = description;
        this.since = since;
        this.internal = internal;
    }

    /**
     * @return the readable name of this feature, as written in license files.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param text the name or the description of a feature.
     * @return the feature, or null if no feature has that name or description.
     */
    public static LicenseFeature fromString(String text)
    {
        if (text != null) {
            String trimmed = text.trim();
            for (LicenseFeature feature : values()) {
                if (feature.name().equals(trimmed) || feature.description.equals(trimmed)) {
                    return feature;
                }
            }
        }
        return null;
    }

    /**
     * @param version a license key version.
     * @return the features that licenses of that version can carry.
     */
    public static EnumSet<LicenseFeature> supportedBy(KeyVersion version)
    {
        EnumSet<LicenseFeature> features = EnumSet.noneOf(LicenseFeature.class);
        for (LicenseFeature feature : values()) {
            if (feature.since.compareTo(version) <= 0) {
                features.add(feature);
            }
        }
        return features;
    }

    /**
     * @param version a license key version.
     * @return the features that a full customer license of that version carries.
     */
    public static EnumSet<LicenseFeature> forProduct(KeyVersion version)
    {
        EnumSet<LicenseFeature> features = supportedBy(version);
        features.removeIf(feature -> feature.internal);
        return features;
    }
}
