package bratenia.ccma.legacy;

import bratenia.ccma.compound.PeakIdentifier;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * In-memory representation of a transform.
 */
final class Transform {
	// Maps PeakIdentifier -> Double
	private final Map	amounts				= Maps.newTreeMap();
	private final Set	listeners			= Sets.newHashSet();

	public Transform() {
	}

	/**
	 * Copy constructor. This does NOT copy listener references.
	 * 
	 * @param source
	 *            transform to copy; may be null
	 */
	public Transform(Transform source) {
		if (source != null) {
			this.amounts.putAll(source.amounts);
		}
	}

	/**
	 * Copies the entire transform value. Passing a null value results in the
	 * transform being cleared.
	 * 
	 * NOTE: this function does not copy listener references.
	 * 
	 * @param sourceTransform
	 *            transform to copy; may be null
	 */
	public void assignFrom(Transform sourceTransform) {
		if (sourceTransform == null) {
			sourceTransform = new Transform();
		}

		final Map sourceAmounts = sourceTransform.getAmounts();

		PeakIdentifier peak;
		final Set peakSet = getAmounts().keySet();
		peakSet.removeAll(sourceAmounts.keySet());
		final Iterator iter = peakSet.iterator();

		// Zero amounts not in the source transform
		while (iter.hasNext()) {
			peak = (PeakIdentifier)iter.next();
			this.setAmount(peak, 0);
		}

		// Assign source transform amounts
		this.setAmounts(sourceAmounts);
	}

	/**
	 * Notifies attached listeners.
	 * 
	 * @param peak
	 *            (!null, cluster level)
	 * @param metaboliteType
	 *            (must be 10)
	 * @param newAmt
	 * @param oldAmt
	 */
	private void notifyListeners(PeakIdentifier peak, int metaboliteType,
	        double newAmt, double oldAmt) {
		Preconditions.checkNotNull(peak);
		Preconditions.checkArgument(peak.isClusterLevel());
		Preconditions.checkArgument(metaboliteType == 10);

		final Iterator iter = listeners.iterator();
		TransformListener listener;

		while (iter.hasNext()) {
			listener = (TransformListener)iter.next();
			listener.onAmountChanged(peak, metaboliteType, oldAmt, newAmt);
		}
	}

	/**
	 * Sets an amount for the peak. A value of zero indicates no amount, and
	 * will remove any existing value for the peak. Null peaks and NaN or
	 * infinite amounts are ignored.
	 * 
	 * @param peak
	 * @param newAmt
	 */
	public void setAmount(PeakIdentifier peak, double newAmt) {
		// null is bad for peak; Nan or infinite are bad for amt
		if (peak == null || Double.isInfinite(newAmt) || Double.isNaN(newAmt)) {
			return;
		}

		if (!peak.isClusterLevel()) {
			throw new IllegalArgumentException();
		}

		final Double currAmt = (Double)amounts.get(peak);
		double oldAmt = (currAmt != null) ? currAmt.doubleValue() : 0;

		if (!Double.valueOf(newAmt).equals(oldAmt)) {
			if (Math.abs(newAmt) < .000001) {
				amounts.remove(peak);
			} else {
				amounts.put(peak, newAmt);
			}

			notifyListeners(peak, 10, newAmt, oldAmt);
		}
	}

	/**
	 * Sets the amounts in this Transform to the given values from the Map.
	 * 
	 * @param amounts
	 *            a Map of PeakIdentifiers to Doubles
	 */
	public void setAmounts(Map amounts) {
		if (amounts == null) {
			return;
		}

		final Set keys = amounts.keySet();
		final Iterator iter = keys.iterator();

		PeakIdentifier peak;
		Double amount;

		while (iter.hasNext()) {
			peak = (PeakIdentifier)iter.next();
			amount = (Double)amounts.get(peak);
			if (peak == null || amount == null) {
				// no null values or keys allowed
				throw new IllegalArgumentException(
				        "map contains null values");
			}

			setAmount(peak, amount.doubleValue());
		}
	}

	/**
	 * Returns a new map of PeakIdentifiers to Doubles.
	 * 
	 * @return a sorted copy of the amounts
	 */
	public SortedMap getAmounts() {
		// Return a copy so callers can't modify the internal map.
		return new TreeMap(amounts);
	}

	/**
	 * Remove all values from peaks and clusters and compounds.
	 */
	public void clear() {
		Iterator iter;
		PeakIdentifier peak;

		// copy values to avoid concurrent modification exceptions
		iter = (new HashMap(amounts)).keySet().iterator();

		while (iter.hasNext()) {
			peak = (PeakIdentifier)iter.next();
			setAmount(peak, 0);
		}

		assert amounts.size() == 0;
	}

	@Override
	public boolean equals(Object rhs) {
		boolean equal = false;

		if (rhs instanceof Transform) {
			final Transform rhsTransform = (Transform)rhs;

			equal = this.amounts.equals(rhsTransform.amounts);
		}

		return equal;
	}

	@Override
	public int hashCode() {
		return amounts.hashCode();
	}

	/**
	 * @return number of compounds with values on this transform
	 */
	public int countCompounds() {
		final Set ccids = Sets.newHashSet();
		final Iterator iter = amounts.keySet().iterator();

		while (iter.hasNext()) {
			ccids.add(((PeakIdentifier)iter.next()).getCompoundId());
		}

		return ccids.size();
	}

	@Override
	public String toString() {
		return StringUtils2.format("[Transform: %d compounds]",
		        countCompounds());
	}

	/**
	 * Interface for classes that need to monitor changes to values in the
	 * Transform.
	 */
	public interface TransformListener {
		/**
		 * @param peak
		 *            the changed peak
		 * @param transformScope
		 *            the transform scope (10)
		 * @param oldAmt
		 *            previous amount
		 * @param newAmt
		 *            new amount
		 */
		public void onAmountChanged(PeakIdentifier peak, int transformScope,
		        double oldAmt, double newAmt);
	}
}
