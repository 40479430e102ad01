package bratenia.ccma.spin;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.spin.context.SpinContext;

/**
 * A Spin Simulator window, as its commands see it: a chart of the spectrum with the simulation over it, the
 * simulation's context and the undo history.
 */
public interface Document extends Chart {

   /** @return the simulation, the spectrum and what is selected in them */
   SpinContext getContext();

   /** @return the undo history of the document */
   UndoStack getUndoStack();

   /** @return the chart view, whose settings the curves of the simulation are drawn with */
   default ChartPane getPlotSettings() {
      return getChartPane();
   }
}
