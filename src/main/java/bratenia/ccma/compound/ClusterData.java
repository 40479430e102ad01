package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.ParseError;
import bratenia.utils.log.Log;

/**
 * Data associated directly with a cluster element, i.e. things we can read
 * from the cluster element. This is used as a convenience to pass cluster
 * data around the system.
 * 
 */
public final class ClusterData {

	public static final double	DEFAULT_LOWER_TRANSFORM_BOUND	= -9999999.0;
	public static final double	DEFAULT_UPPER_TRANSFORM_BOUND	=  9999999.0;

	// Default is [-9999999.0, +9999999.0];

	private Expression lowerTransformRangePPM;
	private Expression upperTransformRangePPM;

	private int	clusterID;

	public ClusterData() {
		// illegal data:
		this.lowerTransformRangePPM = Expression.parse(""+DEFAULT_LOWER_TRANSFORM_BOUND);
		this.upperTransformRangePPM = Expression.parse(""+DEFAULT_UPPER_TRANSFORM_BOUND);
		this.clusterID = -1;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public ClusterData(ClusterData other) {
		if (other == null) {
			throw new IllegalArgumentException("received null argument");
		}

		this.clusterID = other.clusterID;
		this.lowerTransformRangePPM = other.lowerTransformRangePPM;
		this.upperTransformRangePPM = other.upperTransformRangePPM;
	}

	/**
	 * Does the cluster data contain all legitimate data?
	 * 
	 * @return true (if all good), false (if it has illegal data)
	 */
	public boolean isValid() {
		boolean isValid = true;

		if (this.clusterID == -1) {
			isValid = false;
			Log.logObject(" * missing cluster id");
		}

		// @todo - verify the expressions

		assert this.lowerTransformRangePPM != null;
		assert this.upperTransformRangePPM != null;

		return isValid;
	}

	/**
	 * Returns this cluster's cluster ID.
	 * 
	 * @return the cluster ID (never negative)
	 */
	public int getClusterID() {
		assert this.clusterID >= 0;
		return clusterID;
	}

	/**
	 * Sets the cluster's ID.
	 * 
	 * @param clusterID
	 */
	public void setClusterID(int clusterID) {
		if (clusterID < 0) {
			throw new IllegalArgumentException("cluster ID must be >= 0");
		}

		this.clusterID = clusterID;
	}

	public void setClusterID(String clusterID) {
		try {
			this.setClusterID(Integer.parseInt(clusterID));
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("can't parse cluster id: "
			        + clusterID);
		}
	}

	/**
	 * Returns the lower bound for the transform window for this cluster.
	 * 
	 * @return the lower bound (never null)
	 */
	public Expression getLowerTransformRangePPM() {
		assert this.lowerTransformRangePPM != null;
		return lowerTransformRangePPM;
	}

	/**
	 * Returns the upper bound for the transform window for this cluster.
	 * 
	 * @return the upper bound (never null)
	 */
	public Expression getUpperTransformRangePPM() {
		assert this.upperTransformRangePPM != null;
		return upperTransformRangePPM;
	}

	/**
	 * Sets the value: "this.lowTransformWindow". 
	 * 
	 * @param expr
	 *            (!null, result when evaluated is double)
	 */
	public void setLowerTransformRangePPM(Expression expr) {
		if (expr == null) {
			throw new IllegalArgumentException(
			        "can't set null peak 'lowerTransformRange' expression");
		}

		this.lowerTransformRangePPM = expr;
	}

	/**
	 * Sets the value: "this.upperTransformWindow".
	 * 
	 * @param expr
	 *            (!null, result when evaluated is double)
	 */
	public void setUpperTransformRangePPM(Expression expr) {
		if (expr == null) {
			throw new IllegalArgumentException(
			        "can't set null peak 'upperTransformRange' expression");
		}

		this.upperTransformRangePPM = expr;
	}
	
	/**
	 * Sets the value: "this.lowTransformWindow". If it does not compile as a
	 * valid expression, throws IllegalArgumentException.
	 * 
	 * @param expr
	 *            (!null, result when evaluated is double)
	 */
	public void setLowerTransformRangePPM(String expr) {
		final ParseError[] error = new ParseError[1];
		final Expression x = Expression.parse(expr, error);

		if (x == null) {
			throw new IllegalArgumentException(
			        "couldn't compile cluster 'lowerTransformRange' expression: "
			                + expr + ", because: " + error[0]);
		}

		setLowerTransformRangePPM(x);
	}

	/**
	 * Sets the value: "this.upperTransformWindow". If it does not compile as a
	 * valid expression, throws IllegalArgumentException.
	 * 
	 * @param expr
	 *            (!null, result when evaluated is double)
	 */
	public void setUpperTransformRangePPM(String expr) {
		final ParseError[] error = new ParseError[1];
		final Expression x = Expression.parse(expr, error);

		if (x == null) {
			throw new IllegalArgumentException(
			        "couldn't compile cluster 'upperTransformRange' expression: "
			                + expr + ", because: " + error[0]);
		}

		setUpperTransformRangePPM(x);
	}

	@Override
	public String toString() {
		return StringUtils2.format("[clusterData: id=%d]",
		        this.getClusterID());
	}
}
