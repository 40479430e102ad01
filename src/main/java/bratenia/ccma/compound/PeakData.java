/*
 * Holds the parsed description of one peak: a non-negative id and four expressions for center,
 * height, width and whether the peak is required. Each expression setter accepts either an
 * Expression or text compiled by Expression.parse, and rejects null or unparsable input with
 * IllegalArgumentException. The id, center, height and width start unset, and isValid reports
 * whether all of them have been given. The required expression starts as Expression.ONE_VALUE, and
 * the copy constructor lets holders keep a private copy.
 */
package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.ParseError;
import bratenia.utils.log.Log;

public final class PeakData
{
    /**
     * Null is the unset marker for these three expressions; because their setters refuse null, an
     * expression that has been set cannot return to unset.
     */
    private final static Expression unsetCenterExpn = null;
    private final static Expression unsetHeightExpn = null;
    private final static Expression unsetWidthExpn = null;
    private final static Expression defaultRequiredExpn = Expression.ONE_VALUE;

    /**
     * -1 marks a missing id; setPeakID refuses negative values, so -1 only ever means the id was
     * never set.
     */
    private int peakID = -1;
    private Expression requiredExpn = defaultRequiredExpn;
    private Expression centerExpn = unsetCenterExpn;
    private Expression heightExpn = unsetHeightExpn;
    private Expression widthExpn = unsetWidthExpn;

    public PeakData()
    {
    }

    public PeakData(PeakData src)
    {
    	if(src == null) {
    		throw new IllegalArgumentException("received null argument");
    	}
        // Expression references are shared rather than cloned, so the copy and the source point at
        // the same Expression objects.
        this.peakID = src.peakID;
        // Expressions should logically truly be immutable.
        this.centerExpn = src.centerExpn;
        this.heightExpn = src.heightExpn;
        this.widthExpn = src.widthExpn;
        this.requiredExpn = src.requiredExpn;
    }

    /**
     * Checks every field instead of stopping at the first gap, so one call logs all the missing
     * parts; requiredExpn is only asserted, since it always starts with a default.
     */
    public boolean isValid()
    {

        boolean result = true;
        if (peakID == -1) {
            Log.logObject(" * missing peak id");
            result = false;
        }
        if (centerExpn == unsetCenterExpn) {
            Log.logObject(" * missing peak center expression");
            result = false;
        }
        if (heightExpn == unsetHeightExpn) {
            Log.logObject(" * missing peak height expression ");
            result = false;
        }
        if (widthExpn == unsetWidthExpn) {
            Log.logObject(" * missing peak width expression ");
            result = false;
        }
        
        assert(this.requiredExpn != null);
        
        return result;
    }

    //-----------------------------------
    public int getPeakID()
    {
        // With assertions disabled, an unset id is returned as -1; toString and toDebugString also
        // go through this getter.
        assert this.peakID >= 0;
        return this.peakID;
    }

    public void setPeakID(int aPeakID)
    {
        if (aPeakID < 0) {
            throw new IllegalArgumentException("found negative peak id: " + aPeakID);
        }
        this.peakID = aPeakID;
    }

    // Set peak id from string representation of an int.
    public void setPeakID(String peakIDStr)
    {
    	// A null or non-numeric string becomes an IllegalArgumentException, so "abc" gives "cant
    	// parse peak id: abc"; a string such as "-3" parses and is then refused by the int setter.
    	try {
    		int pID = Integer.parseInt(peakIDStr);
    		this.setPeakID(pID);
    	} catch(NumberFormatException e) {
   			throw new IllegalArgumentException("cant parse peak id: " + peakIDStr);
   		}
    }
 
    //-----------------------------------------    
    public Expression getRequiredExpn()
    {
        return requiredExpn;
    }

    public void setRequiredExpn(Expression aRequiredExpn) {
    	if (aRequiredExpn == null) {
    		throw new IllegalArgumentException("can't set null peak 'required' expression");
    	}
        requiredExpn = aRequiredExpn;
    }
  
    public void setRequiredExpn(String reqExprn)
    {
        Expression expn = null;
        // The one-slot array is handed to Expression.parse, and its first entry goes into the
        // message when parse returns null.
        ParseError[] errors = new ParseError[1];
        expn = Expression.parse(reqExprn, errors);
        if (expn == null) {
            throw new IllegalArgumentException("couldn't compile peak 'required' expression: " + reqExprn
                    + ", because: " + errors[0]);
        }
        // Delegating to the Expression setter keeps the null check in one place; the center,
        // height and width setters follow the same pattern.
        this.setRequiredExpn(expn);
    }


    //----------------------------------------------------
    public Expression getCenterExpn()
    {
        return centerExpn;
    }

    public void setCenterExpn(Expression cExpn)
    {
        if (cExpn == null) {
            throw new IllegalArgumentException("can't set null peak 'center' expression");
        }
        centerExpn = cExpn;
    }

    public void setCenterExpn(String cExpn)
    {
        Expression expn = null;
        ParseError[] errors = new ParseError[1];
        expn = Expression.parse(cExpn, errors);
        if (expn == null) {
            throw new IllegalArgumentException("couldn't compile peak 'center' expression: "
                    + cExpn + ", because: " + errors[0]);
        }
        this.setCenterExpn(expn);
    }

    //------------------------------------------
    public Expression getHeightExpn()
    {
        return heightExpn;
    }

    public void setHeightExpn(Expression hExpn)
    {
        if (hExpn == null) {
            throw new IllegalArgumentException("can't set null peak 'height' expression");
        }
        heightExpn = hExpn;
    }

    public void setHeightExpn(String hExpn)
    {
    	Expression expn = null;
    	ParseError[] errors = new ParseError[1];
        expn = Expression.parse(hExpn, errors);
        if (expn == null) {
            throw new IllegalArgumentException("couldn't compile peak 'height' expression: "
                    + hExpn + ", because: " + errors[0]);
        }
        this.setHeightExpn(expn);
    }
   
    //----------------------------------------------------
    public Expression getWidthExpn()
    {
        return widthExpn;
    }

    public void setWidthExpn(Expression wExpn)
    {
        if (wExpn == null) {
            throw new IllegalArgumentException("can't set null peak 'width' expression");
        }
        widthExpn = wExpn;
    }
    
    //----------------------------------
    public void setWidthExpn(String wExpn)
    {
    	Expression expn = null;
    	ParseError[] errors = new ParseError[1];
        expn = Expression.parse(wExpn, errors);
        if (expn == null) {
            throw new IllegalArgumentException("couldn't compile peak 'width' expression: " + wExpn
                    + ", because: " + errors[0]);
        }
        this.setWidthExpn(expn);
    }

    //----------------------------------
    @Override
    public String toString()
    {
        return StringUtils2.format("[peakData: id=%d]", this.getPeakID());
    }

    public String toDebugString()
    {
        // Writes every field on its own line between banner lines, for logging.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n................ PEAK DATA ................\n");
        buffer.append("id: " + this.getPeakID() + "\n");
        buffer.append("height: " + this.getHeightExpn() + "\n");
        buffer.append("centre: " + this.getCenterExpn() + "\n");
        buffer.append("width: " + this.getWidthExpn() + "\n");
        buffer.append("required: " + this.getRequiredExpn() + "\n");
        buffer.append("...........................................");
        String out = buffer.toString();

        return out;
    }
}
