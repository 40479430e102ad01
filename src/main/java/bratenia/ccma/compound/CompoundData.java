package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.ParseError;
import bratenia.utils.log.Log;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A class for storing display name, inchi, smiles, molecular weight, library concentration
 * expression and transform groups of a compound.
 * caution, conc. field (a Expression object) is mutable and is shared, not cloned, by the
 * copy constructor.
 **/
public final class CompoundData {
    /**
     * Unset means null: isValid compares against these sentinels with ==, so a missing name or
     * expression is simply null.
     */
    private static final String noName = null;
    private static final Expression noConcExpn = null;
    public static final String UNKNOWN_INCHI = "";
    public static final String UNKNOWN_SMILES = "";

    /**
     * -1 marks an unset ccid; setCCID rejects negatives, so -1 can only come from this default.
     */
    private long ccid = -1;
    private String displayName = noName;
    private String inchi = "";
    private String smiles = "";
    /**
     * Zero counts as missing in isValid, even when it was set explicitly, because
     * setMolecularWeight accepts 0.
     */
    private double molecularWeight = 0;
    private Expression libraryConcExpnMM = noConcExpn;
    private final Set/*<SortedSet<Integer>>*/ transformGroups;
    /**
     * Non-null only while a group is being built, from the first addClusterToCurrentTransformGroup
     * until closeCurrentTransformGroup.
     */
    private SortedSet currentTransformGroup;
    {
        transformGroups = Sets.newHashSet();
        currentTransformGroup = null;
    }

    public CompoundData() {}

    public CompoundData(CompoundData old) {
        if(old == null) {
            throw new IllegalArgumentException("received null argument");
        }
        this.ccid = old.ccid;
        this.displayName = old.displayName;
        this.inchi = old.inchi;
        this.smiles = old.smiles;
        this.molecularWeight = old.molecularWeight;
        // Only the reference is copied, so both objects see later changes to the expression.
        this.libraryConcExpnMM = old.libraryConcExpnMM;

        transformGroups.clear();
        for(final Iterator it = old.transformGroups.iterator(); it.hasNext();) {
            final Set aTransformGroup = (Set)it.next();
            // Each group is copied into a new modifiable TreeSet, so changes to the copy never
            // reach old. An in-progress currentTransformGroup is not carried over.
            this.transformGroups.add(new TreeSet(aTransformGroup));
        }
    }

    /**
     * Checks every field and logs each one that is missing instead of stopping at the first. inchi
     * and smiles are not required.
     */
    public boolean isValid() {
        boolean ok = true;
        if(ccid == -1) {
            Log.logObject(" * missing CCID");
            ok = false;
        }
        if(displayName == noName) {
            Log.logObject(" * missing display name");
            ok = false;
        }
        if(molecularWeight == 0) {
            Log.logObject(" * missing molecular weight");
            ok = false;
        }
        if(libraryConcExpnMM == noConcExpn) {
            Log.logObject(" * missing library concentration ");
            ok = false;
        }
        return ok;
    }

    /**pre:none
    * post:returns the long ccid for this compound
    */
    public long getCCID() {
        // An unset ccid (-1) fails here when assertions are enabled. toString and toDebugString
        // also go through this getter.
        assert ccid >= 0;
        return ccid;
    }

    /**pre:arg must be a non-negative id
    * post:sets the ccid
    */
    public void setCCID(final long ccid) {
        if(ccid < 0) {
            throw new IllegalArgumentException("got bad CCID: " + ccid);
        }
        this.ccid = ccid;
    }

    /**pre:none
    * post:set/reset the ccid to the parsed value of the string argument.
    * throws an IllegalArgumentException if the paramater
    * cannot be parsed as a number (is null, or isn't numeric)
    */
    public void setCCID(final String ccidStr) {
        // Long.parseLong throws NumberFormatException for null as well, so null also becomes an
        // IllegalArgumentException. Negative numbers parse and are then rejected by setCCID(long).
        try {
            setCCID(Long.parseLong(ccidStr));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("can't parse CCID: " + ccidStr);
        }
    }

    /**pre:none
    * post:returns the inchi string this compound was created with
    */
    public String getInchi() {
        return inchi;
    }

    /**pre:can give the empty string or null as an argument, legal inchi strings otherwise
    * post:sets the inchi for this compound, null is stored as the empty string.
    */
    public void setInchi(final String InChi) {
        if(InChi == null) {
            this.inchi = UNKNOWN_INCHI;
        } else {
        this.inchi = InChi;
        }
    }

    /**pre:none
    * post:returns the smiles string this compound was created with
    */
    public String getSmiles() {
        return smiles;
    }

    /**pre:can give the empty string or null as an argument, legal smiles strings otherwise
    * post:sets the smiles for this compound, null is stored as the empty string.
    */
    public void setSmiles(String smiles_) {
        if(smiles_== null) {
            smiles_= UNKNOWN_SMILES;
        }
        this.smiles = smiles_;
    }

    /**pre:none
        * post:returns this compound's molecular weight
    */
    public double getMolecularWeight() {
        return molecularWeight;
    }

    /**pre:arg should be the non-negative, finite molecular weight for this compound
        * post:sets the molecular weight of this compound
    */
    public void setMolecularWeight(final double molecularWeight) {
        // NaN needs its own check because NaN < 0 is false.
        if(molecularWeight < 0. || Double.isInfinite(molecularWeight) ||
            Double.isNaN(molecularWeight)) {
            throw new IllegalArgumentException("bad " + getName() + " molecular weight: " + molecularWeight);
        }
        this.molecularWeight = molecularWeight;
    }

    /**pre:none
        * post:sets the molecular weight by parsing the string. if the string
    * cannot be parsed, (is empty, or isn't non-negative and finite), then an
    * IllegalArgumentException will be thrown naming the compound.
    */
    public void setMolecularWeight(final String weight) {
        try {
            // parseDouble accepts "Infinity" and "NaN"; these parse and are then rejected by
            // setMolecularWeight(double).
            setMolecularWeight(Double.parseDouble(weight));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("can't parse " + getName() + " molecular weight: " + weight);
        }
    }

    /**pre:none
    * post:returns the library concentration expression of this compound
    */
    public Expression getLibraryConcExpnMM() {
        return this.libraryConcExpnMM;
    }

    /**pre:none
    * post:sets this compounds library concentration expression
    */
    public void setLibraryConcExpnMM(final Expression libraryExpn) {
        if(libraryExpn == null) {
            throw new IllegalArgumentException("library conc expression (" + getName() + ") can't be null");
        }
        this.libraryConcExpnMM = libraryExpn;
    }

    /**pre:none
       * post:sets the compounds concentration expression by compiling the string parameter
       *        the string must compile (no syntax errors) for the concentration value to be set,
        *        if it doesn't, an IllegalArgumentException is thrown naming the compound.
    */
    public void setLibraryConcExpnMM(final String library_concexpn) {
        // One-slot out parameter that Expression.parse fills; err[0] is read only for the failure
        // message.
        final ParseError[] err = new ParseError[1];
        final Expression expn = Expression.parse(library_concexpn, err);
        // A null result is taken as a compile failure.
        if(expn == null) {
            throw new IllegalArgumentException("couldn't compile " + getName() + " library conc expression: " + library_concexpn + ", because: " + err[0]);
        }

        setLibraryConcExpnMM(expn);
    }

    public String getName() {
        return this.displayName;
    }
    public void setName(final String displayName) {
        // Whitespace-only names are rejected, but an accepted name is stored untrimmed.
        if(displayName == null || "".equals(displayName.trim())) {
            throw new IllegalArgumentException("compound display name cannot be empty!");
        }
        this.displayName = displayName;
    }

    /**pre:calls following startNewTransformGroup must have a matching call to closeTransformGroup(),
    * i.e., i can do startNTG,closeTG,startNTG,closeTG. but NOT startNTG,startNTG,closeTG,closTG,...
    * post:call at the start of the construction of a new, empty transform group.
    */
    private void startNewTransformGroup() {
        if(currentTransformGroup != null) {
            throw new IllegalStateException("Called startNewTransformGroup twice without calling closeCurrentTransformGroup in between!");
        }
        this.currentTransformGroup = Sets.newTreeSet();
    }

    /**pre:none
    * post:adds the given cluster to the transform group that's currently being built, starting a new one
    *      if necessary (no call to startNewTransformGroup has been made, e.g.).
    */
    public void addClusterToCurrentTransformGroup(final String cluster) {
        if(cluster == null) {
            throw new NullPointerException("can't add null cluster to transform group");
        }

        try {
            // Parsing comes before opening a group, so a non-numeric cluster never leaves a group
            // open. A negative number is rejected only after the group is opened.
            final Integer clusNumber = Integer.valueOf(cluster);

            if(currentTransformGroup == null) {
                startNewTransformGroup();
            }
            //kinda gross whatever just being safe.
            assert currentTransformGroup!= null;

            if(clusNumber.intValue() < 0) {
                throw new IllegalArgumentException(getName() + " can't have a negative transform group number: " + clusNumber);
            }

            this.currentTransformGroup.add(clusNumber);
        } catch(NumberFormatException exc) {
            // A non-numeric cluster is reported as IllegalStateException, not
            // IllegalArgumentException.
            throw new IllegalStateException("can't parse " + getName() + "  transform group number: " + cluster);
        }

    }
    /**pre:client should have called startNewTransformGroup() followed by an arbitrary number
    of calls to addClusterToCurrentTransformGroup
    * post:ends an in-progress cluster transform group. e.g.,
    startNTG
    addClus
    ...
    closeTG
    */
    public void closeCurrentTransformGroup() {
        if(currentTransformGroup == null) {
            throw new IllegalStateException("can't closeTransformGroup() without first calling startNewTransformGroup()!");
        }

        //all singleton lists are just junk, so take this opportunity to eliminate them
        if(currentTransformGroup.size() > 1) {

            // Every stored group that shares a cluster with the current one is merged into it,
            // which keeps the groups disjoint. For example, stored {1,2} and {5,6} with current
            // {2,3} become {1,2,3} and {5,6}. Stored groups are already disjoint from each other,
            // so the current group growing during the loop cannot change which later groups match.
            final Set/*SortedSet<Integer>*/ newTransformGroups = Sets.newHashSet();
            for(final Iterator it = transformGroups.iterator(); it.hasNext();) {
                final SortedSet aTransformGroup = (SortedSet) it.next();
                boolean inCurrentGroup = false;

                for(final Iterator itGrp = aTransformGroup.iterator(); itGrp.hasNext(); ) {
                    if(currentTransformGroup.contains(itGrp.next())) {
                        inCurrentGroup = true;
                        break;
                    }
                }
                if(inCurrentGroup) {
                    currentTransformGroup.addAll(aTransformGroup);
                } else {
                    //i don't know if it contains two sets of the same cluster... if it does it's corrupted i guess.
                    final SortedSet unmodifiable = Collections.unmodifiableSortedSet(aTransformGroup);
                    newTransformGroups.add(unmodifiable);
                }
            }
            // The group is stored as an unmodifiable view. Clearing currentTransformGroup below
            // leaves the view as the only way to reach it.
            final SortedSet unmodifiable = Collections.unmodifiableSortedSet(currentTransformGroup);
            newTransformGroups.add(unmodifiable);
            // transformGroups is final, so its contents are replaced instead of the field.
            transformGroups.clear();
            transformGroups.addAll(newTransformGroups);
        }
        currentTransformGroup = null;
    }

    /**pre:none
    * post:gets the unmodifiable transform group (a set of sets...) for this compound where transform
    * group i contains cluster numbers i1,i2,i3,...etc.
    */
    private Set/*<sortedSet<Integer>>*/ getUnmodifiableTransformGroups() {
        return Collections.unmodifiableSet(this.transformGroups);
    }

    /**
     * Returns null when clusNumber is null or no group contains it. The result is unmodifiable
     * when it came from closeCurrentTransformGroup, but a modifiable TreeSet when it came from the
     * copy constructor.
     */
    public SortedSet getTransformGroup(final Integer clusNumber) {
        SortedSet transformGroup = null;
        if(clusNumber != null) {
            for(final Iterator it = transformGroups.iterator(); it.hasNext();) {
                final SortedSet aTransformGroup = (SortedSet) it.next();
                for(final Iterator itGrp = aTransformGroup.iterator(); itGrp.hasNext(); ) {
                    final Integer _clusNumb = (Integer) itGrp.next();
                    if(_clusNumb.equals(clusNumber)) {
                        if(transformGroup != null) {
                            // Every group is scanned, so a cluster found in two groups is reported
                            // instead of the first match being returned.
                            throw new IllegalStateException("cluster is in two transform groups");
                        }
                        //should only be one!
                        transformGroup = aTransformGroup;
                    }
                }
            }
        }
        return transformGroup;
    }

    public String toString() {
        return StringUtils2.format("[CompoundData: %s (%d) ]", this.getName(), this.getCCID());
    }

    public String toDebugString() {
        final StringBuffer buff = new StringBuffer();
        buff.append("\n" + StringUtils2.centerWithDashes(" COMPOUND DATA "));
        buff.append("\nname: " + getName()  + " (cid: " + getCCID() + ")\n");
        buff.append("inchi: " + getInchi() + "\n");
        buff.append("smiles: " + getSmiles()+ "\n");
        buff.append("molecular weight: " + getMolecularWeight() + "\n");
        buff.append("library conc: " + getLibraryConcExpnMM() + "\n");
        for(final Iterator it = getUnmodifiableTransformGroups().iterator(); it.hasNext();) {
            buff.append("Transform Group: \n");
            final SortedSet s = (SortedSet) it.next();
            for(final Iterator tt = s.iterator(); tt.hasNext();) {
                buff.append(" --- " + tt.next() + "\n");
            }
        }
        buff.append(StringUtils2.centerWithDashes(null));
        return buff.toString();
    }

}
