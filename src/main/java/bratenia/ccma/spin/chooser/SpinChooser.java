package bratenia.ccma.spin.chooser;

import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.context.SpinContext;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Asks which spin definitions of the current spin system go to which other spin system, or to a new one. The
 * definitions selected in the document are checked at first. The result is an int array: the target spin system
 * (-1 for a new one), then the chosen spin definitions.
 */
public final class SpinChooser {

   private final Document document;

   /** @param document the document whose current spin system's definitions are reassigned */
   public SpinChooser(Document document) {
      this.document = Preconditions.checkNotNull(document);
   }

   /**
    * Shows the dialog and waits until it closes. May be called from any thread.
    *
    * @return the closed dialog, to read its result
    */
   public ChooserDialog createDialog() {
      final SpinContext context = document.getContext();
      final Simulation simulation = context.getSimulation();
      final int spin = context.getIndex();
      final Set<Integer> selection = context.getSelection();

      return new ChooserDialog<int[]>(document.getWindow(), Messages.spinChooserTitle$, null, true, true) {
         private final List<CheckBox> peaks = Lists.newArrayList();
         private final List<Integer> targets = Lists.newArrayList();
         private final ComboBox<String> target = new ComboBox<>();

         @Override
         protected Region createContent() {
            final VBox content = new VBox(Sizes.em(0.5), new Label(Messages.spinChooserText$));
            for (int peak = 0; peak < simulation.getPeakCount(spin); peak++) {
               final CheckBox box = new CheckBox(definitionName(simulation, spin, peak));
               box.setSelected(selection.contains(peak));
               box.selectedProperty().addListener((observable, was, is) -> updateOk());
               peaks.add(box);
               content.getChildren().add(box);
            }
            targets.add(-1);
            target.getItems().add(Messages.spinChooserNewSystem$);
            for (int other = 0; other < simulation.getSpinCount(); other++) {
               if (other != spin) {
                  targets.add(other);
                  target.getItems().add(Messages.printf(Messages.spinSystemName$, other + 1));
               }
            }
            target.getSelectionModel().select(0);
            content.getChildren().addAll(new Label(Messages.spinChooserTargetLabel$), target);
            updateOk();
            return content;
         }

         private void updateOk() {
            getOkButton().setDisable(peaks.stream().noneMatch(CheckBox::isSelected));
         }

         @Override
         protected void onButtonPressed(ButtonBase button) {
            super.onButtonPressed(button);
            if (!isCancelled()) {
               final List<Integer> result = Lists.newArrayList(targets.get(target.getSelectionModel().getSelectedIndex()));
               for (int peak = 0; peak < peaks.size(); peak++) {
                  if (peaks.get(peak).isSelected()) {
                     result.add(peak);
                  }
               }
               setResult(result.stream().mapToInt(Integer::intValue).toArray());
            }
         }
      }.display();
   }

   /** @return how a spin definition is named: its center and proton count */
   public static String definitionName(Simulation simulation, int spin, int peak) {
      return Messages.printf(Messages.spinDefinitionName$, simulation.getSpinPosition(spin, peak),
            simulation.getProtonCount(spin, peak));
   }
}
