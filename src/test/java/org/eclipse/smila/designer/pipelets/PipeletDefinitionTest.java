package org.eclipse.smila.designer.pipelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.eclipse.smila.designer.json.JSONObjectTest;
import org.eclipse.smila.designer.pipelets.ValueDescription.Type;
import org.junit.Test;

/**
 * Tests the definition tree read from JSON.
 */
public class PipeletDefinitionTest {

  /**
   * Reads a definition from JSON text.
   * 
   * @param parameters
   *          JSON text of the parameter array, with ' for "
   * @return the parameter keys
   * @throws Exception
   *           if the text is no JSON
   */
  private static Map<String, KeyDescription> keys(final String parameters) throws Exception {
    final PipeletDefinition definition =
      new PipeletDefinition(JSONObjectTest.parse("{'class':'a.B','parameters':" + parameters + "}"));
    assertEquals("a.B", definition.getClassName());
    assertEquals("", definition.getDescription());
    return definition.getParameterDescription().getKeys();
  }

  /**
   * Map keys by name, optional keys, nested map and seq types from {@code entries}, {@code any} and no type.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void readsStructure() throws Exception {
    final Map<String, KeyDescription> keys = keys("[{'name':'m','description':'d','optional':true,'type':'map',"
      + "'entries':[{'name':'k','type':'long'},{'type':'string'}]},{'name':'s','type':'seq','entries':"
      + "{'min':2,'type':'map','entries':[{'name':'x'}]}},{'name':'a','type':'any'},{'name':'n'},{'description':'x'}]");
    assertEquals(4, keys.size());
    final KeyDescription map = keys.get("m");
    assertEquals("d", map.getDescription());
    assertTrue(map.isOptional());
    assertFalse(keys.get("s").isOptional());
    final Map<String, KeyDescription> entries = ((MapDescription) map.getValueDescription()).getKeys();
    assertEquals(1, entries.size());
    assertEquals(Type.LONG, ((ValueDescription) entries.get("k").getValueDescription()).getType());
    final SeqDescription seq = (SeqDescription) keys.get("s").getValueDescription();
    assertEquals(2, seq.getMin());
    assertEquals(-1, seq.getMax());
    assertTrue(((MapDescription) seq.getElementDescription()).getKeys().containsKey("x"));
    assertNull(keys.get("a").getValueDescription());
    assertNull(keys.get("n").getValueDescription());
  }

  /**
   * A {@code multi} key is a seq with min and max, whose element is described by the key itself.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void readsMultiKeyAsSeq() throws Exception {
    final Map<String, KeyDescription> keys =
      keys("[{'name':'m','multi':true,'min':1,'max':3,'type':'double'},{'name':'e','multi':'true'}]");
    final SeqDescription seq = (SeqDescription) keys.get("m").getValueDescription();
    assertEquals(1, seq.getMin());
    assertEquals(3, seq.getMax());
    assertEquals(Type.DOUBLE, ((ValueDescription) seq.getElementDescription()).getType());
    final SeqDescription untyped = (SeqDescription) keys.get("e").getValueDescription();
    assertEquals(-1, untyped.getMin());
    assertNull(untyped.getElementDescription());
  }

  /**
   * Value types with fallback to STRING, default, pattern, and values as items.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void readsValues() throws Exception {
    final Map<String, KeyDescription> keys = keys("[{'name':'b','type':'boolean','default':'true','pattern':'a+'},"
      + "{'name':'t','type':'text','pattern':'(','values':['x',2,{'value':'y','description':'why'},{'description':'n'}]},"
      + "{'name':'d','type':'datetime','values':[]}]");
    final ValueDescription b = (ValueDescription) keys.get("b").getValueDescription();
    assertEquals(Type.BOOLEAN, b.getType());
    assertEquals("true", b.getDefaultValue());
    assertTrue(b.getPattern().matcher("aa").matches());
    assertTrue(b.getItems().isEmpty());
    final ValueDescription t = (ValueDescription) keys.get("t").getValueDescription();
    assertEquals(Type.STRING, t.getType());
    assertNull(t.getDefaultValue());
    assertNull(t.getPattern());
    assertEquals(3, t.getItems().size());
    assertEquals("", t.getItems().get("x").getDescription());
    assertEquals("2", t.getItems().get("2").getValue());
    assertEquals("why", t.getItems().get("y").getDescription());
    assertEquals(Type.DATETIME, ((ValueDescription) keys.get("d").getValueDescription()).getType());
  }
}
