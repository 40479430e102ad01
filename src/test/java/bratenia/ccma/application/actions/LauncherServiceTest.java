package bratenia.ccma.application.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.actions.tasks.PrefManAction;
import bratenia.ccma.application.actions.tasks.ProfilerAction;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Modules launched through the launcher service, as the start and the Quick Launcher launch them. */
class LauncherServiceTest
{
    @BeforeAll
    static void startUnlicensed(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    private static List<?> awaitModules(FeatureFlags type, int count) throws InterruptedException
    {
        // enqueue returns before the module is registered, so this polls at most 200 × 50 ms = 10
        // s.
        for (int i = 0; i < 200 && LauncherService.getInstance().getModules(type).size() != count; i++)
        {
            Thread.sleep(50);
        }
        List<?> modules = LauncherService.getInstance().getModules(type);
        assertEquals(count, modules.size(), type.getDisplayName());
        return modules;
    }

    @Test
    void aModuleOpensItsOwnWindowAndClosingItBringsTheLauncherBack() throws Exception
    {
        new ProfilerAction().enqueue();
        LaunchableModule profiler = (LaunchableModule) awaitModules(FeatureFlags.PROFILER, 1).get(0);
        // The module is registered before its window is shown.
        boolean showing = false;
        for (int i = 0; i < 200 && !showing; i++)
        {
            // The first pass checks at once, without sleeping.
            Thread.sleep(i == 0 ? 0 : 50);
            showing = ThreadBoundSupplier.getOnFxThread(() -> profiler.getStage().isShowing());
        }
        assertTrue(showing);
        assertEquals(FeatureFlags.PROFILER.getDisplayName(), ThreadBoundSupplier.getOnFxThread(() -> profiler.getStage().getTitle()));

        // The stage must be closed on the FX thread. The supplier returns null because only the
        // side effect is wanted.
        ThreadBoundSupplier.getOnFxThread(() -> {
            profiler.getStage().close();
            return null;
        });
        awaitModules(FeatureFlags.PROFILER, 0);
        // Once the profiler is closed, the launcher becomes the one open module again.
        awaitModules(FeatureFlags.LAUNCHER, 1);
    }

    @Test
    void aSingleInstanceModuleIsNotLaunchedTwice() throws Exception
    {
        new PrefManAction().enqueue();
        // The second enqueue must not add a second instance of this single-instance module.
        new PrefManAction().enqueue();
        awaitModules(FeatureFlags.PREFMAN, 1);
        // canLaunch is false only for the module already running; other modules can still be
        // launched.
        assertFalse(LauncherService.getInstance().canLaunch(FeatureFlags.PREFMAN));
        assertTrue(LauncherService.getInstance().canLaunch(FeatureFlags.SIMULATOR));
    }
}
