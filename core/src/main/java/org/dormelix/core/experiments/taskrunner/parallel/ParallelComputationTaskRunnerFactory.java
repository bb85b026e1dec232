/*
 * Builds a task runner that submits every task to a fixed thread pool and then waits on them in
 * submission order. A task's failure ends the wait with an IllegalStateException wrapping its
 * cause.
 */
package org.dormelix.core.experiments.taskrunner.parallel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.dormelix.core.experiments.taskrunner.ITaskRunner;
import org.dormelix.core.experiments.taskrunner.TaskRunnerFactory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Runs as many runs at once as the parameter {@code Number of used cores} says (-1: all
 * processors).
 */
public class ParallelComputationTaskRunnerFactory extends TaskRunnerFactory {

  private static final long serialVersionUID = 1L;

  public static final String NUMBER_OF_USED_CORES = "Number of used cores";

  @Override
  public ITaskRunner create(ParameterBlock params) {
    Number cores = (Number) params.getSubBlockValue(NUMBER_OF_USED_CORES);
    // Null, zero or negative falls back to the processor count, so -1 means all processors, and 4
    // gives four threads.
    int threads = cores == null || cores.intValue() <= 0
        ? Runtime.getRuntime().availableProcessors() : cores.intValue();
    return tasks -> {
      // Each runTasks call gets a fresh pool; the shutdown in finally still lets submitted tasks
      // finish.
      ExecutorService executor = Executors.newFixedThreadPool(threads);
      try {
        List<Future<?>> running = new ArrayList<>();
        for (Runnable task : tasks) {
          running.add(executor.submit(task));
        }
        for (Future<?> run : running) {
          run.get();
        }
      } catch (InterruptedException e) {
        // Keeps the interrupt flag set and returns without waiting for the remaining tasks.
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        throw new IllegalStateException(e.getCause());
      } finally {
        executor.shutdown();
      }
    };
  }
}
