package org.eclipse.smila.designer.pipelets;

import org.eclipse.smila.designer.json.JSONObject;

/**
 * Wrapper for the Pipelet documentation tag sublanguage. The sublanguage is used to define the pipelet's interface.
 */
public class RecordDescription {

  /**
   * Creates the description matching the {@code type} of the given JSON object.
   * 
   * @param element
   *          the JSON object
   * @return the description, or {@code null} if no type is given or the type is "any"
   */
  static final RecordDescription createDescription(final JSONObject element) {
    // "map" reads its keys from "entries" as an array, "seq" reads its element from "entries" as
    // an object, and any other named type is a plain value.
    final String type = element.asString("type");
    if (type == null) {
      return null;
    } else if ("map".equals(type)) {
      return new MapDescription(element.asArray("entries", false));
    } else if ("seq".equals(type)) {
      return new SeqDescription(element.asObject("entries", false));
    } else if ("any".equals(type)) {
      return null;
    } else {
      return new ValueDescription(element);
    }
  }

}
