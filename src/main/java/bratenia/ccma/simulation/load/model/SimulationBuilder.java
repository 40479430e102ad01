/*
 * Collects subsystems and a default scaling value, validates them as a whole, and turns them into
 * a Simulation. Callers first fill the builder through setDefaultScalingSi and addSubSystem, then
 * call getSimulation, which returns null if validation fails. Each subsystem becomes a spin system
 * with a scaling factor, its spin definitions with their splits, and its J couplings.
 */
package bratenia.ccma.simulation.load.model;

import bratenia.ccma.spin.Simulation;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.util.List;

public final class SimulationBuilder
{
    /**
     * The value -1.0 marks that no default was given; isValid compares against exactly that value.
     */
    private double defaultScalingSi;
    private List<Subsystem> subsystems;
    
    public SimulationBuilder()
    {
        defaultScalingSi = -1.0;
        subsystems = Lists.newArrayList();
    }
    
    /**
     * Double.parseDouble throws on null or non-numeric text; passing "-1" makes the default look
     * unset.
     */
    public void setDefaultScalingSi(String value)
    {
        defaultScalingSi = Double.parseDouble(value);
    }
    
    public void addSubSystem(Subsystem subsystem)
    {
        subsystems.add(subsystem);
    }
    
    /**
     * Checks run in order and later ones are skipped once one fails: at least one subsystem, every
     * subsystem valid with a usable scaling factor, then ids in sequence.
     */
    private boolean isValid()
    {
        boolean isValid = true;
        
        if (isValid && subsystems.size() == 0) {
            isValid = false;
            Log.logObject(" * no subsystems found");
        }
        
        if (isValid) {
            for (Subsystem substmp : subsystems) {
                if (!substmp.isValid()) {
                    isValid = false;
                    Log.logObject(" * invalid subsystem");
                } else {
                    // A subsystem with a negative scaling value needs a default; any default other
                    // than exactly -1.0 passes, even a negative one.
                    if (substmp.getScalingSi() < 0.0 && defaultScalingSi == -1.0) {
                        isValid = false;
                        Log.logObject(" * invalid scaling factor");
                    }
                }
            }
        }
        
        if (isValid) {
            // Subsystems must be listed from 0 to n so that each id
            //  equals its index
            int index = -1;
            for (Subsystem substmp : subsystems) {
                // The pre-increment makes the expected ids 0, 1, 2 and so on; ids 0, 2 fail at the
                // second subsystem.
                if (substmp.getID() != ++index) {
                    isValid = false;
                    Log.logObject(" * subsystems are out of order");
                    break;
                }
            }
        }
        
        return isValid;
    }
    
    public Simulation getSimulation()
    {
        Simulation sim = new Simulation();
        if (isValid()) {
            for (Subsystem subsystem : subsystems) {
                int sysid = subsystem.getID();
                sim.addSpinSystem(sysid);
                
                // set scaling factor
                double sf = subsystem.getScalingSi();
                // A negative subsystem value falls back to the default, which isValid guarantees
                // was set.
                if (sf < 0.0) {
                    sf = defaultScalingSi;
                }
                sim.setScalingFactor(sysid, sf);
                
                // construct simulation parameters
                for (SpinDefinition spindef : subsystem.getSpinDefinitions()) {
                    int sdid = spindef.getID();
                    sim.insertSpinDefinition(sysid, sdid, spindef.getNumProtons(), spindef.getCenterPpm(), spindef.getWidthSw());
                    int splitcount = spindef.getSplitCount();
                    for (int st = 0; st < splitcount; ++st) {
                        // Each split is added as a coupling with -1 passed as the third id
                        // argument, using the split's factor and J value.
                        sim.addCoupling(sysid, sdid, -1, spindef.getSplitFactor(st), spindef.getSplitJValue(st));
                    }
                }
                
                // construct simulation jcouplings
                for (JCoupling jcoupling : subsystem.getJCouplings()) {
                    sim.setCoupling(subsystem.getID(), jcoupling.getLowSpinDefinitionID(), jcoupling.getHighSpinDefinitionID(), jcoupling.getCouplingHz());
                }
            }
            // the number of subsystems in the simulation must match that of the file
            if (sim.getSpinCount() != subsystems.size()) {
                // Only the last spin system is removed, and only once; the assert that follows
                // checks the counts only when assertions are enabled.
                sim.removeSpinSystem(sim.getSpinCount() - 1);
            }
            assert (sim.getSpinCount() == subsystems.size());
        } else {
            Log.logObject("WARNING: invalid simulation data");
            sim = null;
        }
        
        return sim;
    }
}
