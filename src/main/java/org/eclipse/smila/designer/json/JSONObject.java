package org.eclipse.smila.designer.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * JSON object.
 * <p>
 * Supports the JSON types {@link JSONObject}, {@link JSONArray}, {@link String}, {@link Number} (either
 * {@link Integer}, {@link Long}, {@link BigInteger}, {@link Float}, {@link Double} or {@link BigDecimal}),
 * {@link Boolean} and {@code null}. When parsing, integral numbers are read as {@link Long} and floating point values
 * as {@link Double}.
 * 
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public final class JSONObject implements Iterable<Map.Entry<String, Object>>, Cloneable {

  private Map<String, Object> properties = new LinkedHashMap<String, Object>();

  /**
   * Creates empty JSONObject.
   * 
   */
  public JSONObject() {
  }

  /**
   * Reads JSONObject from {@link JsonParser}
   * 
   * @param parser
   *          must be positioned just before object.
   * @throws IOException
   *           -
   * @throws JsonParseException
   *           if passed token is not a {@link JsonToken#START_OBJECT}.
   */
  public JSONObject(final JsonParser parser) throws IOException {
    if (!parser.hasCurrentToken()) {
      parser.nextToken();
    }
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, but found "
              + JSONObject.getTokenLabel(parser.getCurrentToken()), parser.getCurrentLocation());
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
        throw new JsonParseException("Expected field name, but found " + JSONObject.getTokenLabel(parser.getCurrentToken()),
                parser.getCurrentLocation());
      }
      final String key = parser.getText();
      if (properties.containsKey(key)) {
        throw new JsonParseException("The same key is used twice: " + key, parser.getCurrentLocation());
      }
      parser.nextToken();
      properties.put(key, JSONObject.readValue(parser));
    }
  }

  /**
   * @return A clone of the JSONObject. Cloning also results in cloning all contained {@link JSONObject}s and
   *         {@link JSONArray}s and adding them to the return value instead of the original instances..
   */
  @Override
  public JSONObject clone() {
    try {
      final JSONObject result = (JSONObject) super.clone();
      result.properties = new LinkedHashMap<String, Object>(properties);
      for (final Map.Entry<String, Object> entry : result.properties.entrySet()) {
        if (entry.getValue() instanceof JSONObject) {
          entry.setValue(((JSONObject) entry.getValue()).clone());
        } else if (entry.getValue() instanceof JSONArray) {
          entry.setValue(((JSONArray) entry.getValue()).clone());
        }
      }
      return result;
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The JSONObjects are equal if they have exactly the same entries in the same order with equal keys and values, where
   * values are equal, if they are both {@code null} or equal according to {@link Object#equals(Object)}.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof JSONObject)) {
      return false;
    }
    final JSONObject other = (JSONObject) obj;
    if (properties.size() != other.properties.size()) {
      return false;
    }
    // check entries at same index
    final Iterator<Entry<String, Object>> iter1 = properties.entrySet().iterator();
    final Iterator<Entry<String, Object>> iter2 = other.properties.entrySet().iterator();
    while (iter1.hasNext() && iter2.hasNext()) {
      final Entry<String, Object> entry1 = iter1.next();
      final Entry<String, Object> entry2 = iter2.next();
      if (!entry1.getKey().equals(entry2.getKey())
              || (entry1.getValue() == null ? entry2.getValue() != null : !entry1.getValue().equals(entry2.getValue()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Equal objects have equal hash codes: it is computed from the keys and values.
   */
  @Override
  public int hashCode() {
    return properties.hashCode();
  }

  /**
   * @return Returns keys and values in insertion order.
   */
  @Override
  public Iterator<Map.Entry<String, Object>> iterator() {
    return properties.entrySet().iterator();
  }

  /**
   * @see Map#keySet()
   * @return The keys of the table.
   */
  public Set<String> keySet() {
    return properties.keySet();
  }

  /**
   * Gets the value without any silent conversion.
   * 
   * @param key
   *          -
   * @return The value of the item with the given key or {@code null} if no such item exists.
   */
  public Object get(final String key) {
    return properties.get(key);
  }

  /**
   * Gets a property as Boolean value. A string text is allowed as input.
   * 
   * @param key
   *          The key of the property.
   * @param defaultValue
   *          The default value that is to be returned if property does not exist or the value cannot be converted to a
   *          Boolean.
   * @return Either the raw Boolean value or the Boolean value given as text. Otherwise {@code defaultValue}.
   */
  public Boolean asBoolean(final String key, final Boolean defaultValue) {
    final Object value = properties.get(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof String) {
      return "true".equals(value) ? Boolean.TRUE
              : ("false".equals(value) ? Boolean.FALSE : defaultValue);
    } else {
      return defaultValue;
    }
  }

  /**
   * Gets a property as Number value. A string text is allowed as input. It is converted into a number via
   * {@link Double#parseDouble(String)} and the result is used as {@link Double}.
   * 
   * @param key
   *          The key of the property.
   * @param defaultValue
   *          The default value that is to be returned if property does not exist or the value cannot be converted to a
   *          Number.
   * @return Either the raw Number value or the textual value converted into a number or {@code defaultValue}, if the
   *         numeric value could not be parsed from the string.
   */
  public Number asNumber(final String key, final Number defaultValue) {
    final Object value = properties.get(key);
    if (value instanceof Number) {
      return (Number) value;
    } else if (value instanceof String) {
      try {
        return Double.parseDouble((String) value);
      } catch (final NumberFormatException e) {
        // parsing failed -> return default
      }
    }
    return defaultValue;
  }

  /**
   * Gets a properties value as String value. This method also works for property keys with non-String values (numbers,
   * booleans, objects, arrays; {@code "null"} is return for value {@code null}, if key is contained in properties).
   * 
   * @param key
   *          The key of the property.
   * @return The value of the property as string, {@code "null"} if the value is {@code null}, or {@code null} if no
   *         such property exists.
   */
  public String asString(final String key) {
    final Object value = properties.get(key);
    return value == null ? (properties.containsKey(key) ? "null" : null) : value.toString();
  }

  /**
   * Gets a properties value as {@link JSONObject}, optionally inserting one.
   * 
   * @param key
   *          The key of the property.
   * @param create
   *          -
   * @return If a {@link JSONObject} is contained under the given key, it is returned; if not either null or a new
   *         {@link JSONObject} if argument {@code create} is {@code true}
   */
  public JSONObject asObject(final String key, final boolean create) {
    final Object value = properties.get(key);
    if (value instanceof JSONObject) {
      return (JSONObject) value;
    }
    if (create) {
      final JSONObject newValue = new JSONObject();
      properties.put(key, newValue);
      return newValue;
    } else {
      return null;
    }
  }

  /**
   * Gets a properties value as {@link JSONArray}, optionally inserting one.
   * 
   * @param key
   *          The key of the property.
   * @param create
   *          -
   * @return If a {@link JSONArray} is contained under the given key, it is returned; if not either null or a new
   *         {@link JSONArray} if argument {@code create} is {@code true}
   */
  public JSONArray asArray(final String key, final boolean create) {
    final Object value = properties.get(key);
    if (value instanceof JSONArray) {
      return (JSONArray) value;
    }
    if (create) {
      final JSONArray newValue = new JSONArray();
      properties.put(key, newValue);
      return newValue;
    } else {
      return null;
    }
  }

  /**
   * Checks if a key is contained.
   * 
   * @param key
   *          Key to be checked.
   * @return {@code true} if key is present, {@code false} otherwise.
   */
  public boolean containsKey(final String key) {
    return properties.containsKey(key);
  }

  /**
   * Replaces a key, if the old key is present but the new is not.
   * 
   * @param key
   *          The old key to be replaced.
   * @param newKey
   *          The new key to be inserted.
   * @return {@code true} if the key was successfully replaced, {@code false} otherwise.
   */
  public boolean replaceKey(final String key, final String newKey) {
    if (!properties.containsKey(newKey) && properties.containsKey(key)) {
      final LinkedHashMap<String, Object> newProperties = new LinkedHashMap<String, Object>();
      for (final Entry<String, Object> entry : properties.entrySet()) {
        final String key2 = entry.getKey();
        newProperties.put(key.equals(key2) ? newKey : key2, entry.getValue());
      }
      properties = newProperties;
      return true;
    }
    return false;
  }

  /**
   * @return The number of properties (this does not include sub-objects).
   */
  public int size() {
    return properties.size();
  }

  /**
   * Puts a boolean property.
   * 
   * @param key
   *          Key of the property.
   * @param value
   *          Value for the property.
   * @return The value previously registered for that key or {@code null}.
   */
  public Object put(final String key, final Boolean value) {
    return properties.put(key, value);
  }

  /**
   * Puts a numeric property.
   * 
   * @param key
   *          Key of the property.
   * @param value
   *          Value for the property.
   * @return The value previously registered for that key or {@code null}.
   */
  public Object put(final String key, final Number value) {
    return properties.put(key, value);
  }

  /**
   * Puts a string property.
   * 
   * @param key
   *          Key of the property.
   * @param value
   *          Value for the property.
   * @return The value previously registered for that key or {@code null}.
   */
  public Object put(final String key, final String value) {
    return properties.put(key, value);
  }

  /**
   * Puts an object property. Note: The same object as passed is added to the table (not a copy).
   * 
   * @param key
   *          Key of the property.
   * @param value
   *          Value for the property.
   * @return The value previously registered for that key or {@code null}.
   */
  public Object put(final String key, final JSONObject value) {
    return properties.put(key, value);
  }

  /**
   * Puts an array property.
   * 
   * @param key
   *          Key of the property.
   * @param value
   *          Value for the property. Note: The same object as passed is added to the table (not a copy).
   * @return The value previously registered for that key or {@code null}.
   */
  public Object put(final String key, final JSONArray value) {
    return properties.put(key, value);
  }

  /**
   * Puts a "null" property.
   * 
   * @param key
   *          Key of the property.
   * @return The value previously registered for that key or {@code null}.
   */
  public Object putNull(final String key) {
    return properties.put(key, null);
  }

  /**
   * Removes an item from the table.
   * 
   * @param key
   *          The key of the item to be removed.
   * @return The value previously registered for that key or {@code null}
   */
  public Object remove(final String key) {
    return properties.remove(key);
  }

  /**
   * Puts a value from another JSONObject into this object. If the key exists in the other JSONObject, the value with
   * that key is overwritten (also with {@code null}); otherwise the key-value-pair with the given key is removed from
   * this object.
   * 
   * @param other
   *          Other JSONObject to take values from.
   * @param key
   *          Key of the value to be taken from the other JSONObject.
   */
  public void put(final JSONObject other, final String key) {
    final Object value = other.properties.get(key);
    if (value == null && !other.properties.containsKey(key)) {
      properties.remove(key);
    } else {
      properties.put(key, value);
    }
  }

  /**
   * Calls {@link #putAll(JSONObject, boolean)} with {@code deep==false}.
   * 
   * @param other
   *          Other JSONObject to take values from.
   */
  public void putAll(final JSONObject other) {
    putAll(other, false);
  }

  /**
   * Puts all values from another JSONObject into this one.
   * 
   * @param other
   *          Other JSONObject to take values from.
   * @param deep
   *          If true and for a key set both in this object and the other object, the associated values both are
   *          instances of {@link JSONObject} or of {@link JSONArray} and have the same type (i.e. they can be joined),
   *          the corresponding JSONObject/JSONArray is not overwritten, but the values of the other
   *          JSONObject/JSONArray are added to it.
   */
  public void putAll(final JSONObject other, final boolean deep) {
    if (other == null) {
      return;
    }
    for (final Entry<String, Object> entry : other.properties.entrySet()) {
      if (deep && (entry.getValue() instanceof JSONObject || entry.getValue() instanceof JSONArray)) {
        final Object myObject = properties.get(entry.getKey());
        if (myObject != null && myObject.getClass() == entry.getValue().getClass()) { // both are JSONObject or both are JSONArray
          if (myObject instanceof JSONObject) {
            ((JSONObject) myObject).putAll((JSONObject) entry.getValue(), true);
          } else {
            ((JSONArray) myObject).addAll((JSONArray) entry.getValue());
          }
        } else {
          properties.put(entry.getKey(), entry.getValue());
        }
      } else {
        properties.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Writes the properties and their values to the generator.
   * 
   * @param generator
   *          -
   * @throws JsonGenerationException
   *           -
   * @throws IOException
   *           -
   */
  public void writeTo(final JsonGenerator generator) throws JsonGenerationException, IOException {
    generator.writeStartObject();
    for (final Entry<String, Object> entry : properties.entrySet()) {
      generator.writeFieldName(entry.getKey());
      JSONObject.writeValue(generator, entry.getValue());
    }
    generator.writeEndObject();
  }

  /**
   * Returns the properties stored in a byte array.
   * 
   * @return -
   */
  public byte[] toByteArray() {
    try {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final JsonGenerator generator = new JsonFactory().createJsonGenerator(out, JsonEncoding.UTF8);
      generator.useDefaultPrettyPrinter(); // add pretty printer for human-readable output
      writeTo(generator);
      generator.flush();
      generator.close();
      return out.toByteArray();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the properties stored as indented string.
   * 
   * @return -
   */
  public String toPrettyString() {
    try {
      final StringWriter out = new StringWriter();
      final JsonGenerator generator = new JsonFactory().createJsonGenerator(out);
      generator.useDefaultPrettyPrinter(); // add pretty printer for human-readable output
      writeTo(generator);
      generator.flush();
      generator.close();
      return out.toString();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes a value in JSON syntax using the generator. If the value is {@code null}, JSON's {@code null} is written.
   * 
   * @param generator
   *          -
   * @param value
   *          -
   * @throws IOException
   *           -
   */
  static void writeValue(final JsonGenerator generator, final Object value) throws IOException {
    if (value instanceof String) {
      generator.writeString((String) value);
    } else if (value instanceof Number) {
      final Number number = (Number) value;
      if (number instanceof Integer) {
        generator.writeNumber(number.intValue());
      } else if (number instanceof Long) {
        generator.writeNumber(number.longValue());
      } else if (number instanceof BigInteger) {
        generator.writeNumber((BigInteger) number);
      } else if (number instanceof Float) {
        generator.writeNumber(number.floatValue());
      } else if (number instanceof BigDecimal) {
        generator.writeNumber((BigDecimal) number);
      } else {
        generator.writeNumber(number.doubleValue());
      }
    } else if (value instanceof Boolean) {
      generator.writeBoolean((Boolean) value);
    } else if (value instanceof JSONObject) {
      ((JSONObject) value).writeTo(generator);
    } else if (value instanceof JSONArray) {
      ((JSONArray) value).writeTo(generator);
    } else if (value == null) {
      generator.writeNull();
    } else {
      throw new IllegalStateException("Unexpted value type: " + value.getClass());
    }
  }

  /**
   * Reads a value supported by {@link JSONObject} from JsonParser.
   * 
   * @param parser
   *          must be positioned just before value.
   * @return One of
   *         <ul>
   *         <li>{@link JSONObject}</li>
   *         <li>{@link JSONArray}</li>
   *         <li>{@link String}</li>
   *         <li>{@link Number} (either {@link Long} or {@link Double})</li>
   *         <li>{@link Boolean}</li>
   *         <li>{@code null} (JSON's {@code null})</li>
   *         </ul>
   * @throws IOException
   *           -
   */
  static Object readValue(final JsonParser parser) throws IOException {
    switch (parser.getCurrentToken()) {
      case START_OBJECT:
        return new JSONObject(parser);
      case START_ARRAY:
        return new JSONArray(parser);
      case VALUE_STRING:
        return parser.getText();
      case VALUE_NUMBER_INT:
        return parser.getLongValue();
      case VALUE_NUMBER_FLOAT:
        return parser.getDoubleValue();
      case VALUE_TRUE:
        return Boolean.TRUE;
      case VALUE_FALSE:
        return Boolean.FALSE;
      case VALUE_NULL:
        return null;
      default:
        throw new JsonParseException("Expected value, found " + JSONObject.getTokenLabel(parser.getCurrentToken()),
                parser.getCurrentLocation());
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return toString(new StringBuilder(properties.size() * 10 + 2)).toString();
  }

  /**
   * Called from {@link #toString()} and {@link JSONArray#toString(StringBuilder)}. Assures the array/object is rendered
   * in parentheses and writes all properties and values.
   * 
   * @param result
   *          StringBuilder to be filled.
   * @return result for chaining
   */
  @SuppressWarnings("PMD.AvoidReassigningParameters")
  StringBuilder toString(final StringBuilder result) {
    boolean first = true;
    result.append('{');
    for (final Entry<String, Object> entry : properties.entrySet()) {
      if (first) {
        first = false;
      } else {
        result.append(',');
      }
      JSONObject.toString(result.append(entry.getKey()).append(':'), entry.getValue());

    }
    return result.append('}');
  }

  /**
   * Writes a value as string into the StringBuilder. Sub-objects/arrays are always written in their parenthesed form.
   * 
   * @param result
   *          StringBuilder to be filled.
   * @param value
   *          -
   */
  @SuppressWarnings("PMD.AvoidReassigningParameters")
  static void toString(final StringBuilder result, final Object value) {
    if (value instanceof String) {
      result.append('"').append(value).append('"');
    } else if (value instanceof JSONObject) {
      ((JSONObject) value).toString(result);
    } else if (value instanceof JSONArray) {
      ((JSONArray) value).toString(result);
    } else {
      result.append(value);
    }
  }

  /**
   * Gives a readable display of the token. Used for {@link JsonParseException} messages.
   * 
   * @param token
   *          -
   * @return Its label including the value if that token represents a value.
   */
  static String getTokenLabel(final JsonToken token) {
    return token == null ? "end of file" : (token.asString() != null ? token.toString() + " (" + token.asString() + ")"
            : token.toString());
  }
}
