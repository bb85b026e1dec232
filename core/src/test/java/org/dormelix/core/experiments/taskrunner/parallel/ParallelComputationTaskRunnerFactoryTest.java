/*
 * Runs five tasks through the parallel runner with two cores. It checks that runTasks returns only
 * after all five have ended, and that the first two tasks really ran at the same time.
 */
package org.dormelix.core.experiments.taskrunner.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.dormelix.core.parameters.ParameterBlock;
import org.junit.jupiter.api.Test;

class ParallelComputationTaskRunnerFactoryTest {

  @Test
  void runsEveryTaskTwoAtOnceAndReturnsWhenAllHaveEnded() {
    // The latch opens once two tasks have counted down. Later tasks find it already open, so met
    // reaches five only if the first two ran together within the five-second wait.
    CountDownLatch together = new CountDownLatch(2);
    AtomicInteger met = new AtomicInteger();
    AtomicInteger done = new AtomicInteger();
    List<Runnable> tasks = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      tasks.add(() -> {
        together.countDown();
        try {
          // the first two only get past this in time when both run at the same time
          if (together.await(5, TimeUnit.SECONDS)) {
            met.incrementAndGet();
          }
          Thread.sleep(20);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        done.incrementAndGet();
      });
    }
    // The block asks for two cores. Because done is read right after this call, it equals five
    // only if runTasks blocks until every task has finished.
    new ParallelComputationTaskRunnerFactory()
        .create(new ParameterBlock(2, "Number of used cores")).runTasks(tasks);
    assertEquals(5, done.get());
    assertEquals(5, met.get());
  }
}
