package bratenia.utils.expression;

import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One shared instance. An operator's position in ops is the opcode stored in compiled expressions.
 */
final class OperatorTable
{
    // Compilation optimization data.
    private static final Integer BUCKET_COUNT = 50;

    /**
     * Maps each operator to its position in ops. Lookups use Operator's equals and hashCode, which
     * are not overridden here.
     */
    private final Map opIndex = Maps.newHashMap();

    // All registered operators, in index order
    private final List ops = Lists.newLinkedList();

    /**
     * Instance fields, including opsByBucket declared below, are initialised before this
     * constructor body runs.
     */
    private static final OperatorTable INSTANCE = new OperatorTable();

    /**
     * Initializes every bucket to an empty array.
     */
    private OperatorTable()
    {
        // Buckets start as empty arrays, so findMatches can scan them before any operator is
        // registered.
        Operator[] empty = new Operator[0];
        for (int i = 0; i < opsByBucket.length; i++)
        {
            opsByBucket[i] = empty;
        }
    }

    public static final OperatorTable getInstance()
    {
        return INSTANCE;
    }

    private final Operator opsByBucket[][] = new Operator[BUCKET_COUNT][];

    public synchronized void setOperators(Collection ops)
    {
        // A null collection is treated as empty and only rebuilds the current operators.
        if (ops == null)
            ops = Collections.emptyList();

        // Compute the new operator list ahead of time
        List opSet = Lists.newLinkedList();
        // Existing operators are copied first so they keep their indices; opcodes already compiled
        // stay valid.
        opSet.addAll(this.ops);

        for (Object item : ops)
        {
            Operator tmp = (Operator) item;

            // Null entries are skipped.
            if (tmp != null)
                opSet.add(tmp);
        }

        // Check to make sure that all dudes are valid
        HashSet names = Sets.newHashSet();

        for (Object item : opSet)
        {
            Operator op = (Operator) item;

            String opName = op.getName();

            if (StringUtils2.isBlank(opName))
                throw new IllegalArgumentException("empty op name");

            // Only bracketed names must be unique. Unary and binary operators may share a name,
            // for example one symbol in both roles. All checks here run before the table is
            // touched, so a rejected call leaves it unchanged.
            if (op.getType() == Operator.OperatorType.BRACKETED)
            {
                if (names.contains(opName))
                    throw new IllegalArgumentException("op '" + opName + "' already exists");

                names.add(opName);
            }
        }

        // Update the table
        try
        {
            // Save a copy of original list for validation afterwards
            List origList = new LinkedList(this.ops);

            // First, update the main function list
            this.ops.clear();
            this.ops.addAll(opSet);

            // Validate that this operation was successful
            for (int i = 0; i < origList.size(); i++)
                assert origList.get(i).equals(this.ops.get(i));

            // Next, the function index
            Map origIndex = new HashMap(opIndex);
            opIndex.clear();

            for (int i = 0; i < this.ops.size(); i++)
            {
                Operator op = (Operator) this.ops.get(i);
                assert op != null;
                opIndex.put(op, i);
            }

            // Validate functionIndex
            for (Iterator entries = origIndex.entrySet().iterator(); entries.hasNext();)
            {
                Map.Entry e = (Map.Entry) entries.next();
                assert ((Integer) e.getValue()).equals(opIndex.get(e.getKey()));
            }

            // At last, the bucket optimization list
            Map buckets = Maps.newHashMap();

            // First, collate the contents into their appropriate buckets
            for (Iterator opsIter = this.ops.iterator(); opsIter.hasNext();)
            {
                Operator op = (Operator) opsIter.next();
                // Bucket is the first character's code mod 50. For example, 's' is 115, which goes
                // to bucket 15. Different characters can share a bucket, so findMatches still
                // checks each name.
                Integer index = hashChar(op.getName(), 0);

                if (!buckets.containsKey(index))
                buckets.put(index, new LinkedList());
                ((List) buckets.get(index)).add(op);
            }

            // Second, sort each bucket descending by operation length.
            Comparator orderBy = new NameLengthComparator();
            for (int i = 0; i < opsByBucket.length; i++)
            {
                List b = (List) buckets.get(i);
                Operator[] original = opsByBucket[i];

                // Empty buckets are handled elsewhere
                if (b == null)
                {
                    assert original.length == 0;
                    continue;
                }

                // Validate that the new bucket replaces the old
                for (int j = 0; j < original.length; j++)
                    assert b.contains(original[j]);

                // Once verified, replace the old bucket
                opsByBucket[i] = (Operator[]) b.toArray(new Operator[b.size()]);
                // Longest name first, so the first match found is the longest. Equal lengths fall
                // back to alphabetical order.
                Arrays.sort(opsByBucket[i], orderBy);
            }
        }
        catch (Throwable e)
        {
            // The error is logged but not rethrown, and the table is left cleared.
            Log.logObject("ERROR: Expression Architecture destabilized!");

            opIndex.clear();
            this.ops.clear();

            for (int i = 0; i < opsByBucket.length; i++)
                opsByBucket[i] = null;
        }
    }

    private int hashChar(String s, int index)
    {
        return s.charAt(index) % BUCKET_COUNT;
    }

    public synchronized int indexOf(Operator obj)
    {
        if (obj == null)
            throw new IllegalArgumentException();

        Integer i = (Integer) opIndex.get(obj);

        if (i == null)
            throw new IllegalArgumentException("unrecognized operation: " + obj);

        // This index is the opcode that Expression.evaluateNode looks up with get.
        return i;
    }

    public synchronized Operator get(int index)
    {
        try
        {
            return (Operator) ops.get(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            // An out-of-range opcode surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Finds all operators which match the specified string from the specified position forward, ordered longest name
     * first. If any operations are found, they are added to the matches list, which is emptied prior to adding
     * results. If the character at the start position is a digit, the decimal point or a parenthesis, no operators
     * will be added.
     * 
     * @param s The string to search.
     * @param start The first character to search from.
     * @param matches The list to populate.
     */
    public synchronized void findMatches(String s, int start, List matches)
    {
        // start must be a valid index into s.
        matches.clear();
        char c = s.charAt(start);

        // Numbers and parentheses never start an operator
        if (Character.isDigit(c) || c == '.' || c == '(' || c == ')')
        return;

        // Identify the bucket and init our data.
        int bucket = hashChar(s, start);

        // Cycle through the bucket and identify matches
        for (int i = 0; i < opsByBucket[bucket].length; i++)
        {
            Operator fl = opsByBucket[bucket][i];

            // Names are stored lower-case and startsWith is case-sensitive, so only lower-case
            // text matches.
            if (s.startsWith(fl.getName(), start))
            {
                matches.add(fl);
            }
        }
    }

    private static class NameLengthComparator implements Comparator
    {
        public NameLengthComparator()
        { ; }

        public int compareOps(Operator o1, Operator o2)
        {
            String n1 = o1.getName();
            String n2 = o2.getName();

            // Sorts longer names before shorter ones, so a name that extends another is tried
            // first.
            if (n1.length() > n2.length())
                return -1;
            else if (n1.length() < n2.length())
                return 1;

            // If length is equal, sort by string value
            return n1.compareTo(n2);
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            return compareOps((Operator) o1, (Operator) o2);
        }
    }
}
