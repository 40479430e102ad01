package bratenia.ccma.client.model.legend;

import javafx.scene.paint.Color;

/**
 * A listener of the changes of a {@link LegendItem}'s targets, registered for one target with
 * {@link LegendItem#addListener(Object, ListenerRegistration)}. {@link LegendHelper} implements every method as
 * doing nothing.
 */
public interface ListenerRegistration {

    /**
     * @param target the target whose name changed
     * @param source the model that reports the change
     * @param newName the new name
     */
    void onNameChanged(Object target, Object source, String newName);

    /**
     * @param target the target whose description changed
     * @param source the model that reports the change
     * @param newDescription the new description
     */
    void onDescriptionChanged(Object target, Object source, String newDescription);

    /**
     * @param target the target selected or deselected
     * @param source the model that reports the change
     * @param selected true if the target is now selected (shown)
     */
    void onSelectionChanged(Object target, Object source, boolean selected);

    /**
     * @param target the target whose colour changed
     * @param source the model that reports the change
     * @param newColor the new colour
     */
    void onColorChanged(Object target, Object source, Color newColor);
}
