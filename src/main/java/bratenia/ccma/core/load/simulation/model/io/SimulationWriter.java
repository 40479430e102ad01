package bratenia.ccma.core.load.simulation.model.io;

import bratenia.ccma.simulation.load.model.Subsystem;
import bratenia.ccma.spin.Simulation;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.collect.ImmutableMap;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The outline of a simulation file (.xss): the simulation and its subsystems, each with its id and scaling factor.
 * The rules fill a {@link bratenia.ccma.simulation.load.model.SimulationBuilder}; the content of a subsystem is
 * read by {@link SimulationParser}. {@link #write} writes the whole file.
 */
public class SimulationWriter extends RuleSetBase
{
    /** The namespace of the simulation file. */
    static final String NAMESPACE = "bratenia:oddjob:simulation:1";

    /** The path of a subsystem element. */
    static final String SUBSYSTEM = "simulation/subsystem";

    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.addCallMethod("simulation/defaultScalingSi", "setDefaultScalingSi", 0);
        digester.addObjectCreate(SUBSYSTEM, Subsystem.class);
        digester.addSetNext(SUBSYSTEM, "addSubSystem", Subsystem.class.getName());
        digester.addCallMethod(SUBSYSTEM, "setID", 1);
        digester.addCallParam(SUBSYSTEM, 0, "id");
        digester.addCallMethod(SUBSYSTEM + "/scalingSi", "setScalingSi", 0);
    }

    @Override
    public String getNamespaceURI()
    {
        return NAMESPACE;
    }

    /**
     * Writes a simulation: each spin system as a subsystem, its spin definitions and couplings numbered by index.
     */
    public static void write(ObjectWriter writer, Simulation sim)
    {
        writer.startElementWithAttributes("simulation", ImmutableMap.of("xmlns", NAMESPACE));
        for (int ss = 0; ss < sim.getSpinCount(); ss++)
        {
            writer.startElementWithAttributes("subsystem", ImmutableMap.of("id", ss));
            writer.writeElement("scalingSi", null, Double.toString(sim.getScalingFactor(ss)));
            for (int sd = 0; sd < sim.getPeakCount(ss); sd++)
            {
                writer.startElementWithAttributes("spinDefinition", ImmutableMap.of("id", sd));
                writer.writeElement("numProtons", null, Integer.toString(sim.getProtonCount(ss, sd)));
                writer.writeElement("centerPpm", null, Double.toString(sim.getSpinPosition(ss, sd)));
                writer.writeElement("widthSw", null, Double.toString(sim.getSpinWidth(ss, sd)));
                for (int split = 0; split < sim.getSplitCount(ss, sd); split++)
                {
                    writer.writeElement("split", ImmutableMap.of("factor", sim.getSplitFactor(ss, sd, split),
                        "jValueHz", sim.getSplitCoupling(ss, sd, split)), null);
                }
                writer.endElement("spinDefinition");
            }
            for (int sd = 0; sd < sim.getPeakCount(ss); sd++)
            {
                for (int other : sim.getNeighbors(ss, sd))
                {
                    if (other > sd)
                    {
                        writer.startElement("jCoupling");
                        writer.writeElement("lowSpinDefinitionID", null, Integer.toString(sd));
                        writer.writeElement("highSpinDefinitionID", null, Integer.toString(other));
                        writer.writeElement("couplingHz", null, Double.toString(sim.getCoupling(ss, sd, other)));
                        writer.endElement("jCoupling");
                    }
                }
            }
            writer.endElement("subsystem");
        }
        writer.endElement("simulation");
    }
}
