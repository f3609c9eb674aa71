/*
 * Turns a JSON array of key objects into a read-only map from key name to KeyDescription, one
 * level of the description tree.
 */
package org.eclipse.smila.designer.pipelets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.smila.designer.json.JSONArray;
import org.eclipse.smila.designer.json.JSONObject;

/**
 * Descriptor of a map data structure.
 * 
 */
public final class MapDescription extends RecordDescription {

  /** The keys map. */
  private final Map<String, KeyDescription> _keys;

  /**
   * Constructor.
   * 
   * @param elements
   *          the elements
   */
  public MapDescription(final JSONArray elements) {
    final Map<String, KeyDescription> keys = new HashMap<String, KeyDescription>();
    // A missing array gives an empty map, not null.
    if (elements != null) {
      for (JSONObject child : elements.allObjects()) {
        KeyDescription key = new KeyDescription(child);
        // Nameless keys are dropped; a repeated name keeps the last entry.
        if (key.getName() != null) {
          keys.put(key.getName(), key);
        }
      }
    }
    _keys = Collections.unmodifiableMap(keys);
  }

  /**
   * @return the keys
   */
  public Map<String, KeyDescription> getKeys() {
    return _keys;
  }

}
