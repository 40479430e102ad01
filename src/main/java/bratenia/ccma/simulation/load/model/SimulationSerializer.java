/*
 * Connects the generic parsing agent to Simulation objects. Reading runs parse with a
 * SimulationBuilder and takes its result. Writing hands the object to SimulationWriter. The
 * overridden write and convert route untyped calls to the typed methods.
 */
package bratenia.ccma.simulation.load.model;

import bratenia.ccma.spin.Simulation;
import bratenia.ccma.core.load.simulation.model.io.SimulationParser;
import bratenia.ccma.core.load.simulation.model.io.SimulationWriter;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

public final class SimulationSerializer extends ParsingAgent
{
    public Simulation parseSimulation(Object node)
    {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        
        SimulationBuilder builder = new SimulationBuilder();
        Simulation sim = null;
        // The builder's result is taken only when parse reports success; otherwise null is
        // returned, so callers must check for it.
        if (parse(node, builder, new SimulationWriter(), new SimulationParser())) {
            sim = builder.getSimulation();
        }
        
        return sim;
    }
    
    public void writeSimulation(ObjectWriter writer, Simulation sim)
    {
        if (writer == null || sim == null) {
            throw new IllegalArgumentException();
        }
        
        SimulationWriter.write(writer, sim);
    }
    
    @Override
    public void write(ObjectWriter writer, Object obj)
    {
        // An object that is not a Simulation throws ClassCastException, while null passes the cast
        // and is rejected by writeSimulation.
        writeSimulation(writer, (Simulation)obj);
    }
    
    @Override
    public Object convert(Object node)
    {
        return parseSimulation(node);
    }
}
