package org.eclipse.smila.designer.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.junit.Test;

/**
 * Tests the JSON model.
 */
public class JSONObjectTest {

  /**
   * Parses JSON text.
   * 
   * @param text
   *          JSON text
   * @return the object
   * @throws IOException
   *           if it is no JSON object
   */
  public static JSONObject parse(final String text) throws IOException {
    return new JSONObject(new JsonFactory().createJsonParser(text.replace('\'', '"')));
  }

  /**
   * Text is read into objects and arrays, and written back the same.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void parsesAndWritesBack() throws Exception {
    final JSONObject object = parse("{'s':'x','l':1,'d':1.5,'b':true,'n':null,'a':[1,'y',{'o':[]}],'m':{}}");
    assertEquals(Long.valueOf(1), object.get("l"));
    assertEquals(Double.valueOf(1.5), object.get("d"));
    assertEquals("null", object.asString("n"));
    final JSONArray array = object.asArray("a", false);
    assertEquals("y", array.get(1));
    assertEquals(new JSONArray(), ((JSONObject) array.get(2)).get("o"));
    final String pretty = object.toPrettyString();
    assertEquals(pretty, new String(object.toByteArray(), "UTF-8"));
    assertEquals(object, parse(pretty));
    assertEquals("{s:\"x\",l:1,d:1.5,b:true,n:null,a:[1,\"y\",{o:[]}],m:{}}", object.toString());
  }

  /**
   * A duplicate key and input that is no object are rejected.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void rejectsDuplicateKeyAndNoObject() throws Exception {
    for (final String text : new String[] { "{'a':1,'a':2}", "[1]", "", "{'a':}" }) {
      try {
        parse(text);
        fail(text);
      } catch (final JsonParseException e) {
        // expected
      }
    }
  }

  /**
   * Deep putAll joins nested objects and arrays; a shallow one replaces them.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void putAllDeepJoins() throws Exception {
    final JSONObject object = parse("{'o':{'a':1,'p':{'x':1}},'a':[1],'v':1}");
    object.putAll(parse("{'o':{'b':2,'p':{'y':2}},'a':[2],'v':{'z':3}}"), true);
    assertEquals(parse("{'o':{'a':1,'p':{'x':1,'y':2},'b':2},'a':[1,2],'v':{'z':3}}"), object);
    object.putAll(parse("{'o':{'c':3},'a':[3]}"));
    assertEquals(parse("{'o':{'c':3},'a':[3],'v':{'z':3}}"), object);
  }

  /**
   * A clone is independent of its original, nested objects and arrays too, and iterates its own objects.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void cloneIsIndependent() throws Exception {
    final JSONObject original = parse("{'o':{'a':1},'a':[{'b':2}]}");
    assertEquals(original.asArray("a", false).get(0), original.asArray("a", false).allObjects().iterator().next());
    final JSONObject clone = original.clone();
    assertEquals(original, clone);
    clone.asObject("o", false).put("a", 2);
    ((JSONObject) clone.asArray("a", false).get(0)).remove("b");
    clone.asArray("a", false).add(3);
    assertEquals(parse("{'o':{'a':1},'a':[{'b':2}]}"), original);
    assertSame(clone.asArray("a", false).get(0), clone.asArray("a", false).allObjects().iterator().next());
  }

  /**
   * Equal objects have the same entries in the same order, and equal objects and arrays the same hash code.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void equalsMindsOrder() throws Exception {
    assertEquals(parse("{'a':1,'b':null}"), parse("{'a':1,'b':null}"));
    assertFalse(parse("{'a':1,'b':2}").equals(parse("{'b':2,'a':1}")));
    assertFalse(parse("{'a':null}").equals(parse("{'a':1}")));
    assertFalse(parse("{'a':[1,2]}").equals(parse("{'a':[2,1]}")));
    final Set<Object> set = new HashSet<Object>(Arrays.asList(parse("{'a':[{'b':1}]}"), parse("{'a':[{'b':1}]}")));
    set.add(parse("{'a':[{'b':1}]}").asArray("a", false));
    set.add(parse("{'a':[{'b':1}]}").asArray("a", false));
    assertEquals(2, set.size());
  }

  /**
   * Booleans and numbers are read from text, else the default is given.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void convertsText() throws Exception {
    final JSONObject object = parse("{'t':'true','f':'false','b':false,'x':'yes','n':'1.5','i':3,'o':{}}");
    assertEquals(Boolean.TRUE, object.asBoolean("t", null));
    assertEquals(Boolean.FALSE, object.asBoolean("f", null));
    assertEquals(Boolean.FALSE, object.asBoolean("b", null));
    assertNull(object.asBoolean("x", null));
    assertEquals(Double.valueOf(1.5), object.asNumber("n", null));
    assertEquals(Long.valueOf(3), object.asNumber("i", null));
    assertNull(object.asNumber("x", null));
    assertEquals(Integer.valueOf(7), object.asNumber("o", 7));
    assertEquals(Integer.valueOf(7), object.asNumber("missing", 7));
  }
}
