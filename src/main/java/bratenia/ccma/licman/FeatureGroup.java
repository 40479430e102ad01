package bratenia.ccma.licman;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.LicenseFeature;

import java.util.EnumSet;

/**
 * The predefined configurations of a license: an edition with the features it grants. There is a group for each
 * edition from the key version on which its features last changed up to the version before they change again, so
 * every key version has one group of each edition it knows. Groups are numbered in the order they appeared.
 */
public enum FeatureGroup
{
    GROUP1(Edition.STANDARD, KeyVersion.ONE, KeyVersion.THREE),
    GROUP2(Edition.INTERNAL, KeyVersion.ONE, KeyVersion.THREE),
    GROUP3(Edition.STANDARD, KeyVersion.FOUR, KeyVersion.ELEVEN),
    GROUP4(Edition.INTERNAL, KeyVersion.FOUR, KeyVersion.FIVE),
    GROUP5(Edition.INTERNAL, KeyVersion.SIX, KeyVersion.SIX),
    GROUP6(Edition.INTERNAL, KeyVersion.SEVEN, KeyVersion.SEVEN),
    GROUP7(Edition.PROFESSIONAL, KeyVersion.EIGHT, KeyVersion.EIGHT),
    GROUP8(Edition.INTERNAL, KeyVersion.EIGHT, KeyVersion.EIGHT),
    GROUP9(Edition.PROFESSIONAL, KeyVersion.NINE, KeyVersion.NINE),
    GROUP10(Edition.INTERNAL, KeyVersion.NINE, KeyVersion.NINE),
    GROUP11(Edition.PROFESSIONAL, KeyVersion.TEN, KeyVersion.TEN),
    GROUP12(Edition.INTERNAL, KeyVersion.TEN, KeyVersion.TEN),
    GROUP13(Edition.PROFESSIONAL, KeyVersion.ELEVEN, KeyVersion.ELEVEN),
    GROUP14(Edition.INTERNAL, KeyVersion.ELEVEN, KeyVersion.ELEVEN);

    /** The kinds of licenses: they differ in the features granted. */
    private static enum Edition
    {
        /** Saving in every module. */
        STANDARD,
        /** Every feature meant for customers. */
        PROFESSIONAL,
        /** Every feature, for the vendor's own use. */
        INTERNAL;

        private static final EnumSet<LicenseFeature> SAVE_FEATURES = EnumSet.of(LicenseFeature.PROFILER_SAVE,
            LicenseFeature.CUSTOMIZER_SAVE, LicenseFeature.SIMULATOR_SAVE, LicenseFeature.PROCESSOR_SAVE);

        EnumSet<LicenseFeature> featuresOf(KeyVersion version)
        {
            EnumSet<LicenseFeature> features = LicenseFeature.supportedBy(version);
            if (this == STANDARD) { features.retainAll(SAVE_FEATURES); }
            else if (this == PROFESSIONAL) { features = LicenseFeature.forProduct(version); }
            return features;
        }
    }

    private final Edition edition;
    private final KeyVersion first;
    private final KeyVersion last;
    private final EnumSet<LicenseFeature> features;

    private FeatureGroup(Edition edition, KeyVersion first, KeyVersion last)
    {
        this.edition = edition;
        this.first = first;
        this.last = last;
        this.features = edition.featuresOf(first);
    }

    /**
     * @param version a license key version.
     * @return the groups that licenses of that version can have, in order.
     */
    public static EnumSet<FeatureGroup> forKeyVersion(KeyVersion version)
    {
        EnumSet<FeatureGroup> groups = EnumSet.noneOf(FeatureGroup.class);
        for (FeatureGroup group : values())
        {
            if (group.first.compareTo(version) <= 0 && version.compareTo(group.last) <= 0) { groups.add(group); }
        }
        return groups;
    }

    /** @return the name of the group shown to the user. */
    public String getName()
    {
        switch (edition)
        {
            case STANDARD: return Messages.featureGroupStandardName$;
            case PROFESSIONAL: return Messages.featureGroupProfessionalName$;
            default: return Messages.featureGroupInternalName$;
        }
    }

    /** @return the edition written in licenses of this group. */
    public String getEditionString()
    {
        switch (edition)
        {
            case STANDARD: return Messages.featureGroupStandardEditionDescription$;
            case PROFESSIONAL: return Messages.featureGroupProfessionalEditionDescription$;
            default: return Messages.featureGroupInternalEditionDescription$;
        }
    }

    /** @return a copy of the features the group grants. */
    public EnumSet<LicenseFeature> getFeatures()
    {
        return features.clone();
    }
}
