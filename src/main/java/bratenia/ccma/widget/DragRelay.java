package bratenia.ccma.widget;

import bratenia.ccma.ui.control.handler.ControlEventHandler4;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.Queue;

import javafx.event.Event;
import javafx.scene.input.MouseEvent;

/**
 * Provides a general way to relay mouse drag information across widget boundaries.
 */
public final class DragRelay {
    /**
     * Intercepts and delegates mouse events to indicate a mouse drag event from a source to a
     * target widget.
     * @param event the originating {@code MOUSE_PRESSED} event. It is consumed.
     * @param source the widget whose drag and release events are intercepted.
     * @param target the widget to which the drag is relayed.
     */
    public static void relayDrag(MouseEvent event, final Widget source, final Widget target) {
        Preconditions.checkArgument(target != null);
        Preconditions.checkArgument(event != null);
        Preconditions.checkArgument(event.getEventType() == MouseEvent.MOUSE_PRESSED);
        MouseEvent copy;
        
        copy = event.copyFor(event.getSource(), target);
        event.consume();
        
        final DragDelegator delegator = new DragDelegator(target);
        ControlEventHandler4<MouseEvent> filter = new ControlEventHandler4<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getEventType() == MouseEvent.MOUSE_DRAGGED) {
                    delegator.deliver(event);
                    event.consume();
                } else if (event.getEventType() == MouseEvent.MOUSE_RELEASED) {
                    MouseEvent releaseCopy = event.copyFor(event.getSource(), event.getTarget());
                    delegator.deliver(event);
                    source.removeEventFilter(MouseEvent.MOUSE_DRAGGED, this);
                    source.removeEventFilter(MouseEvent.MOUSE_RELEASED, this);
                    delegator.finish();
                    source.fireEvent(releaseCopy);
                }
            }
        };
        source.addEventFilter(MouseEvent.MOUSE_DRAGGED, filter);
        source.addEventFilter(MouseEvent.MOUSE_RELEASED, filter);
        delegator.deliver(copy);
    }
    
    /**
     * Queues mouse events retargeted to the drag target and delivers them once the target can
     * receive them.
     */
    private static final class DragDelegator {
        private final Widget target;
        private final Queue pendingEvents;
        private boolean scheduled;
        private boolean finished;
        
        public DragDelegator(Widget target) {
            Preconditions.checkArgument(target != null);
            this.target = target;
            this.pendingEvents = new LinkedList<>();
        }
        
        /**
         * Intercepts and delegates a {@code MouseEvent}.
         * @param event the {@code event} to deliver to the delegated target.
         */
        public void deliver(final MouseEvent event) {
            Preconditions.checkArgument(event != null);
            MouseEvent copy;
            if (!(finished)) {
                copy = event.copyFor(event.getSource(), target);
                pendingEvents.add(copy); // do this first to preserve event order
                
                // see if we can safely flush the pending events, or if we should wait
                if (isDeliverable()) {
                    flushPending();
                } else {
                    scheduleFlush();
                }
            }
        }
        
        /**
         * Finishes the delegation, clearing any pending events.
         */
        public void finish() {
            finished = true;
            pendingEvents.clear();
        }
        
        /**
         * Delivers any pending events to the target, and clears the pending queue.
         */
        private void flushPending() {
            while (!(pendingEvents.isEmpty())) {
                target.fireEvent((Event) pendingEvents.remove());
            }
        }
        
        /**
         * Requests that the flushing of pending events be deferred until the target becomes safe to
         * receive events. Gives up after 750 ms.
         */
        private void scheduleFlush() {
            FxThreads.assertThread(true);
            if (!(scheduled)) {
                scheduled = true;
                final long startTime = System.currentTimeMillis();
                FxThreads.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (isDeliverable()) {
                            scheduled = false;
                            flushPending();
                        } else if (!(finished)) {
                            if ((System.currentTimeMillis() - startTime) < 750) {
                                FxThreads.enqueue(this); // wait for a bit longer
                            } else {
                                Log.logFormatted("WARNING: drag delegator timed out");
                                finish();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Determines whether events can safely be delivered to the drag target.
         */
        private boolean isDeliverable() {
            return target.isVisible() && (target.getParent() != null) && !(target.isMouseTransparent());
        }
    }
}
