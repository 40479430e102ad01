/*
 * Gathers license fields as strings, parses the dates and maps the key version and features, and
 * becomes a License in build, which LicenseSerializer calls after a successful parse. build runs
 * every check first and returns null if any field is missing. Setters may therefore be called in
 * any order and repeated, with the last call winning.
 */
package bratenia.ccma.license.model;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import java.util.EnumSet;

public final class LicenseBuilder
{
    private static final String NO_LICENSEE = null;
    private static final String NO_EDITION = null;
    private static final String NO_ACTIVATION_KEY = null;
    private static final KeyVersion NO_LICENSE_KEY = null;

    private String licensee = NO_LICENSEE; // Non-null & non-blank
    private String editionString = NO_EDITION; // Non-null & non-blank
    private String activationKey = NO_ACTIVATION_KEY; // Non-null & non-blank
    /**
     * isValid rejects only this exact -10 value, so other negative dates pass.
     */
    private long lastSaveDateMs = -10; // -10 means unset
    private long expiryDateMs = -10; // -10 means unset
    private KeyVersion licenseKey = NO_LICENSE_KEY;
    /**
     * An EnumSet, so adding the same feature twice keeps one entry.
     */
    private final EnumSet<LicenseFeature> features = EnumSet.noneOf(LicenseFeature.class);

    /**
     * Checks every field without stopping early and logs one line per failure, so a single call
     * reports all problems.
     */
    private boolean isValid()
    {
        boolean isValid = true;
        if (licensee == NO_LICENSEE || StringUtils2.isBlank(licensee)) {
            Log.logObject(" * bad licensee");
            isValid = false;
        }
        if (editionString == NO_EDITION || StringUtils2.isBlank(editionString)) {
            Log.logObject(" * bad edition string");
            isValid = false;
        }
        if (activationKey == NO_ACTIVATION_KEY || StringUtils2.isBlank(activationKey)) {
            Log.logObject(" * bad activation key");
            isValid = false;
        }
        if (lastSaveDateMs == -10) {
            Log.logObject(" * bad last save date");
            isValid = false;
        }
        if (expiryDateMs == -10) {
            Log.logObject(" * bad expiry date");
            isValid = false;
        }
        if (licenseKey == NO_LICENSE_KEY) {
            Log.logObject(" * bad license key");
            isValid = false;
        }
        // At least one recognised feature is required.
        if (features.isEmpty()) {
            Log.logObject(" * no license features");
            isValid = false;
        }

        return isValid;
    }

    public LicenseBuilder()
    {
    }

    /*
     * Builder Interface
     */

    public void setLicensee(String license)
    {
        licensee = license;
    }

    public void setEditionString(String edition)
    {
        editionString = edition;
    }

    public void setActivationKey(String activation)
    {
        activationKey = activation;
    }

    public void setLastSaveDateMs(String date)
    {
        try {
            lastSaveDateMs = Long.parseLong(date);
        } catch (NumberFormatException e) {
            lastSaveDateMs = -10;
        }
    }

    public void setExpiryDateMs(String date)
    {
        try {
            expiryDateMs = Long.parseLong(date);
        } catch (NumberFormatException e) {
            expiryDateMs = -10;
        }
    }

    public void setLicenseKey(String key)
    {
        // Whatever fromString returns is stored; a null result makes isValid fail.
        licenseKey = KeyVersion.fromString(key);
    }

    public void addLicenseFeature(String feature)
    {
        LicenseFeature nmrFeature = LicenseFeature.fromString(feature);
        // Strings that map to no feature are skipped silently instead of failing the build.
        if(nmrFeature != null) {
            features.add(nmrFeature);
        }
    }

    /*
     * Factory Interface
     */

    License build()
    {
        if (!isValid()) {
            return null;
        }
        return License.create(licensee, editionString, activationKey, lastSaveDateMs, expiryDateMs, licenseKey, features);
    }
}
