package bratenia.ccma.common.importing.compound;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Asks which of the compounds of a compound archive to import. The result is the chosen compound's id, or null if
 * the user cancels. May be used from any thread but the FX thread.
 */
public final class SelectIndexTask
{
    private final DialogOwner owner;
    private final List<Integer> indices;
    private ChooserDialog<Integer> dialog = null;

    /**
     * @param owner the window the dialog belongs to.
     * @param indices the ids of the compounds to choose from.
     */
    public SelectIndexTask(DialogOwner owner, List<Integer> indices)
    {
        Preconditions.checkNotNull(owner);
        Preconditions.checkArgument(!indices.isEmpty());
        this.owner = owner;
        this.indices = ImmutableList.copyOf(indices);
    }

    /** @return the dialog, shown once and closed by the user, whose result is the chosen id. */
    public ChooserDialog<Integer> getDialog()
    {
        if (dialog == null)
        {
            dialog = new IndexDialog().display();
        }
        return dialog;
    }

    private final class IndexDialog extends ChooserDialog<Integer>
    {
        private ListView<Integer> list;

        IndexDialog()
        {
            super(owner.getStage(), UiStrings.selectIndexDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            list = new ListView<>();
            list.getItems().setAll(indices);
            list.setCellFactory(view -> new ListCell<Integer>()
            {
                @Override
                protected void updateItem(Integer item, boolean empty)
                {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : UiStrings.printf(UiStrings.selectIndexDialogItemText$, item));
                }
            });
            list.getSelectionModel().selectFirst();
            list.setPrefHeight(Sizes.em(15.0));
            list.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2)
                {
                    getOkButton().fire();
                }
            });
            getOkButton().disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
            return new VBox(Sizes.em(0.5), new Label(UiStrings.selectIndexDialogText$), list);
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : list.getSelectionModel().getSelectedItem());
        }
    }
}
