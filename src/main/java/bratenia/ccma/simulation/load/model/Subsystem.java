/*
 * Groups spin definitions and J couplings under an id and a scaling value, filled through setters
 * and add methods and then checked by isValid. Validation runs in stages: the subsystem's own id
 * and each child's fields, then the order of spin definition ids, then the ids each coupling
 * refers to. The later stages run only when every earlier check has passed, so a broken child is
 * reported without the cross checks. Package-private getters return read-only views.
 */
package bratenia.ccma.simulation.load.model;

import bratenia.utils.log.Log;
import bratenia.utils.range.IntRange;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public final class Subsystem
{
    private int id;
    private double scalingSi;
    private List<SpinDefinition> spinDefinitions;
    private List<JCoupling> jCouplings;
    
    public Subsystem()
    {
        id = -1;
        scalingSi = -1.0;
        spinDefinitions = Lists.newArrayList();
        jCouplings = Lists.newArrayList();
    }
    
    public void setID(String value)
    {
        id = Integer.parseInt(value);
    }
    
    int getID()
    {
        return id;
    }
    
    public void setScalingSi(String value)
    {
        scalingSi = Double.parseDouble(value);
    }
    
    double getScalingSi()
    {
        return scalingSi;
    }
    
    public void addSpinDefinition(SpinDefinition value)
    {
        spinDefinitions.add(value);
    }
    
    List<SpinDefinition> getSpinDefinitions()
    {
        // Callers get a read-only view, so entries can only be added through addSpinDefinition.
        return Collections.unmodifiableList(spinDefinitions);
    }
    
    public void addJCoupling(JCoupling value)
    {
        jCouplings.add(value);
    }
    
    List<JCoupling> getJCouplings()
    {
        return Collections.unmodifiableList(jCouplings);
    }
    
    boolean isValid()
    {
        boolean isValid = true;
        
        if (id == -1) {
            Log.logObject(" * invalid subsystem id");
            isValid = false;
        }
        
        for (SpinDefinition spindef : spinDefinitions) {
            if (!spindef.isValid()) {
                isValid = false;
                Log.logObject(" * invalid spin definition");
            }
        }
        
        for (JCoupling jcoupling : jCouplings) {
            if (!jcoupling.isValid()) {
                isValid = false;
                Log.logObject(" * invalid jcoupling");
            }
        }
        
        // The ordering check runs only after every field and child has passed; ids 0,1,2 pass,
        // while 0,2 stops at the second entry because it expects 1.
        if (isValid) {
            // SpinDefinitions must be listed from 0 to n so that each id
            //  equals its index
            int index = -1;
            for (SpinDefinition spindef : spinDefinitions) {
                if (spindef.getID() != ++index) {
                    isValid = false;
                    Log.logObject(" * spindefs are out of order");
                    break;
                }
            }
        }
        
        if (isValid) {
            // JCoupling subsystem spin ids must be within range
            IntRange sdrange = new IntRange(0, spinDefinitions.size() - 1);
            // Since spin definition ids equal their indexes by this point, an id inside the range
            // points at an existing definition; unlike the loop above, this one does not break and
            // logs every bad coupling.
            for (JCoupling j : jCouplings) {
                if (!sdrange.contains(j.getHighSpinDefinitionID()) || !sdrange.contains(j.getLowSpinDefinitionID())) {
                    isValid = false;
                    Log.logObject(" * invalid jcoupling spin id");
                }
            }
        }
        
        return isValid;
    }
}
