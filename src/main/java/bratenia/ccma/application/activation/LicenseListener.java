/*
 * Callback interface with a single no-argument method, licenseChanged.
 */
package bratenia.ccma.application.activation;

public interface LicenseListener {
    void licenseChanged();
}
