package bratenia.ccma.status;

import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A field that shows the chosen files, with a button that opens a file chooser. The control fires an
 * {@link ActionEvent} whenever the user has chosen files.
 */
public class FileChooserControl extends HBox {

    /** What the chooser asks for. */
    public enum ChooserMode {
        /** One or more existing files. */
        MULTI_OPEN,
        /** One existing directory. */
        DIRECTORY
    }

    private final FileChooser2 chooser;
    private final ChooserMode mode;
    private final ObservableList<Path> paths = FXCollections.observableArrayList();
    private final TextField field = new TextField();
    private final Button browseButton = new Button(UiStrings.fileChooserControlBrowseButtonText$);

    /**
     * @param title the text the empty field shows
     * @param chooser the chooser the button opens
     * @param mode what the chooser asks for: files or a directory
     */
    public FileChooserControl(String title, FileChooser2 chooser, ChooserMode mode) {
        super(Sizes.em(0.5));
        Preconditions.checkNotNull(chooser);
        Preconditions.checkNotNull(mode);
        this.chooser = chooser;
        this.mode = mode;

        field.setEditable(false);
        field.setFocusTraversable(false);
        field.setPromptText(title);
        field.setPrefColumnCount(30);
        HBox.setHgrow(field, Priority.ALWAYS);
        setAlignment(Pos.BASELINE_LEFT);
        getChildren().addAll(field, browseButton);

        paths.addListener((ListChangeListener<Path>) change -> field.setText(Joiner.on("; ").join(paths)));
        browseButton.setOnAction(event -> {
            // The control's own action event tells of chosen files, not of the button
            event.consume();
            browse();
        });
    }

    /** Returns the chosen files; changing them changes what the field shows. */
    public ObservableList<Path> getPaths() {
        return paths;
    }

    /**
     * @param handler called whenever the user has chosen files, or null for none
     */
    public void setOnFilesChosen(EventHandler<ActionEvent> handler) {
        setEventHandler(ActionEvent.ACTION, handler);
    }

    private void browse() {
        List<Path> chosen = mode == ChooserMode.DIRECTORY
            ? Collections.singletonList(chooser.showDirectoryDialog(getScene().getWindow()))
            : chooser.chooseFiles(getScene().getWindow());
        chosen = chosen == null || chosen.contains(null) ? null : chosen;
        if (chosen != null && !chosen.isEmpty()) {
            paths.setAll(chosen);
            fireEvent(new ActionEvent());
        }
    }

    /** @return the chooser the button opens. */
    public FileChooser2 getChooser() {
        return chooser;
    }

    /** @return the first chosen file or directory, or null if there is none. */
    public Path getPath() {
        return paths.isEmpty() ? null : paths.get(0);
    }
}
