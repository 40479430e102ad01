/*
 * Registers the Digester rules for the elements inside each subsystem element. Each spinDefinition
 * becomes a SpinDefinition and each jCoupling a JCoupling, handed to the Subsystem that
 * SimulationWriter's rules create at the same prefix. Their child elements become setter calls.
 * Both rule sets report the same namespace.
 */
package bratenia.ccma.core.load.simulation.model.io;

import bratenia.ccma.simulation.load.model.JCoupling;
import bratenia.ccma.simulation.load.model.SpinDefinition;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The content of a subsystem in a simulation file: its spin definitions with their splits, and its j-couplings.
 * The rules fill the {@link bratenia.ccma.simulation.load.model.Subsystem} that {@link SimulationWriter} creates.
 */
public class SimulationParser extends RuleSetBase
{
    private static final String SPIN_DEFINITION = SimulationWriter.SUBSYSTEM + "/spinDefinition";
    private static final String J_COUPLING = SimulationWriter.SUBSYSTEM + "/jCoupling";

    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.addObjectCreate(SPIN_DEFINITION, SpinDefinition.class);
        // Digester runs end rules in reverse order of registration, so the setID call below fires
        // before the SpinDefinition reaches addSpinDefinition, which therefore receives it with
        // its id set.
        digester.addSetNext(SPIN_DEFINITION, "addSpinDefinition", SpinDefinition.class.getName());
        digester.addCallMethod(SPIN_DEFINITION, "setID", 1);
        digester.addCallParam(SPIN_DEFINITION, 0, "id");
        // A parameter count of zero passes the element's body text, converted to the setter's
        // parameter type.
        digester.addCallMethod(SPIN_DEFINITION + "/numProtons", "setNumProtons", 0);
        digester.addCallMethod(SPIN_DEFINITION + "/centerPpm", "setCenterPpm", 0);
        digester.addCallMethod(SPIN_DEFINITION + "/widthSw", "setWidthSw", 0);
        // Both arguments come from the split element's attributes: factor is converted to int and
        // jValueHz to double, matching what SimulationWriter writes.
        digester.addCallMethod(SPIN_DEFINITION + "/split", "addSplit", 2, new Class[] { Integer.TYPE, Double.TYPE });
        digester.addCallParam(SPIN_DEFINITION + "/split", 0, "factor");
        digester.addCallParam(SPIN_DEFINITION + "/split", 1, "jValueHz");

        digester.addObjectCreate(J_COUPLING, JCoupling.class);
        digester.addSetNext(J_COUPLING, "addJCoupling", JCoupling.class.getName());
        digester.addCallMethod(J_COUPLING + "/lowSpinDefinitionID", "setLowSpinDefinitionID", 0);
        digester.addCallMethod(J_COUPLING + "/highSpinDefinitionID", "setHighSpinDefinitionID", 0);
        digester.addCallMethod(J_COUPLING + "/couplingHz", "setCouplingHz", 0);
    }

    @Override
    public String getNamespaceURI()
    {
        return SimulationWriter.NAMESPACE;
    }
}
