/*
 * Describes one spin group: its id, proton count, center in ppm, width, and an ordered list of
 * splittings, each a factor paired with a J value. Setters parse text and turn out-of-range input
 * into the constructor's sentinels, so isValid only compares against sentinels. Splits live in two
 * parallel lists that addSplit keeps in step and that are read back by index.
 */
package bratenia.ccma.simulation.load.model;

import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.util.LinkedList;

public final class SpinDefinition
{
    private int id;
    private int numProtons;
    private double centerPpm;
    private double widthSw;
    private final LinkedList<Integer> splitFactors;
    private final LinkedList<Double> splitJValues;
    
    public SpinDefinition()
    {
        id = -1;
        numProtons = -1;
        // The center uses -Double.MAX_VALUE as its sentinel because any ordinary ppm, negative
        // ones included, is a legal center.
        centerPpm = -Double.MAX_VALUE;
        widthSw = -1.0;
        splitFactors = Lists.newLinkedList();
        splitJValues = Lists.newLinkedList();
    }
    
    int getID()
    {
        return id;
    }
    
    public void setID(String value)
    {
        id = Integer.parseInt(value);
    }
    
    int getNumProtons()
    {
        return numProtons;
    }
    
    public void setNumProtons(String value)
    {
        int np = Integer.parseInt(value);
        // A count below 1 becomes the sentinel, e.g. "0" is stored as -1 and later fails isValid.
        if (np < 1) {
            np = -1;
        }
        numProtons = np;
    }
    
    double getCenterPpm()
    {
        return centerPpm;
    }
    
    public void setCenterPpm(String value)
    {
        centerPpm = Double.parseDouble(value);
    }
    
    double getWidthSw()
    {
        return widthSw;
    }
    
    public void setWidthSw(String value)
    {
        double sw = Double.parseDouble(value);
        // Zero is rejected as well as negatives: "0" and "-2.5" both become -1.0.
        if (sw <= 0) {
            sw = -1.0;
        }
        widthSw = sw;
    }
    
    /**
     * Bad input is stored as a sentinel rather than refused, so addSplit never fails and isValid
     * flags the entry later; a J value of exactly 0 is kept.
     */
    public void addSplit(int factor, double jvalue)
    {
        if (factor < 1) {
            factor = -1;
        }
        
        if (jvalue < 0) {
            jvalue = -1.0;
        }
        
        splitFactors.add(factor);
        splitJValues.add(jvalue);
    }
    
    int getSplitCount()
    {
        // This assert runs only with assertions enabled; isValid repeats the check
        // unconditionally.
        assert (splitFactors.size() == splitJValues.size());
        return splitFactors.size();
    }
    
    int getSplitFactor(int index)
    {
        return splitFactors.get(index);
    }
    
    double getSplitJValue(int index)
    {
        return splitJValues.get(index);
    }
    
    boolean isValid()
    {
        boolean ret = true;
        if (id == -1) {
            Log.logObject(" * bad spindef id");
            ret = false;
        }
        
        if (numProtons == -1) {
            Log.logObject(" * bad spindef num protons");
            ret = false;
        }
        
        if (centerPpm == -Double.MAX_VALUE) {
            Log.logObject(" * bad spindef center");
            ret = false;
        }
        
        if (widthSw == -1.0) {
            Log.logObject(" * bad spindef width");
            ret = false;
        }
        
        if (splitFactors.size() != splitJValues.size()) {
            Log.logObject(" * incomplete spindef split");
            ret = false;
        }
        
        // contains compares boxed values, so -1 matches the Integer sentinel here and -1.0 matches
        // the Double one below.
        if (splitFactors.contains(-1)) {
            Log.logObject(" * bad spindef split factor");
            ret = false;
        }
        
        if (splitJValues.contains(-1.0)) {
            Log.logObject(" * bad spindef split j-value");
            ret = false;
        }
        
        return ret;
    }
}
