package bratenia.ccma.client.model.legend;

import javafx.scene.paint.Color;

/**
 * A {@link ListenerRegistration} that ignores every change: subclasses override the changes they follow.
 */
public abstract class LegendHelper implements ListenerRegistration {

    @Override
    public void onNameChanged(Object target, Object source, String newName) {
    }

    @Override
    public void onDescriptionChanged(Object target, Object source, String newDescription) {
    }

    @Override
    public void onSelectionChanged(Object target, Object source, boolean selected) {
    }

    @Override
    public void onColorChanged(Object target, Object source, Color newColor) {
    }
}
