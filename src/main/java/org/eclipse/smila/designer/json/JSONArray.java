package org.eclipse.smila.designer.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * JSON array.
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public final class JSONArray implements Iterable<Object>, Cloneable {

  /**
   * This iterator is used if iterating <i>only</i> through the {@link JSONObject}s of an instance of the class, not
   * the other values.
   */
  private final class JSONObjectIterator implements Iterator<JSONObject> {
    /**
     * index of next object in values list.
     * 
     */
    private int index;

    /**
     * Initiates the iterator.
     * 
     */
    public JSONObjectIterator() {
      super();
      index = findNext(0);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
      return index >= 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public JSONObject next() {
      final JSONObject next = (JSONObject) values.get(index);
      index = findNext(index + 1);
      return next;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    /**
     * @param fromIndex
     *          index of first possible entry.
     * @return index of next entry with {@link JSONObject} value or "-1" if there are no more.
     */
    private int findNext(final int fromIndex) {
      int result = fromIndex;
      while ((result < values.size()) && !(values.get(result) instanceof JSONObject)) {
        result++;
      }
      return (result < values.size()) ? result : -1;
    }

  }

  private List<Object> values = new ArrayList<Object>();

  private Iterable<JSONObject> allObjects;

  /**
   * Creates empty array.
   * 
   */
  public JSONArray() {
  }

  /**
   * Reads array from {@link JsonParser}
   * 
   * @param parser
   *          must be positioned just before array.
   * @throws IOException
   *           -
   */
  public JSONArray(final JsonParser parser) throws IOException {
    if (!parser.hasCurrentToken()) {
      parser.nextToken();
    }
    if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
      throw new JsonParseException("Expected start of array, found " + JSONObject.getTokenLabel(parser.getCurrentToken()),
              parser.getCurrentLocation());
    }
    while (parser.nextToken() != JsonToken.END_ARRAY) {
      values.add(JSONObject.readValue(parser));
    }
  }

  /**
   * @return A clone of the JSONArray. Cloning also results in cloning all {@link JSONObject}s and nested
   *         {@link JSONArray}s and adding them to the return value instead of the original instances..
   */
  @Override
  public JSONArray clone() {
    try {
      final JSONArray result = (JSONArray) super.clone();
      result.values = new ArrayList<Object>(values);
      result.allObjects = null;
      for (final ListIterator<Object> iterator = result.values.listIterator(); iterator.hasNext();) {
        final Object value = iterator.next();
        if (value instanceof JSONObject) {
          iterator.set(((JSONObject) value).clone());
        } else if (value instanceof JSONArray) {
          iterator.set(((JSONArray) value).clone());
        }
      }
      return result;
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The JSONArrays are equal if they have equal size and the values of the two instances at each position are both
   * {@code null} or are equal according to {@link Object#equals(Object)}.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof JSONArray)) {
      return false;
    }
    final JSONArray other = (JSONArray) obj;
    if (values.size() != other.values.size()) {
      return false;
    }
    // check entries at same index
    for (int i = 0; i < values.size(); i++) {
      final Object obj1 = values.get(i);
      final Object obj2 = other.values.get(i);
      if (obj1 == null ? obj2 != null : !obj1.equals(obj2)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Equal arrays have equal hash codes: it is computed from the values in order.
   */
  @Override
  public int hashCode() {
    return values.hashCode();
  }

  /**
   * Returns the {@code i}th element.
   * 
   * @param i
   *          the index {@code 0 <= i < size()}
   * @return the element, null (JSON's {@code null}) or one of
   *         <ul>
   *         <li>{@link JSONObject}</li>
   *         <li>{@link JSONArray}</li>
   *         <li>{@link String}</li>
   *         <li>{@link Number}</li>
   *         <li>{@link Boolean}</li>
   *         </ul>
   */
  public Object get(final int i) {
    return values.get(i);
  }

  /**
   * @see List#size()
   * @return The number of elements.
   */
  public int size() {
    return values.size();
  }

  /**
   * @see List#iterator()
   * @return An iterator over all items in order of appearance.
   */
  @Override
  public Iterator<Object> iterator() {
    return values.iterator();
  }

  /**
   * Returns the index of a value.
   * 
   * @param value
   *          including {@code null}.
   * @return index if found, -1 otherwise.
   */
  public int indexOf(final Object value) {
    return values.indexOf(value);
  }

  /**
   * Returns the index of the first {@link JSONObject} having a certain value at the given key.
   * 
   * @param key
   *          key to be checked.
   * @param value
   *          including {@code null}.
   * @return index if found, -1 otherwise.
   */
  public int indexOf(final String key, final Object value) {
    for (int i = 0; i < values.size(); i++) {
      final Object obj = values.get(i);
      if (obj instanceof JSONObject) {
        final Object value2 = ((JSONObject) obj).get(key);
        if (value == null ? value2 == null : value.equals(value2)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * @return An {@link Iterable} that returns all {@link JSONObject}s directly contained in the array.
   */
  public Iterable<JSONObject> allObjects() {
    if (allObjects == null) {
      allObjects = new Iterable<JSONObject>() {
        @Override
        public Iterator<JSONObject> iterator() {
          return new JSONObjectIterator();
        }
      };
    }
    return allObjects;
  }

  /**
   * Adds a value in the end ov the array.
   * 
   * @param value
   *          non-null value.
   */
  public void add(final Boolean value) {
    values.add(value);
  }

  /**
   * Inserts a value at the given index.
   * 
   * @param i
   *          index to insert at.
   * @param value
   *          non-null value.
   */
  public void add(final int i, final Boolean value) {
    values.add(i, value);
  }

  /**
   * Adds a value in the end ov the array.
   * 
   * @param value
   *          non-null value.
   */
  public void add(final Number value) {
    values.add(value);
  }

  /**
   * Inserts a value at the given index.
   * 
   * @param i
   *          index to insert at.
   * @param value
   *          non-null value.
   */
  public void add(final int i, final Number value) {
    values.add(i, value);
  }

  /**
   * Adds a value in the end ov the array.
   * 
   * @param value
   *          non-null value.
   */
  public void add(final String value) {
    values.add(value);
  }

  /**
   * Inserts a value at the given index.
   * 
   * @param i
   *          index to insert at.
   * @param value
   *          non-null value.
   */
  public void add(final int i, final String value) {
    values.add(i, value);
  }

  /**
   * Adds a value in the end ov the array.
   * 
   * @param value
   *          non-null value.
   */
  public void add(final JSONObject value) {
    values.add(value);
  }

  /**
   * Inserts a value at the given index.
   * 
   * @param i
   *          index to insert at.
   * @param value
   *          non-null value.
   */
  public void add(final int i, final JSONObject value) {
    values.add(i, value);
  }

  /**
   * Adds a value in the end ov the array.
   * 
   * @param value
   *          non-null value.
   */
  public void add(final JSONArray value) {
    values.add(value);
  }

  /**
   * Inserts a value at the given index.
   * 
   * @param i
   *          index to insert at.
   * @param value
   *          non-null value.
   */
  public void add(final int i, final JSONArray value) {
    values.add(i, value);
  }

  /**
   * Adds a {@code null} value in the end of the array.
   */
  public void addNull() {
    values.add(null);
  }

  /**
   * Adds a {@code null} value at the given index.
   * 
   * @param i
   *          index to insert at.
   */
  public void addNull(final int i) {
    values.add(i, null);
  }

  /**
   * Adds all entries from the other array to the end of this one.
   * 
   * @param other
   *          -
   */
  public void addAll(final JSONArray other) {
    values.addAll(other.values);
  }

  /**
   * Removes an item from the array.
   * 
   * @param i
   *          index of item.
   * @return The removed item.
   */
  public Object remove(final int i) {
    return values.remove(i);
  }

  /**
   * Removes the first occurence of a value.
   * 
   * @param value
   *          including {@code null}.
   * @return {@code true} if removed, {@code false} if value could not be found.
   */
  public boolean remove(final Object value) {
    // consider special case: value is found by reference, but not via equals(Object); prefer reference
    for (int i = 0; i < values.size(); i++) {
      if (values.get(i) == value) {
        values.remove(i);
        return true;
      }
    }
    return values.remove(value);
  }

  /**
   * Writes the values to the generator.
   * 
   * @param generator
   *          -
   * @throws IOException
   *           -
   */
  public void writeTo(final JsonGenerator generator) throws IOException {
    generator.writeStartArray();
    for (final Object value : values) {
      JSONObject.writeValue(generator, value);
    }
    generator.writeEndArray();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return toString(new StringBuilder(values.size() * 10 + 2)).toString();
  }

  /**
   * Called from {@link #toString()} and {@link JSONObject#toString(StringBuilder)}.
   * 
   * @param result
   *          StringBuilder to be filled.
   * @return result for chaining
   */
  @SuppressWarnings("PMD.AvoidReassigningParameters")
  StringBuilder toString(final StringBuilder result) {
    result.append('[');
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) {
        result.append(',');
      }
      JSONObject.toString(result, values.get(i));
    }
    return result.append(']');
  }
}
