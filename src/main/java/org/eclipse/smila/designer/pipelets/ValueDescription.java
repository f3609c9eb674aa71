package org.eclipse.smila.designer.pipelets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.smila.designer.json.JSONArray;
import org.eclipse.smila.designer.json.JSONObject;

/**
 * Descriptor of a piece of non-structured data of various types.
 * 
 */
public class ValueDescription extends RecordDescription {

  /**
   * The type.
   */
  public enum Type {

    /** string. */
    STRING,

    /** long. */
    LONG,

    /** double. */
    DOUBLE,

    /** boolean. */
    BOOLEAN,

    /** date. */
    DATE,

    /** datetime. */
    DATETIME

  };

  /** The type. */
  private final Type _type;

  /** The default value. */
  private final String _defaultValue;

  /** The acceptable pattern. */
  private final Pattern _pattern;

  /** The predefined frequent values (if any). */
  private final Map<String, ItemDescription> _items;

  /**
   * Constructor.
   * 
   * @param element
   *          the element
   */
  public ValueDescription(final JSONObject element) {
    Type type;
    try {
      // The type name is upper-cased, so "long" gives LONG; a missing or unknown type, such as
      // "text", falls back to STRING.
      type = Type.valueOf(element.asString("type").toUpperCase());
    } catch (final RuntimeException ex) {
      type = Type.STRING;
    }
    _type = type;

    // The default is kept as raw text, whatever the type.
    _defaultValue = element.asString("default");

    final String patternString = element.asString("pattern");
    if (patternString == null) {
      _pattern = null;
    } else {
      Pattern pattern;
      try {
        // An invalid regular expression leaves no pattern instead of failing the whole definition.
        pattern = Pattern.compile(patternString);
      } catch (final PatternSyntaxException ex) {
        pattern = null;
      }
      _pattern = pattern;
    }

    final JSONArray values = element.asArray("values", false);
    // With no values the item map is empty and read-only.
    if ((values == null) || (values.size() == 0)) {
      _items = Collections.emptyMap();
    } else {
      final Map<String, ItemDescription> items = new HashMap<String, ItemDescription>();
      for (Object childElement : values) {
        final ItemDescription item = new ItemDescription(childElement);
        // Items without a value are dropped; the map is keyed by value, so a duplicate value keeps
        // the later item.
        if (item.getValue() != null) {
          items.put(item.getValue(), item);
        }
      }
      _items = Collections.unmodifiableMap(items);
    }
  }

  /**
   * @return the type
   */
  public Type getType() {
    return _type;
  }

  /**
   * @return the defaultValue
   */
  public String getDefaultValue() {
    return _defaultValue;
  }

  /**
   * @return the pattern
   */
  public Pattern getPattern() {
    return _pattern;
  }

  /**
   * @return the items
   */
  public Map<String, ItemDescription> getItems() {
    return _items;
  }

}
