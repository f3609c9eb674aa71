package org.eclipse.smila.designer.pipelets;

import org.eclipse.smila.designer.json.JSONObject;

/**
 * Descriptor of a seq (sequence) data structure. Seqs define sequences of data - which have a type - in a pipelet's
 * interface, optionally specifying a minimum and a maximum length.
 */
public final class SeqDescription extends RecordDescription {

  /** The minimum length. */
  private final int _min;

  /** The maximum length. */
  private final int _max;

  /** The element's type. */
  private final RecordDescription _elementDescription;

  /**
   * Initializes this object with a JSON object containing min, max and the element type description.
   * 
   * @param element
   *          the JSON object
   */
  public SeqDescription(final JSONObject element) {
    // A null object means no bounds and an element of any type; -1 means no limit on that side.
    if (element != null) {
      _min = element.asNumber("min", -1).intValue();
      _max = element.asNumber("max", -1).intValue();
      // The element type comes from "type" on this same object, so a seq of maps reads the map's
      // keys from this object's "entries".
      _elementDescription = RecordDescription.createDescription(element);
    } else {
      _min = -1;
      _max = -1;
      _elementDescription = null;
    }
  }

  /**
   * Return the lower limit (-1 for none).
   * 
   * @return minimum length
   */
  public int getMin() {
    return _min;
  }

  /**
   * Return the upper limit (-1 for none).
   * 
   * @return maximum length
   */
  public int getMax() {
    return _max;
  }

  /**
   * The type (may be null for "any").
   * 
   * @return the element type
   */
  public RecordDescription getElementDescription() {
    return _elementDescription;
  }

}
