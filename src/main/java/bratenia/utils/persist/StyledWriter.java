package bratenia.utils.persist;

import java.io.IOException;

import javafx.scene.paint.Color;

/**
 * A {@link RecordWriter} whose format also holds column widths, row heights and cell colours.
 * Widths are in characters, heights in points.
 */
public interface StyledWriter {

	/**
	 * Sets the width of the columns that have no width of their own.
	 *
	 * @param width the width, or -1 for the format's default
	 */
	void setDefaultColumnWidth(int width);

	/**
	 * Sets the width of a column.
	 *
	 * @param column the zero-based column, or -1 to set the default width
	 * @param width the width, or -1 to fit the longest value written to the column so far
	 */
	void setColumnWidth(int column, int width);

	/**
	 * Sets the height of the rows.
	 *
	 * @param height the height, or -1 for the format's default
	 */
	void setDefaultRowHeight(int height);

	/**
	 * Writes the next field of the current record with the given background colour.
	 *
	 * @param value the text
	 * @param color the background colour, or null for none
	 */
	void writeColoredCell(String value, Color color) throws IOException;
}
