/*
 * Wraps the processor given at construction and hands it back through getLocal.
 */
package org.dormelix.core.processor;

public class ProcessorInformation {

  private final Processor local;

  public ProcessorInformation(Processor local) {
    this.local = local;
  }

  public Processor getLocal() {
    return local;
  }
}
