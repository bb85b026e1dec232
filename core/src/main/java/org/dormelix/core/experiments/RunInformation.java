package org.dormelix.core.experiments;

public class RunInformation {

  private double computationTaskRunTime;

  /**
   * @return the wall-clock seconds the run took
   */
  public double getComputationTaskRunTime() {
    return computationTaskRunTime;
  }

  void setComputationTaskRunTime(double seconds) {
    computationTaskRunTime = seconds;
  }
}
