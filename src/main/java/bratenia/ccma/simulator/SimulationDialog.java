package bratenia.ccma.simulator;

import bratenia.ccma.app.ui.base.DialogBase;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.utils.command.Command;

/**
 * Asks whether to save the simulation's unsaved changes before it is replaced or closed; from the menu (New), it
 * then starts a new simulation.
 */
public final class SimulationDialog extends DialogBase
{
    /**
     * @param owner the Spin Simulator window
     * @param isFromMenu true to start a new simulation once the changes are saved or discarded
     */
    public SimulationDialog(DialogOwner owner, boolean isFromMenu)
    {
        super(owner, isFromMenu);
    }

    @Override
    protected void resetLicense()
    {
        getOwner().getLicenseState().reset();
    }

    @Override
    protected boolean isClosable()
    {
        return true;
    }

    @Override
    protected Command createSaveCommand()
    {
        return new SaveSimulationTask(getOwner(), false);
    }
}
