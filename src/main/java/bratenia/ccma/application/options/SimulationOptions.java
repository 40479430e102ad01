/*
 * Adds an optional Simulation model to the overlay options. A present model counts as opened and
 * blocks deletion of the opened file, and getSimulationModel requires that one is present.
 */
package bratenia.ccma.application.options;

import bratenia.ccma.spin.Simulation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the simulator.
 */
public final class SimulationOptions extends OverlayOptions
{
    private final Simulation mSimulationModel;

    public SimulationOptions()
    {
        this((Map<String, ?>) null);
    }

    public SimulationOptions( Path openedFile )
    {
        this(openedFile == null ? null : ImmutableMap.<String, Object> of("opened.file", openedFile));
    }

    public SimulationOptions( Map<String, ?> source )
    {
        super(source);

        Simulation simulator = null;

        if ( source != null )
        {
            if ( source.containsKey("simulation.model") )
            {
                // A value of another type throws ClassCastException; a key mapped to null leaves
                // no model.
                simulator = (Simulation) source.get("simulation.model");
            }
        }

        mSimulationModel = simulator;
    }

    @Override
    public boolean isUnopened()
    {
        // Example: a model with no file gives false here; without a model the answer is the
        // overlay options' own.
        return mSimulationModel == null && super.isUnopened();
    }

    @Override
    public boolean shouldDeleteOpenedFile()
    {
        return mSimulationModel == null && super.shouldDeleteOpenedFile();
    }

    public boolean hasNoSimulationModel()
    {
        return mSimulationModel == null;
    }

    public Simulation getSimulationModel()
    {
        // Throws NullPointerException when no model was given, so callers check
        // hasNoSimulationModel first.
        Preconditions.checkNotNull(mSimulationModel);

        return mSimulationModel;
    };
}
