package bratenia.ccma.comptable.column;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.common.ui.controls.compoundtable.row.model.CompoundRow;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Class represents active CompTable columns and their properties including value placeholders
 */
public class ColumnProperties extends CompoundRow
{
    private final ObjectProperty concentration = new SimpleObjectProperty<>(null, "concentration");
	private final ObjectProperty maximum = new SimpleObjectProperty<>(null, "maximum");
    private final ObjectProperty color = new SimpleObjectProperty<>(null, "color");
    private final ObjectProperty starred = new SimpleObjectProperty<>(null, "starred");
    private final ObjectProperty pinned = new SimpleObjectProperty<>(null, "pinned");
	private final ObjectProperty area = new SimpleObjectProperty<>(null, "area");
	private final ObjectProperty autofit = new SimpleObjectProperty<>(null, "autofit");
	private final ObjectProperty matched = new SimpleObjectProperty<>(null, "matched");
	private final ObjectProperty transformed = new SimpleObjectProperty<>(null, "transformed");

	/**
	 * Public constructor
	 * @param key
	 */
	public ColumnProperties(CompoundKey key)
	{
		super(key);
	}

	/**
	 * Placeholder for 'concentration' predicate value
	 * @return
	 */
	public ObjectProperty concentrationProperty()
	{
		return this.concentration;
	}

	/**
	 * Placeholder for 'maximum' predicate value
	 * @return
	 */
	public ObjectProperty maximumProperty()
	{
		return this.maximum;
	}

	/**
	 * Placeholder for 'color' predicate value
	 * @return
	 */
	public ObjectProperty colorProperty()
	{
		return this.color;
	}

	/**
	 * Placeholder for 'starred' predicate value
	 * @return
	 */
	public ObjectProperty starredProperty()
	{
		return this.starred;
	}

    /**
     * Placeholder for 'pinned' predicate value
     * @return
     */
    public ObjectProperty pinnedProperty()
    {
        return this.pinned;
    }

    /**
     * Placeholder for 'area' predicate value
     * @return
     */
    public ObjectProperty areaProperty()
    {
        return this.area;
    }

    /**
     * Placeholder for 'autofit' predicate value
     * @return
     */
    public ObjectProperty autofitProperty()
    {
		return this.autofit;
	}

	/**
	 * Placeholder for 'matched' predicate value
	 * @return
	 */
	public ObjectProperty matchedProperty()
	{
		return this.matched;
	}

	/**
	 * Placeholder for 'transformed' predicate value
	 * @return
	 */
	public ObjectProperty transformedProperty()
	{
		return this.transformed;
	}
}
