package org.dormelix.core.experiments;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the execution listeners of an experiment.
 */
public class ExperimentExecutionController {

  /**
   * Package-private so BaseExperiment can call each listener. Copy-on-write, so a listener added
   * during an event is not called for that event and causes no error.
   */
  final List<IExperimentExecutionListener> listeners = new CopyOnWriteArrayList<>();

  public void addExecutionListener(IExperimentExecutionListener listener) {
    listeners.add(listener);
  }
}
