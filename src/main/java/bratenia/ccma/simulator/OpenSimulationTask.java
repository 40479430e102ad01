package bratenia.ccma.simulator;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.application.options.SimulationOptions;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.app.document.DocumentLoadTask;
import bratenia.ccma.simulation.load.SimulationReader;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.utils.command.Command;

import java.nio.file.Path;

/**
 * Opens a simulation in the Spin Simulator: the .xss file that the options name or that the user chooses, or the
 * simulation that the options carry ("simulation.model"), which is shown without a file. Runs on the command thread.
 */
public final class OpenSimulationTask extends DocumentLoadTask
{
    /**
     * @param host the Spin Simulator window
     * @param options what to open: without a file or a simulation, the user chooses a file
     */
    public OpenSimulationTask(SimulatorHost host, SimulationOptions options)
    {
        super(host, options);
    }

    /** @return a chooser of simulation files */
    static FileChooser2 createChooser(DialogOwner owner, String title)
    {
        final FileChooser2 chooser = new FileChooser2(owner.getStage());
        chooser.setTitle(title);
        chooser.getExtensionFilters().add(FileChooser2.createFilter(Messages.simulationFileFilter$,
            FileFormat.XSS.getExtension()));
        return chooser;
    }

    private SimulationOptions getSimulationOptions()
    {
        return (SimulationOptions) getDocument();
    }

    private SpinContext getContext()
    {
        return (SpinContext) getAppContext().getLicenseState();
    }

    @Override
    protected Path resolvePath()
    {
        return getSimulationOptions().hasNoSimulationModel() ? super.resolvePath() : sourcePath;
    }

    @Override
    protected boolean process(Path path)
    {
        final Simulation simulation = path == UNOPENED_PATH
            ? new Simulation(getSimulationOptions().getSimulationModel())
            : (Simulation) new SimulationReader().readFile(path);
        if (simulation != null)
        {
            getContext().setSimulation(simulation);
        }
        return simulation != null;
    }

    @Override
    protected void loadFile(Path path)
    {
        if (path == UNOPENED_PATH)
        {
            // a simulation handed in has no file of its own: it is saved under one the user chooses
            getContext().setDocumentFile(null);
            getContext().setModified(false);
            getContext().setSaveNeeded(true);
        }
        else
        {
            super.loadFile(path);
        }
    }

    @Override
    protected FileChooser2 createFileChooser()
    {
        return createChooser(getAppContext(), Messages.openSimulationChooserTitle$);
    }

    @Override
    protected Command createDialogCommand()
    {
        return new SimulationDialog(getAppContext(), false);
    }

    @Override
    protected String getDelayDialogText()
    {
        return Messages.openSimulationDelayDialogText$;
    }

    @Override
    protected Command createSaveCommand()
    {
        return new SaveSimulationTask(getAppContext(), false);
    }
}
