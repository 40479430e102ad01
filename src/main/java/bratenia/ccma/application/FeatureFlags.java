package bratenia.ccma.application;

import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.launcher.LauncherHost;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.prefman.PrefManHost;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.refeditor.RefEditorHost;
import bratenia.ccma.simulator.SimulatorHost;

/**
 * The suite's modules: each names its display name and the class of its launchable host.
 */
public enum FeatureFlags
{
    PROFILER("Profiler", AppController.class),
    PROCESSOR("Processor", ProcessorHost.class),
    CUSTOMIZER("Compound Builder", Document.class),
    SIMULATOR("Spin Simulator", SimulatorHost.class),
    LIBMAN("Library Manager", AppContext.class),
    LICMAN("Licence Manager", LicenseManagerContext.class),
    PREFMAN("Preferences", PrefManHost.class),
    REFEDITOR("Reference Editor", RefEditorHost.class),
    LAUNCHER("Quick Launcher", LauncherHost.class);

    private final String displayName;
    private final Class<? extends LaunchableModule> moduleClass;

    private FeatureFlags(String displayName, Class<? extends LaunchableModule> moduleClass)
    {
        this.displayName = displayName;
        this.moduleClass = moduleClass;
    }

    /** @return the module's name as the user sees it. */
    public String getDisplayName()
    {
        return displayName;
    }

    /** @return the module's name, as written in logs and reports. */
    public String getName()
    {
        return displayName;
    }

    /** @return the class of the module's launchable host. */
    public Class<? extends LaunchableModule> getModuleClass()
    {
        return moduleClass;
    }
}
