package bratenia.ccma.app.ui.table.filters;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.handler.ControlEventHandler3;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.utils.OperatingSystem;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * A filter field that takes the focus when its hot-key is pressed.
 */
public abstract class CompoundQuickFilterField extends FilterContext {

	private ControlEventHandler3	filterKeyHandler;

	protected CompoundQuickFilterField() {
		setPromptText(UiStrings.printf(UiStrings.pluralize(UiStrings.compoundQuickFilterFieldText$, OperatingSystem.isMac())));
		installKeyFilter();
	}

	@Override
	public void cleanup() {
		removeKeyFilter();
		super.cleanup();
	}

	/**
	 * Install the key-filter that listens for invocations of the focus-me hot-key.
	 */
	private void installKeyFilter() {
		this.filterKeyHandler = ((event) -> {
			final KeyEvent keyEvent = (KeyEvent) event;
			if (!isFocused()) {
				if (KeyCombination.valueOf(UiStrings.compoundQuickFilterFocusHotKey$).match(keyEvent)) {
					requestFocus();
					keyEvent.consume();
				}
			}
		});

		// the scene may not be set yet; install the filter once it is.
		sceneProperty().addListener(new ChangeListener<Scene>() {

			@Override
			public void changed(final ObservableValue<? extends Scene> observable, final Scene oldScene, final Scene newScene) {
				if ((newScene != null) && (newScene.getRoot() != null)) {
					getScene().getRoot().addEventFilter(KeyEvent.KEY_PRESSED, CompoundQuickFilterField.this.filterKeyHandler);
					sceneProperty().removeListener(this);
				}
			}
		});
	}

	/**
	 * Remove the key-filter from this field.
	 */
	private void removeKeyFilter() {
		if (getScene() != null) {
			getScene().getRoot().removeEventFilter(KeyEvent.KEY_PRESSED, this.filterKeyHandler);
		}
	}
}
