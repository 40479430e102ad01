package bratenia.ccma.workspace.tasks.clusters;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Asks for a new order of a compound's clusters, which renumbers them: the user moves clusters up and down, or sorts
 * them by their centres. The result is the list of the old cluster ids in their new order. Runs off the FX thread.
 */
public final class ClusterIdTask
{
    private final Window owner;
    private final Compound compound;
    private List<Integer> result = null;
    private boolean cancelled = false;

    /**
     * @param owner the window the dialog belongs to.
     * @param compound the compound whose clusters are renumbered.
     */
    public ClusterIdTask(Window owner, Compound compound)
    {
        Preconditions.checkNotNull(compound);
        this.owner = owner;
        this.compound = compound;
    }

    /** Asks for the new order. */
    public void execute()
    {
        FxThreads.assertThread(false);
        final ChooserDialog<List<Integer>> dialog = new OrderDialog().display();
        cancelled = dialog.isCancelled();
        result = cancelled ? null : dialog.getResult();
    }

    /** @return true if the user cancelled. */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /** @return the old cluster ids in their new order, or null if the task was cancelled. */
    public Object getResult()
    {
        return result;
    }

    private final class OrderDialog extends ChooserDialog<List<Integer>>
    {
        private ListView<Integer> list;

        OrderDialog()
        {
            super(owner, UiStrings.clusterIdDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            list = new ListView<>();
            for (int cluster = 0; cluster < compound.getClusterCount(); cluster++)
            {
                list.getItems().add(cluster);
            }
            list.setCellFactory(view -> new ListCell<Integer>()
            {
                @Override
                protected void updateItem(Integer item, boolean empty)
                {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : UiStrings.printf(UiStrings.clusterIdDialogItemText$, item,
                        compound.getClusterCenter(item)));
                }
            });
            list.setPrefHeight(Sizes.em(20.0));
            final MnemonicButton up = new MnemonicButton(UiStrings.clusterIdDialogUpButtonText$);
            up.setOnAction(event -> move(-1));
            final MnemonicButton down = new MnemonicButton(UiStrings.clusterIdDialogDownButtonText$);
            down.setOnAction(event -> move(1));
            final MnemonicButton sort = new MnemonicButton(UiStrings.clusterIdDialogSortButtonText$);
            sort.setOnAction(event -> list.getItems().sort(
                Comparator.comparingDouble((Integer cluster) -> compound.getClusterCenter(cluster)).reversed()));
            return new VBox(Sizes.em(0.5), new Label(UiStrings.clusterIdDialogText$), list,
                new HBox(Sizes.em(0.5), up, down, sort));
        }

        private void move(int offset)
        {
            final int index = list.getSelectionModel().getSelectedIndex();
            final ObservableList<Integer> items = list.getItems();
            if (index >= 0 && index + offset >= 0 && index + offset < items.size())
            {
                final Integer cluster = items.remove(index);
                items.add(index + offset, cluster);
                list.getSelectionModel().clearAndSelect(index + offset);
            }
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : ImmutableList.copyOf(list.getItems()));
        }
    }
}
