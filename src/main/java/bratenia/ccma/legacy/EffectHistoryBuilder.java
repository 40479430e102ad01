/*
 * Collects the values of a legacy cnx effect list one field at a time into a small builder per
 * effect kind, and turns each finished group into an Effect when its add method is called. Each
 * add method checks and builds from its builder's values, appends the result to a shared list,
 * then resets that builder so the next group of the same kind starts empty. buildHistory then
 * either keeps the list in read order, or requires at most one effect per kind and rebuilds them
 * into a fixed sequence. clear resets the list and every builder so the instance can be reused.
 */
package bratenia.ccma.legacy;

import bratenia.ccma.core.data.spectrum.effect.BaselineEffect;
import bratenia.ccma.core.data.spectrum.effect.DefaultEffect;
import bratenia.ccma.core.data.spectrum.effect.Effect;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.ExpFidwEffect;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.data.spectrum.effect.WaterDeletionEffect;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Lists;

import java.util.List;

import javafx.geometry.Point2D;

import org.xml.sax.SAXParseException;

/**
 * Builds up an {@link EffectHistory} from the flat effect elements of a legacy cnx file.
 */
final class EffectHistoryBuilder {
    /**
     * Raw list shared by every add method, holding effects in the order the add methods were
     * called; the legacy build drains it with remove(0), while the fixed-order build leaves it as
     * it is.
     */
    private List effects = Lists.newLinkedList();
    private final CurveBuilder curveBuilder = new CurveBuilder();
    private final DcBuilder dcBuilder = new DcBuilder();
    private final PhasingBuilder phasingBuilder = new PhasingBuilder();
    private final RdBuilder rdBuilder = new RdBuilder();
    private final ExpFidwBuilder expFidwBuilder = new ExpFidwBuilder();
    private final WaterDeletionBuilder waterDeletionBuilder = new WaterDeletionBuilder();
    /**
     * Defaults to false, so buildHistory takes the legacy path unless setFixedOrder(true) was
     * called first.
     */
    private boolean fixedOrder = false;
    
    /**
     * Forgets all collected effects and partial effect values.
     */
    void clear() {
        effects.clear();
        curveBuilder.reset();
        dcBuilder.reset();
        phasingBuilder.reset();
        rdBuilder.reset();
        expFidwBuilder.reset();
        waterDeletionBuilder.reset();
    }
    
    /**
     * Sets whether the collected effects are kept in the order they were read.
     * @param isFixed true to keep the read order
     */
    void setFixedOrder(boolean isFixed) {
        this.fixedOrder = isFixed;
    }

    /**
     * The stored value is read only when addExpFidwPoint builds, so it must be set before that
     * call.
     */
    void setExpFidwValue(double value) {
        this.expFidwBuilder.value = value;
    }
    
    void addExpFidwPoint(double fidw) throws SAXParseException {
        // For a fidw of 2.0 or less build throws an unchecked IllegalArgumentException, and
        // without a stored value it throws SAXParseException; either way the reset below is
        // skipped and the stored value stays.
        effects.add(expFidwBuilder.build(fidw));
        expFidwBuilder.reset();
    }
    
    void setPhasingX(double phasingX) {
        this.phasingBuilder.phasingX = phasingX;
    }
    
    void setPhasingY(double phasingY) {
        this.phasingBuilder.phasingY = phasingY;
    }
    
    void addPhasing() throws SAXParseException {
        // Both coordinates must be set before this call, or build throws and nothing is added.
        effects.add(phasingBuilder.build());
        phasingBuilder.reset();
    }
    
    void setWaterDeletionX(double x) {
        this.waterDeletionBuilder.waterDeletionX = x;
    }

    void setWaterDeletionY(double y) {
        this.waterDeletionBuilder.waterDeletionY = y;
    }
    
    void addWaterDeletion() throws SAXParseException {
        effects.add(waterDeletionBuilder.build());
        waterDeletionBuilder.reset();
    }
    
    void setDcA(double a) {
        this.dcBuilder.dcA = a;        
    }

    void setDcB(double b) {
        this.dcBuilder.dcB = b;        
    }

    void setDcC(double c) {
        this.dcBuilder.dcC = c;        
    }

    void setDcD(double d) {
        this.dcBuilder.dcD = d;        
    }
    
    /**
     * reset sets the flag back to true, so a disabled flag only affects the dc group it was set
     * in.
     */
    void setDcEnabled(boolean enabled) {
        this.dcBuilder.dcEnabled = enabled;
    }

    void addDc() throws SAXParseException {
        // Even a disabled dc needs all four values to be set; build then returns null, so nothing
        // is added but the builder is still reset.
        BaselineEffect dc = dcBuilder.build();
        if (dc != null) {
            effects.add(dc);
        }
        dcBuilder.reset();
    }
    
    /**
     * Sets the x value of the next baseline curve point.
     * @param x
     * @throws SAXParseException if the effect is out of order
     */
    void addBcX(double x) throws SAXParseException {
        // x and y of a point may come in either order, but a second x before its matching y
        // throws.
        this.curveBuilder.setX(x);
    }
    
    /**
     * Sets the y value of the next baseline curve point.
     * @param y
     * @throws SAXParseException if the effect is out of order
     */
    void addBcY(double y) throws SAXParseException {
        this.curveBuilder.setY(y);
    }
    
    /**
     * Adds the baseline curve effect built from the collected points.
     * @throws SAXParseException if the effect is not valid
     */
    void addBc() throws SAXParseException {
        // A dangling x or y without its partner is dropped by the reset that follows.
        effects.add(curveBuilder.buildEffect());
        curveBuilder.reset();
    }
    
    void setRdA(double a) {
        this.rdBuilder.rdA = a;
    }
    
    void setRdB(double b) {
        this.rdBuilder.rdB = b;
    }
    
    void setRdC(double c) {
        this.rdBuilder.rdC = c;
    }
    
    void setRdD(double d) {
        this.rdBuilder.rdD = d;
    }

    void setRdE(double e) {
        this.rdBuilder.rdE = e;
    }

    /**
     * Unlike flag G, which defaults to true, flag F has no default and must be set or addRd
     * throws.
     */
    void setRdFlagF(boolean g) {
        this.rdBuilder.rdFlagF = g;
    }

    void setRdFlagG(boolean g) {
        this.rdBuilder.rdFlagG = g;
    }

    void addRd() throws SAXParseException {
        // build returns null when flag G is false, so a disabled correction is skipped but still
        // clears the builder.
        ShimCorrection ioc = rdBuilder.build();
        if (ioc != null) {
            effects.add(ioc);
        }
        rdBuilder.reset();
    }

    /**
     * Has no builder; in legacy mode any DefaultEffect makes the list broken, so only fixed-order
     * histories can keep one.
     */
    void addDefaultEffect() {
        effects.add(new DefaultEffect());
    }
    
    /**
     * May return null, which happens when the legacy path finds a duplicate or unknown effect.
     */
    EffectHistory buildHistory() {
        EffectHistory history = null;
        if (this.fixedOrder) {
            history = buildFixedOrderHistory();
        } else {
            Log.logObject("CNXFILE: generated old fixed order effect history.");
            history = buildLegacyHistory();
        }
        return history;
    }

    private EffectHistory buildFixedOrderHistory() {
        // The cast and typed array are needed because the effect list is raw.
        Effect[] array = (Effect[]) effects.toArray(new Effect[0]);
        return new EffectHistory(array);
    }
    
    private EffectHistory buildLegacyHistory() {
        boolean broken = false;
        EffectHistory history = new EffectHistory();
        ExpFidwEffect expFidw = null;
        PhasingEffect phasing = null;
        WaterDeletionEffect waterDeletion = null;
        BaselineEffect curve = null;
        ShimCorrection ioc = null;
        // each kind of effect may appear at most once; anything else marks the list as broken
        while (!effects.isEmpty() && !broken) {
            // Taking from the head keeps read order, and remove(0) on a linked list takes constant
            // time.
            Effect next = (Effect) effects.remove(0);
            if (next instanceof ExpFidwEffect) {
                // For example, a second ExpFidwEffect sets broken to true and ends the loop,
                // leaving any later effects in the list.
                broken = expFidw != null;
                expFidw = (ExpFidwEffect) next;
            } else if (next instanceof PhasingEffect) {
                broken = phasing != null;
                phasing = (PhasingEffect) next;
            } else if (next instanceof WaterDeletionEffect) {
                broken = waterDeletion != null;
                waterDeletion = (WaterDeletionEffect) next;
            } else if (next instanceof BaselineEffect) {
                // dc and bc both produce a BaselineEffect, so a file holding both ends up broken.
                broken = curve != null;
                curve = (BaselineEffect) next;
            } else if (next instanceof ShimCorrection) {
                broken = ioc != null;
                ioc = (ShimCorrection) next;
            } else {
                broken = true;
            }
        }
        if (broken) {
            Log.logObject("ERROR: we parsed some illegal effects");
            // Callers get null instead of a partial history.
            history = null;
        } else {
            // now that we know this is/was pretty much the old fixed stack, append in the fixed order:
            if (expFidw != null) {
                // append returns the history to go on with, so the result is assigned back each
                // time.
                history = EffectHistory.append(history, expFidw);
            }
            if (phasing != null) {
                history = EffectHistory.append(history, phasing);
            }
            if (waterDeletion != null) {
                history = EffectHistory.append(history, waterDeletion);
            }
            if (curve != null) {
                history = EffectHistory.append(history, curve);
            }
            if (ioc != null) {
                history = EffectHistory.append(history, ioc);
            }
        }
        
        return history;
    }
    
    /**
     * Pairs x and y values into points and builds one baseline curve from them.
     */
    private static class CurveBuilder {
        private Double x = null;
        private Double y = null;
        private List points = Lists.newLinkedList();
        
        void setX(double x) throws SAXParseException {
            if (this.x != null) {
                throw new SAXParseException("bc x and y out of order", null);
            }
            this.x = x;
            this.flushPoint();
        }
        
        void setY(double y) throws SAXParseException {
            if (this.y != null) {
                throw new SAXParseException("bc x and y out of order", null);
            }
            this.y = y;
            this.flushPoint();
        }
        
        /**
         * A point is made only once both halves are set, and both are then cleared; setX(1),
         * setY(5) gives (1,5), then setY(6), setX(2) gives (2,6).
         */
        private void flushPoint() {
            if ((x != null) && (y != null)) {
                this.points.add(new Point2D(x.doubleValue(), y.doubleValue()));
                x = null;
                y = null;
            }
        }
        
        BaselineEffect buildEffect() throws SAXParseException {
            // A curve with no complete point throws; a single point still builds.
            if (points.size() == 0) {
                throw new SAXParseException("empty bc effect", null);
            }
            // The point count picks the type: one or two points give LINEAR, three or more give
            // CMX_SPLINE.
            BaselineCorrection params = new BaselineCorrection(points.size() > 2 ? BaselineType.CMX_SPLINE : BaselineType.LINEAR);
            Point2D[] data = (Point2D[]) points.toArray(new Point2D[0]);
            return new BaselineEffect(params, data);
        }
        
        /**
         * Clears any half-set point as well as the finished points.
         */
        void reset() {
            x = null;
            y = null;
            points.clear();
        }
    }
    
    private static class DcBuilder {
        private Double dcA = null;
        private Double dcB = null;
        private Double dcC = null;
        private Double dcD = null;
        private boolean dcEnabled = true;
        
        BaselineEffect build() throws SAXParseException {
            // All four values are checked before the enabled flag, so a disabled dc with a missing
            // value still throws.
            if ((dcA == null) || (dcC == null) || (dcB == null) || (dcD == null)) {
                throw new SAXParseException("missing dc params", null);
            } else if (dcEnabled) {
                return new BaselineEffect(dcA.doubleValue(), dcB.doubleValue(), dcC.doubleValue(), dcD.doubleValue());
            }
            return null;
        }
        
        void reset() {
            dcA = null;
            dcB = null;
            dcC = null;
            dcD = null;
            // Enabled is the default for each new dc group.
            dcEnabled = true;
        }
    }
    
    private static class PhasingBuilder {
        private Double phasingX = null;
        private Double phasingY = null;
        
        PhasingEffect build() throws SAXParseException {
            if ((phasingY == null) || (phasingX == null)) {
                throw new SAXParseException("empty phasing effect", null);
            }
            return new PhasingEffect(phasingX.doubleValue(), phasingY.doubleValue());
        }
        
        void reset() {
            this.phasingX = null;
            this.phasingY = null;
        }
    }
    
    private static class RdBuilder {
        private Double rdA = null;
        private Double rdB = null;
        private Double rdC = null;
        private Double rdD = null;
        private Double rdE = null;
        private Boolean rdFlagF = null;
        private boolean rdFlagG = true;
        
        /**
         * Builds the correction from the collected values.
         * @return the correction, or null if it is disabled
         */
        ShimCorrection build() throws SAXParseException {
            // Flag G is not checked because it always has a value.
            if ((rdA == null) || (rdB == null) || (rdC == null) || (rdD == null) || (rdE == null) || (rdFlagF == null)) {
                throw new SAXParseException("missing rd params", null);
            } else if(rdFlagG) {
                // The values reach the constructor in the order a, d, c, b, then flag F and e; the
                // last two arguments are the same for every correction.
                return new ShimCorrection(rdA, rdD, rdC, rdB, rdFlagF, rdE,0.024493863421798,1);
            }
            return null;
        }
        
        void reset() {
            rdA = null;
            rdB = null;
            rdC = null;
            rdD = null;
            rdE = null;
            rdFlagF = null;
            // Restores the defaults, so flag G counts as true unless set again for the next group.
            rdFlagG = true;
        }
    }
    
    private static class ExpFidwBuilder {
        private Double value = null;
        
        ExpFidwEffect build(double fidw) throws SAXParseException {
            // The fidw check comes first, so a fidw of 2.0 or less throws IllegalArgumentException
            // even when no value was set.
            if (fidw <= 2.0) {
                throw new IllegalArgumentException();
            } else if (value == null) {
                throw new SAXParseException("empty exp fidw effect", null);
            }
            return new ExpFidwEffect(value.doubleValue(), fidw);
        }
        
        void reset() {
            this.value = null;
        }
    }
    
    private static class WaterDeletionBuilder {
        private Double waterDeletionX = null;
        private Double waterDeletionY = null;
        
        WaterDeletionEffect build() throws SAXParseException {
            if ((waterDeletionX == null) || (waterDeletionY == null)) {
                throw new SAXParseException("empty water deletion effect", null);
            }
            // x and y become the two bounds of the range, in that order.
            return new WaterDeletionEffect(new DoubleRange(waterDeletionX, waterDeletionY));
        }
        
        void reset() {
            // Both bounds must be set again before the next addWaterDeletion.
            this.waterDeletionX = null;
            this.waterDeletionY = null;
        }
    }
}
