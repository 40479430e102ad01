/*
 * Tests the licence check against hand-built licences, and the unlicensed edition and activation
 * dialog that follow a failed check. The start-up step gives the application a fresh home holding
 * one licence file whose activation key matches no machine, then starts it. Each validate test
 * builds a licence keyed to this machine and changes one thing at a time: dates, product, machine
 * or the stored shutdown time. The tests share the Activation singleton and the preferences. The
 * install test and the dialog test read and change the state that the start-up step left.
 */
package bratenia.ccma.application.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.activation.Activation.ActivationStatus;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.license.LicenseFactory;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check's refusals, and the unlicensed edition that Evaluate installs. No licence here passes. */
class ActivationTest
{
    /**
     * One day in milliseconds (86,400,000), used to set issue and expiry times relative to now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Runs once for the class. The order matters: user.home is pointed at the temporary folder
     * first, then the licence file is written, and only then is the application started. The
     * install test expects the start-up status report to name BAD_ACTIVATION_KEY.
     */
    @BeforeAll
    static void startWithALicenceForNoMachine(@TempDir Path home) throws Exception
    {
        System.setProperty("user.home", home.toString());
        Path userLicense = AppPaths.getLicenseDir(true).resolve("licenseEleven.cnxlic");
        // The licence folder is created because it may not exist yet under a new home.
        Files.createDirectories(userLicense.getParent());
        // Issued at 0 and expiring at Long.MAX_VALUE for this build's product, so only the key
        // NOT-A-KEY differs from a licence this machine would accept.
        new LicenseFactory().writeFile(license("NOT-A-KEY", 0L, Long.MAX_VALUE, BuildInfo.getProductId()), userLicense);
        Unlicensed.start(home);
    }

    /**
     * Every licence here is for licensee "Tester", edition "Standard", with PROFILER_SAVE as its
     * only feature. The key, dates and product come from the caller.
     */
    private static License license(String key, long issued, long expiry, KeyVersion product)
    {
        return License.create("Tester", "Standard", key, issued, expiry, product, EnumSet.of(LicenseFeature.PROFILER_SAVE));
    }

    /**
     * Builds a licence with this machine's activation key, so that it passes the machine check and
     * any refusal must come from another field.
     */
    private static String thisMachine()
    {
        return ActivationKey.create().getText();
    }

    @Test
    void expiredOrFutureLicencesAreRefused()
    {
        long now = System.currentTimeMillis();
        KeyVersion product = BuildInfo.getProductId();
        // Issued 30 days ago and expired yesterday.
        assertEquals(ActivationStatus.EXPIRED, Activation.validate(license(thisMachine(), now - 30 * DAY, now - DAY, product)));
        // A licence that only becomes valid in 5 days is also reported as EXPIRED, not as a status
        // of its own.
        assertEquals(ActivationStatus.EXPIRED, Activation.validate(license(thisMachine(), now + 5 * DAY, now + 30 * DAY, product)));
    }

    @Test
    void aClockTurnedBackIsRefused()
    {
        long now = System.currentTimeMillis();
        License license = license(thisMachine(), now - DAY, now + 30 * DAY, BuildInfo.getProductId());
        // The licence is valid from yesterday to 30 days ahead, but the recorded last shutdown
        // lies 5 days after now, as if the clock had been set back since. The last-licence entry
        // is set to this licence's issue time.
        Prefs.setLong("platform.activation.last.shutdown", now + 5 * DAY);
        Prefs.setLong("platform.activation.last.license", license.getIssued());
        try
        {
            assertEquals(ActivationStatus.EXPIRED, Activation.validate(license));
        }
        finally
        {
            // Reset in finally, so that the future shutdown time cannot make later validate calls
            // fail even when the assertion throws.
            Prefs.setLong("platform.activation.last.shutdown", 0L);
        }
    }

    @Test
    void noLicenceAnotherProductOrAnotherMachineIsRefused()
    {
        // A null licence gives INVALID, not one of the key statuses.
        assertEquals(ActivationStatus.INVALID, Activation.validate(null));
        long now = System.currentTimeMillis();
        // This machine and valid dates, but KeyVersion.TEN in place of this build's product id,
        // gives BAD_LICENSE_KEY.
        assertEquals(ActivationStatus.BAD_LICENSE_KEY,
            Activation.validate(license(thisMachine(), now - DAY, Long.MAX_VALUE, KeyVersion.TEN)));
        // A well-formed key encoded for the machine id one above this machine's. The check reports
        // it as BAD_ACTIVATION_KEY.
        String otherMachine = ActivationKey.encode(MachineId.getInstance().getId() + 1, 7L);
        assertEquals(ActivationStatus.BAD_ACTIVATION_KEY,
            Activation.validate(license(otherMachine, now - DAY, Long.MAX_VALUE, BuildInfo.getProductId())));
    }

    /**
     * Relies on the start-up state: not licensed, with the report naming the bad activation key.
     * Installing the unlicensed licence returns true. After that, saving the simulator and
     * evaluation fitting are allowed, while profiler save, the licence manager and debugging are
     * refused.
     */
    @Test
    void aBadLicenceLeavesTheSuiteUnlicensedAndEvaluatingGrantsOnlyTheUnlicensedFeatures()
    {
        Activation activation = Activation.getInstance();
        assertFalse(activation.isLicensed());
        assertTrue(activation.getStatusReport().contains("BAD_ACTIVATION_KEY"));
        assertTrue(activation.install(Activation.unlicensedLicense, true));
        assertTrue(activation.isUnlicensed());
        assertTrue(activation.canSaveSimulator() && activation.canEvalFitting());
        assertFalse(activation.canSaveProfiler() || activation.canUseLicenseManager() || activation.canDebug());
    }

    @Test
    void theDialogShowsThisMachinesKeyAndCancelGivesNoLicence() throws Exception
    {
        ActivationDialog dialog = new ActivationDialog(null, true);
        // display() returns only when the dialog closes, so it runs on its own thread. The loop
        // polls the FX thread up to 100 times, 50 ms apart, about 5 seconds, until the window
        // shows.
        Thread shown = new Thread(dialog::display);
        shown.start();
        for (int i = 0; i < 100 && !ThreadBoundSupplier.getOnFxThread(() -> dialog.getWindow().isShowing()); i++)
        {
            Thread.sleep(50);
        }
        String key = Activation.getInstance().getKey().getText();
        // One of the dialog's text fields must hold this machine's activation key text.
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> dialog.getWindow().getScene().getRoot().lookupAll(".text-field")
            .stream().anyMatch(field -> key.equals(((TextInputControl) field).getText()))));
        // The Cancel button is found by its text and fired on the FX thread. The lambda returns
        // null only because getOnFxThread needs a value.
        ThreadBoundSupplier.getOnFxThread(() -> {
            dialog.getWindow().getScene().getRoot().lookupAll(".button").stream()
                .filter(button -> ActivationStrings.activationDialogCancelButtonText$.equals(((Button) button).getText()))
                .forEach(button -> ((Button) button).fire());
            return null;
        });
        // Waits up to 5 seconds for display() to return after Cancel. After that the dialog
        // reports it was cancelled and has no result.
        shown.join(5000);
        assertTrue(dialog.isCancelled());
        assertNull(dialog.getResult());
    }
}
