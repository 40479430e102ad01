package bratenia.ccma.profiler.control.commands.view;

import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.profiler.AppController;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Shows the concentrations of the Profiler window in another unit.
 */
public final class SetUnitCommand extends BaseCommand
{
    private final AppController window;
    private final ConcentrationUnit unit;

    /**
     * @param window the Profiler window
     * @param unit the unit
     */
    public SetUnitCommand(AppController window, ConcentrationUnit unit)
    {
        super(true, false);
        Preconditions.checkNotNull(window);
        Preconditions.checkNotNull(unit);
        this.window = window;
        this.unit = unit;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);
        window.getProjectState().setConcentrationUnit(unit);
    }
}
