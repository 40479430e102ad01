/*
 * Turns a Compound into XML through an ObjectWriter and back through a Commons Digester rule set.
 * The write side walks the compound's scalar fields, then its variables, then each cluster with
 * its peaks, emitting every expression as its text. On reading, Rules maps each element path to a
 * CompoundBuilder method, and convert hands out the builder's compound only when parsing reports
 * success. Element names and attribute names must match on both sides: for example, the massWindow
 * element carries getMagnetFreq on writing and feeds setMagnetFreq on reading, so renaming either
 * side alone breaks the round trip.
 */
package bratenia.ccma.core.io.compound;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.FitStyle;
import bratenia.utils.expression.Expression;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The {@code .xcpd} format: one {@link Compound} as XML, in the library's packs and in single compound files. It
 * holds the compound's identity (UUID, timestamp, name), its properties, its variable values and its clusters with
 * their peaks, each expression as its text. {@link #read(InputStream)} reads exactly what
 * {@link #write(Compound, OutputStream)} writes. Neither closes the stream it is given.
 */
public final class CompoundSerializer extends ParsingAgent
{
    /**
     * Written as the root element's xmlns and returned as the rule set's namespace URI, so writer
     * and reader must use the same value.
     */
    private static final String NAMESPACE = "bratenia:oddjob:compound:2";
    private static final String ROOT = "compound";

    /**
     * Writes the compound to the stream, which is flushed and left open.
     *
     * @return true if the compound was written
     */
    public boolean write(Compound compound, OutputStream out)
    {
        Preconditions.checkNotNull(compound);
        Preconditions.checkNotNull(out);
        boolean written = false;
        try
        {
            // not closed: that would close the caller's stream
            final ObjectWriter writer = ObjectWriter.open(out);
            // The flag turns true only after both the element tree and the flush succeed, so a
            // RuntimeException in either returns false; whatever already reached the stream is not
            // undone here.
            write(writer, compound);
            writer.flush();
            written = true;
        }
        catch (RuntimeException e)
        {
            Log.logWithThrowable("ERROR: cannot write the compound " + compound.getName(), e);
        }
        return written;
    }

    /**
     * Reads a compound from the stream, which is left open.
     *
     * @return the {@link Compound}, or null if the stream holds none
     */
    public Object read(InputStream in)
    {
        return convert(in);
    }

    @Override
    public Object convert(Object in)
    {
        // A fresh builder and rule set on each call keep one parse from leaking clusters or fields
        // into the next.
        final CompoundBuilder builder = new CompoundBuilder();
        Compound compound = null;
        try
        {
            // When parse reports failure, the partly filled compound is dropped and null is
            // returned; a RuntimeException from parsing is logged and also yields null.
            compound = parse(in, builder, new Rules()) ? builder.getCompound() : null;
        }
        catch (RuntimeException e)
        {
            Log.logWithThrowable("ERROR: incomplete compound", e);
        }
        return compound;
    }

    @Override
    public void write(ObjectWriter writer, Object obj)
    {
        final Compound compound = (Compound) obj;
        writer.startElementWithAttributes(ROOT, ImmutableMap.of("xmlns", NAMESPACE));
        writer.writeElement("uuid", null, compound.getId().toString());
        writer.writeElement("timestamp", null, Long.toString(compound.getTimestamp()));
        writer.writeElement("name", null, compound.getName());
        writer.writeElement("fitStyle", null, compound.getStyle().getName());
        writer.writeElement("scanId", null, Long.toString(compound.getScanId()));
        writer.writeElement("comment", null, compound.getComment());
        writer.writeElement("massWindow", null, Double.toString(compound.getMagnetFreq()));
        writer.writeElement("description", null, compound.getDescription());
        // The range's bounds go into attributes rather than body text, matching the two-parameter
        // setRange rule.
        writer.writeElement("phRange", ImmutableMap.of("lower", compound.getRange().lowerBound(),
            "upper", compound.getRange().upperBound()), null);
        writer.writeElement("source", null, compound.getSource());
        writer.writeElement("threshold", null, compound.getThreshold().getExpressionString());
        // One element per variable, with the name in an attribute and the value as body text;
        // their order follows the map's iteration order.
        for (Map.Entry<String, Double> variable : compound.getEvalContext().entrySet())
        {
            writer.writeElement("variable", ImmutableMap.of("name", variable.getKey()),
                Double.toString(variable.getValue()));
        }
        for (int cluster = 0; cluster < compound.getClusterCount(); cluster++)
        {
            // Cluster bounds are attributes of the cluster element, and its peaks are children
            // written in index order; alpha is written as position, beta as width and gamma as
            // height.
            writer.startElementWithAttributes("cluster", ImmutableMap.of(
                "lower", compound.getClusterAlpha(cluster).getExpressionString(),
                "upper", compound.getClusterBeta(cluster).getExpressionString()));
            for (int peak = 0; peak < compound.getPeakCount(cluster); peak++)
            {
                writer.writeElement("peak", ImmutableMap.of(
                    "height", compound.getPeakGamma(cluster, peak).getExpressionString(),
                    "position", compound.getPeakAlpha(cluster, peak).getExpressionString(),
                    "width", compound.getPeakBeta(cluster, peak).getExpressionString()), null);
            }
            writer.endElement("cluster");
        }
        writer.endElement(ROOT);
    }

    private static final class Rules extends RuleSetBase
    {
        @Override
        public void addRuleInstances(Digester digester)
        {
            digester.addCallMethod(ROOT + "/uuid", "setUuid", 0);
            digester.addCallMethod(ROOT + "/timestamp", "setTimestamp", 0);
            digester.addCallMethod(ROOT + "/name", "setName", 0);
            digester.addCallMethod(ROOT + "/fitStyle", "setFitStyle", 0);
            digester.addCallMethod(ROOT + "/scanId", "setScanId", 0);
            digester.addCallMethod(ROOT + "/comment", "setComment", 0);
            digester.addCallMethod(ROOT + "/massWindow", "setMassWindow", 0);
            digester.addCallMethod(ROOT + "/description", "setDescription", 0);
            // Both parameters come from attributes of the same element, so setRange runs once with
            // both bounds.
            digester.addCallMethod(ROOT + "/phRange", "setRange", 2);
            digester.addCallParam(ROOT + "/phRange", 0, "lower");
            digester.addCallParam(ROOT + "/phRange", 1, "upper");
            digester.addCallMethod(ROOT + "/source", "setSource", 0);
            digester.addCallMethod(ROOT + "/threshold", "setThreshold", 0);
            digester.addCallMethod(ROOT + "/variable", "putVariable", 2);
            digester.addCallParam(ROOT + "/variable", 0, "name");
            // With no attribute name, this parameter takes the element's body text, the value
            // written by the loop over variables.
            digester.addCallParam(ROOT + "/variable", 1);
            digester.addCallMethod(ROOT + "/cluster", "addCluster", 2);
            digester.addCallParam(ROOT + "/cluster", 0, "lower");
            digester.addCallParam(ROOT + "/cluster", 1, "upper");
            // This rule fires at the end of each peak, before the enclosing cluster's addCluster
            // rule, which is why the builder creates clusters when the first peak arrives.
            digester.addCallMethod(ROOT + "/cluster/peak", "addPeak", 3);
            digester.addCallParam(ROOT + "/cluster/peak", 0, "height");
            digester.addCallParam(ROOT + "/cluster/peak", 1, "position");
            digester.addCallParam(ROOT + "/cluster/peak", 2, "width");
        }

        @Override
        public String getNamespaceURI()
        {
            return NAMESPACE;
        }
    }

    /**
     * Builds the compound from what the rules read; public for the digester. A cluster's bounds are set once its
     * peaks are read, as the digester calls a method at the end of its element.
     */
    public static final class CompoundBuilder
    {
        private final Compound compound = new Compound();
        /**
         * The number of clusters whose bounds are already set. While getClusterCount equals it,
         * the last cluster is closed, so the next peak or bound must open a new one.
         */
        private int clustersDone = 0;

        public void setUuid(String text)
        {
            // A malformed UUID makes fromString throw IllegalArgumentException, which ends the
            // parse.
            compound.setUuid(UUID.fromString(text.trim()));
        }

        public void setTimestamp(String text)
        {
            compound.setTimestamp(Long.parseLong(text.trim()));
        }

        public void setName(String text)
        {
            compound.setName(text);
        }

        public void setFitStyle(String text)
        {
            final FitStyle style = FitStyle.fromName(text);
            // An unknown style name throws here rather than leaving the compound without a style.
            Preconditions.checkArgument(style != null, "unknown fit style: %s", text);
            compound.setStyle(style);
        }

        public void setScanId(String text)
        {
            compound.setScanId(Long.parseLong(text.trim()));
        }

        public void setComment(String text)
        {
            compound.setComment(text);
        }

        public void setMassWindow(String text)
        {
            compound.setMagnetFreq(Double.parseDouble(text.trim()));
        }

        public void setDescription(String text)
        {
            compound.setDescription(text);
        }

        public void setRange(String lower, String upper)
        {
            compound.setRange(new DoubleRange(Double.parseDouble(lower), Double.parseDouble(upper)));
        }

        public void setSource(String text)
        {
            compound.setSource(text);
        }

        public void setThreshold(String text)
        {
            compound.setThreshold(Expression.parse(text));
        }

        public void putVariable(String name, String value)
        {
            // Map.put means a repeated variable name keeps its last value.
            compound.getEvalContext().put(name, Double.parseDouble(value.trim()));
        }

        public void addPeak(String height, String position, String width)
        {
            // Worked case: cluster A with two peaks, then an empty cluster B. The first peak sees
            // a count of 0 equal to done 0, so a cluster is added and the peak goes to cluster 0.
            // The second peak sees 1 not equal to 0 and joins cluster 0. A's end sets the bounds
            // of cluster 0 and done becomes 1. B's end sees 1 equal to 1, adds cluster 1 and sets
            // its bounds.
            if (compound.getClusterCount() == clustersDone)
            {
                compound.addCluster();
            }
            compound.addPeak(compound.getClusterCount() - 1, Expression.parse(height), Expression.parse(position),
                Expression.parse(width));
        }

        public void addCluster(String lower, String upper)
        {
            if (compound.getClusterCount() == clustersDone)
            {
                // a cluster without peaks
                compound.addCluster();
            }
            // After the check above, the last cluster is always the one this element closes,
            // whether its peaks created it or it was just added.
            final int cluster = compound.getClusterCount() - 1;
            compound.setClusterAlpha(cluster, Expression.parse(lower));
            compound.setClusterBeta(cluster, Expression.parse(upper));
            // Closing the cluster here makes the next peak or cluster open a new one instead of
            // joining this one.
            clustersDone = compound.getClusterCount();
        }

        /**
         * Package-private; only convert reads it, and only after a successful parse.
         */
        Compound getCompound()
        {
            return compound;
        }
    }
}
