package bratenia.ccma.gui;

import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.Command;

/**
 * What a dialog presenter works on: the session whose spectrum it edits, the module's undo history its edits run
 * in, and the marks it puts on the shown spectrum.
 */
public interface Annotator {

    /**
     * The document a presenter edits.
     */
    interface Session {

        /** @return the document's spectrum */
        PeakList getPeakList();
    }

    /** @return the document a presenter edits */
    Session getSession();

    /**
     * Runs an edit of the document in the module's undo history.
     *
     * @param edit the edit
     */
    void execute(Command edit);

    /**
     * Marks positions on the shown spectrum, in place of those marked before.
     *
     * @param points the positions, in points; none to clear the marks
     */
    void annotate(Iterable<?> points);
}
