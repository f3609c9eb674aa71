package org.eclipse.smila.designer.pipelets;

import org.eclipse.smila.designer.json.JSONObject;

/**
 * A wrapper for the description of a key in the {@code @...@} part of a pipelet definition.
 */
public final class KeyDescription {

  /** The key name. */
  private final String _name;

  /** A textual description of this item. */
  private final String _description;

  /** Whether this key is optional. May be omitted in the pipeline, in this case. */
  private final boolean _optional;

  /** The description of the value stored under this key. */
  private final RecordDescription _valueDescription;

  /**
   * Initializes this object using a JSON object providing the key description.
   * 
   * @param element
   *          the JSON object
   */
  public KeyDescription(final JSONObject element) {
    _name = element.asString("name");
    final String description = element.asString("description");
    _description = (description == null) ? "" : description;
    // Keys are required unless the definition sets "optional" to true.
    _optional = element.asBoolean("optional", false);

    // A "multi" key holds a sequence, and this same JSON object describes it, so "min", "max" and
    // "type" are read from the key's own entry.
    if (element.asBoolean("multi", false)) {
      _valueDescription = new SeqDescription(element);
    } else {
      // May be null when no type is given or the type is "any".
      _valueDescription = RecordDescription.createDescription(element);
    }
  }

  /**
   * Returns the key name.
   * 
   * @return the key name
   */
  public String getName() {
    return _name;
  }

  /**
   * Returns the textual description of this item.
   * 
   * @return the description, an empty string if none is given
   */
  public String getDescription() {
    return _description;
  }

  /**
   * Returns whether this key is optional (may be omitted in the pipeline).
   * 
   * @return {@code true} if this key is optional, {@code false} else
   */
  public boolean isOptional() {
    return _optional;
  }

  /**
   * @return the valueDescription
   */
  public RecordDescription getValueDescription() {
    return _valueDescription;
  }
}
