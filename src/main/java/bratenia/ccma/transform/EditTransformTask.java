package bratenia.ccma.transform;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.prompts.EvaluateTask;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 Edits the transform of the single selected item: asks for the bounds and adds the resulting transform.
 
 @see EvaluateTask
 **/
public final class EditTransformTask extends BaseCommand {

   /**
    Allocates an edit-transform task.
    Use {@link #create(Document)} to create.
    **/
   private EditTransformTask(final Document _window, final int _selectedCluster) {
      super(false, false);
      // Also rejects a negative index, though the message only mentions null.
      if (_window == null || _selectedCluster < 0) throw new IllegalArgumentException("received null argument");
      this.window = _window;
      this.transformIndex = _selectedCluster;
   }

   /**
    Allocates an edit-transform task for the current selection.
    Should only be called when the edit tranform action is enabled.

    @param _window the window to operate on.
    @return the task created, or null if the selection isn't a single item.
     **/
   public static final EditTransformTask create(final Document _window) {

      // Prerequisites.
      final DocumentState state = _window.getState();
      Preconditions.checkNotNull(state.getCompound());
      // Copied into a TreeSet so first() is the smallest index and later selection changes don't
      // affect it.
      final SortedSet<Integer> selection = new TreeSet<>(state.getSelectedClusters());
      // With assertions disabled, a wrong selection is logged and null is returned.
      assert selection.size() == 1;
      if (selection.size() != 1) {
         Log.logObject("Edit transform window shouldn't be enabled");
         return null;
      }

      final int selectedCluster = selection.first();
      return new EditTransformTask(_window, selectedCluster);
   }

   @Override
   public void run() {
      super.run();
      FxThreads.assertThread(false);

      final DocumentState state = window.getState();
      final String className = this.getClass().getName();
      final Compound compound = state.getCompound();
      Preconditions.checkNotNull(compound);
      try {
         // Ended in finally, so the operation is closed even if the dialog or execute throws.
         state.beginOperation(className);

         // If selection has changed, don't do anything and just go home.
         final SortedSet<Integer> selection = new TreeSet<>(state.getSelectedClusters());
         if (selection.size() != 1) {
            setSilent(true);
         } else if (selection.first() != transformIndex) {
            setSilent(true);
         }

         if (!isSilent()) {
            final Expression[] result =
                  new EvaluateTask(window, compound, transformIndex).getDialog().getResult();
            if (result == null) setSilent(true);
            else {
               // Compared by reference: only the two infinity constants together mean no bounds.
               if (result[0] == Expression.NEGATIVE_INFINITY && result[1] == Expression.POSITIVE_INFINITY) {
                  // Unbounded transform.
                  transform = Transform.create(window);
               } else {
                  // Bounded transform.
                  transform = Transform.create(window, compound, transformIndex, result[0], result[1], true);
               }
               window.execute(transform);
            }
         }
      } finally {
         state.endOperation(className);
      }
   }

   private final Document window;
   private final int transformIndex;
   /**
    * Also stays null when the selection changed before run.
    */
   private Transform transform; // null if cancelled.

}
