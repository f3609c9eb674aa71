package org.eclipse.smila.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map of named values, kept in the order they were put.
 */
public final class AnyMap {

  /** The values by name, in the order put. */
  private final Map<String, Object> _values = new LinkedHashMap<String, Object>();

  /**
   * Puts a string value.
   * 
   * @param name
   *          the name
   * @param value
   *          the value
   */
  public void put(final String name, final String value) {
    _values.put(name, value);
  }

  /**
   * Puts a numeric value.
   * 
   * @param name
   *          the name
   * @param value
   *          the value
   */
  public void put(final String name, final Number value) {
    _values.put(name, value);
  }

  /**
   * Returns a value.
   * 
   * @param name
   *          the name
   * @return the value put under that name, or {@code null} if none
   */
  public Object get(final String name) {
    return _values.get(name);
  }

  /**
   * Returns the names.
   * 
   * @return the names in the order put
   */
  public Set<String> keySet() {
    return _values.keySet();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return _values.toString();
  }
}
