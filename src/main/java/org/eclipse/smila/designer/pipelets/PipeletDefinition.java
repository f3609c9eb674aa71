package org.eclipse.smila.designer.pipelets;

import org.eclipse.smila.designer.json.JSONObject;

/**
 * A wrapper around the pipelet meta information found in the {@code @...@} part of a pipelet's code. In the wrapper,
 * that information is represented as a tree of {@link RecordDescription} objects.
 */
public final class PipeletDefinition {

  /** The name of the pipelet's implementation class. */
  private final String _className;

  /** A textual description of the pipelet. */
  private final String _description;

  /** The description of the parameter map. */
  private final MapDescription _parameterDescription;

  /**
   * Initializes this object using a JSON object providing the pipelet information.
   * 
   * @param element
   *          the JSON object
   */
  public PipeletDefinition(final JSONObject element) {
    // The class name is stored as given; it is not checked here.
    _className = element.asString("class");
    final String description = element.asString("description");
    // The description is never null; a null one is stored as an empty string.
    _description = (description == null) ? "" : description;
    // Parameters are described as a map keyed by parameter name; a null parameter array gives a
    // description with no keys.
    _parameterDescription = new MapDescription(element.asArray("parameters", false));
  }

  /**
   * Returns the full name of the implementing class.
   * 
   * @return the name of the implementation class
   */
  public String getClassName() {
    return _className;
  }

  /**
   * Returns a textuel description of the pipelet.
   * 
   * @return the description
   */
  public String getDescription() {
    return _description;
  }

  /**
   * Returns the parameter description.
   * 
   * @return the parameter description
   */
  public MapDescription getParameterDescription() {
    return _parameterDescription;
  }

}
