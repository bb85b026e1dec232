package org.dormelix.core.util;

/**
 * Measures the wall-clock time between {@link #start()} and {@link #stop()}.
 */
public class StopWatch {

  private long started;

  private long stopped;

  public void start() {
    started = System.nanoTime();
  }

  public void stop() {
    stopped = System.nanoTime();
  }

  public double elapsedSeconds() {
    return (stopped - started) / 1e9;
  }
}
