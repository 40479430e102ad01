/*
 * Exercises CommandInvoker and DispatchQueue with a counting command, Add, whose run logs whether
 * it is on the thread its blocking flag asks for. The first test runs two adds, undoes and redoes
 * both, and checks the sum, both ends of the history, the run order and the listener count. The
 * second makes a command fail and checks that the error command runs and the history empties. The
 * third checks error reporting and stop behaviour on a bare DispatchQueue. Each invoker is stopped
 * in a finally block.
 */
package bratenia.utils.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.utils.fxthread.FxThreads;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test method fails if it runs longer than 20 seconds, which bounds the waits and polling
 * below.
 */
@Timeout(20)
class CommandInvokerTest {

    /** Adds to a counter; blocking commands run on the FX thread, the others on the command thread. */
    private static final class Add extends BaseCommand {
        /**
         * The shared counter. Every run adds delta to it, so its value shows which commands have
         * run.
         */
        private final AtomicInteger target;
        private final int delta;
        private final List<String> log;
        private final CommandInvoker invoker;

        Add(final AtomicInteger target, final int delta, final boolean onFx, final List<String> log,
            final CommandInvoker invoker) {
            // The onFx flag goes to BaseCommand and comes back as isBlockingAllowed, which both
            // run and getInverse rely on.
            super(onFx, true);
            this.target = target;
            this.delta = delta;
            this.log = log;
            this.invoker = invoker;
        }

        @Override
        public void run() {
            super.run();
            // A delta of 0 serves as the failing command.
            if (delta == 0) {
                throw new IllegalStateException("boom");
            }
            // Blocking commands must run on the FX thread and others on the invoker's command
            // thread. A wrong thread is logged rather than thrown, so the log assertion is what
            // exposes it.
            final boolean right = isBlockingAllowed() ? FxThreads.isFxThread() : invoker.isOnCommandThread();
            log.add(delta + (right ? " on its thread" : " on the wrong thread"));
            target.addAndGet(delta);
        }

        @Override
        public Command getInverse() {
            // The inverse negates delta and keeps the thread choice, so undoing a +2 FX command
            // runs a -2 FX command.
            return new Add(target, -delta, isBlockingAllowed(), log, invoker);
        }
    }

    @Test
    void undoesAndRedoesThroughTheInvoker() {
        // No error command is passed here, unlike in the failing test.
        final CommandInvoker invoker = new CommandInvoker("test", null);
        final AtomicInteger value = new AtomicInteger();
        final List<String> log = new CopyOnWriteArrayList<>();
        final AtomicInteger notified = new AtomicInteger();
        invoker.addListener(command -> notified.incrementAndGet());
        try {
            invoker.executeAndWait(new Add(value, 5, false, log, invoker));
            invoker.executeAndWait(new Add(value, 2, true, log, invoker));
            assertEquals(7, value.get());

            invoker.undo();
            assertEquals(5, value.get());
            invoker.undo();
            assertEquals(0, value.get());
            assertNull(invoker.getUndoHistory().peekUndo());

            invoker.redo();
            invoker.redo();
            assertEquals(7, value.get());
            assertNull(invoker.getUndoHistory().peekRedo());
            // After both redos, the top of the undo side is the -2 inverse, so the history holds
            // the command that undo would run next.
            assertEquals(-2, ((Add) invoker.getUndoHistory().peekUndo()).delta);

            assertEquals(List.of("5 on its thread", "2 on its thread", "-2 on its thread", "-5 on its thread",
                "5 on its thread", "2 on its thread"), log);
            // Two executes, two undos and two redos give six listener calls.
            assertEquals(6, notified.get());
        } finally {
            invoker.stop();
        }
    }

    @Test
    void aFailedCommandClearsTheHistoryAndRunsTheErrorCommand() throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        final Command errorCommand = new BaseCommand(false, false) {
            @Override
            public void run() {
                handled.countDown();
            }
        };
        final CommandInvoker invoker = new CommandInvoker("failing", errorCommand);
        final AtomicInteger value = new AtomicInteger();
        try {
            // The first add succeeds and enters the history. The second, with delta 0, throws.
            invoker.executeAndWait(new Add(value, 1, false, new CopyOnWriteArrayList<>(), invoker));
            invoker.executeAndWait(new Add(value, 0, false, new CopyOnWriteArrayList<>(), invoker));
            assertTrue(handled.await(10, TimeUnit.SECONDS));
            // The earlier successful add is gone as well, because the failure clears the whole
            // undo history.
            assertNull(invoker.getUndoHistory().peekUndo());
        } finally {
            invoker.stop();
        }
    }

    @Test
    void invokeAndWaitReportsErrorsAndDoesNotHangOnAStoppedQueue() throws Exception {
        final DispatchQueue queue = new DispatchQueue("TestQueue");
        // An exception thrown by the task reaches the caller wrapped in InvocationTargetException,
        // with the original as its cause.
        final InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> queue.invokeAndWait(() -> { throw new IllegalArgumentException("bad"); }));
        assertEquals("bad", e.getCause().getMessage());

        queue.stop();
        // The call to stop does not wait, so the queue is polled until it reports that it has
        // stopped.
        while (!queue.isStopped()) {
            Thread.sleep(10);
        }
        // On a stopped queue, invokeAndWait throws InterruptedException instead of blocking.
        assertThrows(InterruptedException.class, () -> queue.invokeAndWait(() -> { }));
        assertFalse(queue.isCurrentThread(Thread.currentThread()));
    }
}
