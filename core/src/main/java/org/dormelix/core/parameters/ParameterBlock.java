package org.dormelix.core.parameters;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value and named sub-blocks.
 */
public class ParameterBlock implements Serializable {

  private static final long serialVersionUID = 1L;

  private Object value;

  private final Map<String, ParameterBlock> subBlocks = new LinkedHashMap<>();

  public ParameterBlock() {
  }

  public ParameterBlock(Object value) {
    this.value = value;
  }

  /**
   * An empty block with one sub-block {@code name} holding {@code value}.
   */
  public ParameterBlock(Object value, String name) {
    addSubBlock(name, value);
  }

  /**
   * Adds a sub-block; a {@link ParameterBlock} value becomes the sub-block itself.
   */
  public void addSubBlock(String name, Object value) {
    subBlocks.put(name, value instanceof ParameterBlock ? (ParameterBlock) value
        : new ParameterBlock(value));
  }

  public ParameterBlock getSubBlock(String name) {
    return subBlocks.get(name);
  }

  /**
   * @return the value of the sub-block, or null when there is no such sub-block
   */
  public Object getSubBlockValue(String name) {
    ParameterBlock block = subBlocks.get(name);
    return block == null ? null : block.getValue();
  }

  public Object getValue() {
    return value;
  }
}
