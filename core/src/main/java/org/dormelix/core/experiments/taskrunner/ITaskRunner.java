package org.dormelix.core.experiments.taskrunner;

import java.util.List;

/**
 * Runs the runs of an experiment.
 */
public interface ITaskRunner {

  /**
   * Runs every task and returns when all have ended.
   */
  void runTasks(List<Runnable> tasks);
}
