/*
 * Holds one coupling between two spin definitions, given by their ids, and its size in hertz.
 * Public setters parse text into the fields, and the package reads them back through getters and
 * isValid.
 */
package bratenia.ccma.simulation.load.model;

import bratenia.utils.log.Log;

public final class JCoupling
{
    private int lowSpinDefinitionId;
    private int highSpinDefinitionId;
    private double couplingHz;
    
    /**
     * Each field starts at a sentinel that isValid treats as unset, so a value explicitly set to
     * -1 or -999.0 is reported the same way.
     */
    public JCoupling()
    {
        lowSpinDefinitionId = -1;
        highSpinDefinitionId = -1;
        couplingHz = -999.0;
    }
    
    int getLowSpinDefinitionID()
    {
        return lowSpinDefinitionId;
    }
    
    public void setLowSpinDefinitionID(String value)
    {
        // Text that is not a number throws NumberFormatException here and leaves the field
        // unchanged.
        lowSpinDefinitionId = Integer.parseInt(value);
    }
    
    int getHighSpinDefinitionID()
    {
        return highSpinDefinitionId;
    }
    
    public void setHighSpinDefinitionID(String value)
    {
        highSpinDefinitionId = Integer.parseInt(value);
    }
    
    double getCouplingHz()
    {
        return couplingHz;
    }
    
    public void setCouplingHz(String value)
    {
        couplingHz = Double.parseDouble(value);
    }
    
    boolean isValid()
    {
        // Every check runs and logs, so one call reports all unset fields, not just the first.
        boolean ret = true;
        if (lowSpinDefinitionId == -1) {
            Log.logObject(" * invalid jcoupling lowSpinDef");
            ret = false;
        }
        if (highSpinDefinitionId == -1) {
            Log.logObject(" * invalid jcoupling highSpinDef");
            ret = false;
        }
        if (couplingHz == -999.0) {
            Log.logObject(" * invalid jcoupling hz");
            ret = false;
        }
        return ret;
    }
}
