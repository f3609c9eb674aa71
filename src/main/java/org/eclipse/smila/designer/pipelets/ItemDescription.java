package org.eclipse.smila.designer.pipelets;

import org.eclipse.smila.designer.json.JSONObject;

/**
 * A wrapper for the description of an item withing a field definition (or the value of that item).
 */
public final class ItemDescription {

  /** The value of this item. */
  private final String _value;

  /** A textual description of this item. */
  private final String _description;

  /**
   * Initializes this object using a JSON object (whose description is expected to be an instance of
   * {@link JSONObject}). Any other object is used as the value via its string representation.
   * 
   * @param element
   *          the JSON object
   */
  public ItemDescription(final Object element) {
    // A JSON object supplies value and description separately; any other element, such as a plain
    // string or number, becomes the value with an empty description.
    if (element instanceof JSONObject) {
      final JSONObject conf = (JSONObject)element;
      _value = conf.asString("value");
      final String description = conf.asString("description");
      // The description is never null, so callers need no null check.
      _description = (description == null) ? "" : description;
    } else {
      _value = element.toString();
      _description = "";
    }
  }

  /**
   * Returns the value of this item.
   * 
   * @return the value
   */
  public String getValue() {
    return _value;
  }

  /**
   * Returns the textual description of this item.
   * 
   * @return the description, an empty string if none is given
   */
  public String getDescription() {
    return _description;
  }

}
