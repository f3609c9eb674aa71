package org.eclipse.smila.datamodel;

/**
 * Creates data objects. Use {@link #DEFAULT}.
 */
public final class DataFactory {

  /** The default factory. */
  public static final DataFactory DEFAULT = new DataFactory();

  /**
   * Private constructor.
   */
  private DataFactory() {
  }

  /**
   * Creates an empty map.
   * 
   * @return a new {@link AnyMap}
   */
  public AnyMap createAnyMap() {
    return new AnyMap();
  }
}
