package bratenia.ccma.app.model.license;

import bratenia.utils.DateUtils;
import bratenia.utils.StringUtils2;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * An immutable license: who it is for, the edition and machine it was issued for, when it was saved,
 * when it expires, the product key version and the features it grants.
 */
public final class License
{
    /** Expiry of a license that never expires. */
    private static final long NEVER = Long.MAX_VALUE;

    private final String licensee;
    private final String editionString;
    private final String activationKey;
    private final long issued;
    private final long expiration;
    private final KeyVersion keyVersion;
    private final EnumSet<LicenseFeature> features;

    private License(String licensee, String editionString, String activationKey, long issued, long expiration,
            KeyVersion keyVersion, EnumSet<LicenseFeature> features)
    {
        this.licensee = licensee;
        this.editionString = editionString;
        this.activationKey = activationKey;
        this.issued = issued;
        this.expiration = expiration;
        this.keyVersion = keyVersion;
        this.features = features;
    }

    /**
     * Creates a license.
     *
     * @param licensee the customer, non-blank.
     * @param editionString the edition, non-blank.
     * @param activationKey the activation key of the licensed machine, non-blank.
     * @param lastSaveDate the save date in ms, or null for now.
     * @param expiration the expiry date in ms, or Long.MAX_VALUE for never.
     * @param keyVersion the product key version, non-null.
     * @param features the features granted, not empty.
     * @return the license, or null if a field is missing.
     */
    public static License create(String licensee, String editionString, String activationKey, Long lastSaveDate,
            long expiration, KeyVersion keyVersion, Set<LicenseFeature> features)
    {
        if (StringUtils2.isBlank(licensee) || StringUtils2.isBlank(editionString)
                || StringUtils2.isBlank(activationKey) || keyVersion == null || features == null || features.isEmpty()) {
            return null;
        }
        long issued = lastSaveDate == null ? System.currentTimeMillis() : lastSaveDate;
        return new License(licensee, editionString, activationKey, issued, expiration, keyVersion,
                EnumSet.copyOf(features));
    }

    /**
     * @param date a date in ms, or Long.MAX_VALUE for never.
     * @return the start of the day of that date, or Long.MAX_VALUE for never.
     */
    public static long normalizeDate(long date)
    {
        return date == NEVER ? NEVER : DateUtils.truncateToDay(date);
    }

    public String getLicensee()
    {
        return licensee;
    }

    public String getEditionString()
    {
        return editionString;
    }

    public String getActivationKey()
    {
        return activationKey;
    }

    /** @return the date the license was saved, in ms. */
    public long getIssued()
    {
        return issued;
    }

    /** @return the expiry date in ms, or Long.MAX_VALUE for never. */
    public long getExpiration()
    {
        return expiration;
    }

    public KeyVersion getKeyVersion()
    {
        return keyVersion;
    }

    /** @return a copy of the features granted. */
    public EnumSet<LicenseFeature> getFeatures()
    {
        return features.clone();
    }

    public boolean hasFeature(LicenseFeature feature)
    {
        return features.contains(feature);
    }

    /** @return an identifier derived from every field of this license. */
    public String getLicenseId()
    {
        Hasher hasher = Hashing.sha256().newHasher()
                .putString(licensee, StandardCharsets.UTF_8).putChar('\n')
                .putString(editionString, StandardCharsets.UTF_8).putChar('\n')
                .putString(activationKey, StandardCharsets.UTF_8).putChar('\n')
                .putLong(issued).putLong(expiration).putString(keyVersion.name(), StandardCharsets.UTF_8);
        for (LicenseFeature feature : features) {
            hasher.putString(feature.name(), StandardCharsets.UTF_8).putChar('\n');
        }
        return hasher.hash().toString().substring(0, 16).toUpperCase();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof License)) {
            return false;
        }
        License that = (License) o;
        return issued == that.issued && expiration == that.expiration && licensee.equals(that.licensee)
                && editionString.equals(that.editionString) && activationKey.equals(that.activationKey)
                && keyVersion == that.keyVersion && features.equals(that.features);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(licensee, editionString, activationKey, issued, expiration, keyVersion, features);
    }

    @Override
    public String toString()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return "Licensee: " + licensee + ", Edition: " + editionString + ", Key Version: " + keyVersion
                + ", Activation Key: " + activationKey + ", Issued: " + format.format(new Date(issued))
                + ", Expires: " + (expiration == NEVER ? "never" : format.format(new Date(expiration)))
                + ", Features: " + features;
    }
}
