package bratenia.ccma.simulator;

import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.SaveChooserBase;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.simulation.load.SimulationReader;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.context.SpinContext;

import java.nio.file.Path;

/**
 * Saves the simulation to its .xss file, or to one the user chooses (Save As), with the serializer it is read with.
 * Needs {@link LicenseFeature#SIMULATOR_SAVE}. Runs on the command thread.
 */
public final class SaveSimulationTask extends SaveChooserBase
{
    /**
     * @param owner the Spin Simulator window
     * @param promptBeforeSaving true to let the user choose the file even if the simulation has one (Save As)
     */
    public SaveSimulationTask(DialogOwner owner, boolean promptBeforeSaving)
    {
        super(owner, promptBeforeSaving);
    }

    @Override
    protected FileChooser2 createFileChooser(Path defaultPath)
    {
        final FileChooser2 chooser = OpenSimulationTask.createChooser(getOwner(), Messages.saveSimulationChooserTitle$);
        chooser.setInitialPath(defaultPath);
        return chooser;
    }

    @Override
    protected boolean saveFile(Path path)
    {
        final Simulation simulation = ((SpinContext) getOwner().getLicenseState()).getSimulation();
        return new SimulationReader().writeFile(simulation, path);
    }

    @Override
    protected String getDelayDialogText()
    {
        return Messages.saveSimulationDelayDialogText$;
    }

    @Override
    protected LicenseFeature getFeature()
    {
        return LicenseFeature.SIMULATOR_SAVE;
    }
}
