/*
 * Runs licence edit commands through a fresh LicenseManagerContext's invoker and reads the results
 * from its LicenseState. An expiry edit is cut to the start of its local day. Switching the key
 * version moves the feature group to that version's matching edition, and undo and redo swap it
 * back. A custom feature set keeps only the features the new version allows, and the edition text
 * stays. Each test gets a new context on the FX thread and closes its stage afterwards.
 */
package bratenia.ccma.undo2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.licman.FeatureGroup;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.EnumSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the licence edits: expiry dates are days, and a new key version carries the features over. */
class LicenseEditCommandTest
{
    /**
     * Created before each test. The state field holds that context's LicenseState, which is read
     * after each command.
     */
    private LicenseManagerContext context;
    private LicenseState state;

    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @BeforeEach
    void open()
    {
        context = ThreadBoundSupplier.getOnFxThread(LicenseManagerContext::new);
        state = context.getLicenseState();
    }

    @AfterEach
    void close()
    {
        FxThreads.runAndWaitSafely(() -> context.getStage().close());
    }

    @Test
    void anExpiryIsTheStartOfItsDay()
    {
        // The command's input and the expected value both go through the system default zone, so
        // the check holds in any zone. An afternoon instant should become midnight of the same
        // day, in epoch milliseconds.
        LocalDateTime afternoon = LocalDateTime.of(2031, 3, 14, 15, 9, 26);
        context.getInvoker().executeAndWait(
            new ExpiryDateCommand(context, afternoon.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

        assertEquals(afternoon.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            state.getExpiryDate());
    }

    @Test
    void aNewKeyVersionTakesTheSameEditionOfThatVersionAndUndoRestoresTheGroup()
    {
        // A new context starts with GROUP13's features, and the undo below shows that its key
        // version is ELEVEN.
        assertEquals(FeatureGroup.GROUP13.getFeatures(), state.getFeatures());

        context.getInvoker().executeAndWait(new LicenseKeyCommand(context, KeyVersion.TEN));
        // Moving to TEN picks GROUP11's edition and features.
        assertEquals(FeatureGroup.GROUP11.getEditionString(), state.getEditionString());
        assertEquals(FeatureGroup.GROUP11.getFeatures(), state.getFeatures());

        context.getInvoker().undo();
        assertEquals(KeyVersion.ELEVEN, state.getLicenseKey());
        assertEquals(FeatureGroup.GROUP13.getFeatures(), state.getFeatures());

        context.getInvoker().redo();
        assertEquals(KeyVersion.TEN, state.getLicenseKey());
        assertEquals(FeatureGroup.GROUP11.getFeatures(), state.getFeatures());
    }

    @Test
    void customFeaturesKeepThoseTheNewKeyVersionSupports()
    {
        context.getInvoker().executeAndWait(new LicenseFeaturesCommand(context,
            EnumSet.of(LicenseFeature.PROFILER_SAVE, LicenseFeature.PROFILER_DM_EXPORT)));
        String edition = state.getEditionString();

        context.getInvoker().executeAndWait(new LicenseKeyCommand(context, KeyVersion.TEN));
        // Of the two custom features, only PROFILER_SAVE is expected to survive the move to TEN,
        // and the edition string from before the switch is kept.
        assertEquals(EnumSet.of(LicenseFeature.PROFILER_SAVE), state.getFeatures());
        assertEquals(edition, state.getEditionString());
    }
}
