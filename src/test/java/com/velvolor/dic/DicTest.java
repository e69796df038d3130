/*
 * Loads a Dic from UTF-8 text in memory and checks what the parsed tree and its lookups return:
 * nesting by tabs, comments and blank lines, escaped values, flat dotted names, multi-line blocks,
 * references, placeholders and null for missing paths.
 */
package com.velvolor.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DicTest
{

  private static Dic load(String text) throws IOException
  {
    return new Dic(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void parsesTreeValuesAndComments() throws IOException
  {
    Dic dic = load("# comment\n"
        + "SLOT\n"
        + "\tREMAIN_SPIN==Còn\\t<%p0> lượt\n"
        + "\tCHEST\n"
        + "\t\tOPEN\n"
        + "\t\t\t1==\\u0041\n"
        + "\n"
        + "ZONENAME.tienlen==Tiến lên=ok\n"
        + "\t# indented comment\n"
        + "GUIDE=:\n"
        + ":{\n"
        + "\tline 1\n"
        + "\t\tindented\n"
        + ":}\n"
        + "LAST\n");

    // Four top-level nodes result, SLOT, ZONENAME.tienlen, GUIDE and LAST; the comments and the
    // blank line add none.
    assertEquals(4, dic.getChildList().size());
    assertEquals("LAST", dic.getChildList().get(3).getNodeName());
    assertEquals("Còn\t<%p0> lượt", dic.getString("SLOT.REMAIN_SPIN"));
    // No child is named "CHEST.OPEN", so getChild splits at the dot and looks for OPEN under
    // CHEST.
    assertEquals("A", dic.getChild("SLOT").getChild("CHEST.OPEN").getString("1"));
    assertEquals("Tiến lên=ok", dic.getString("ZONENAME.tienlen"));
    // The block's lines lose their first tab and are joined by "\n", so the second line keeps its
    // extra tab.
    assertEquals("line 1\n\tindented", dic.getString("GUIDE"));
    // SLOT has children but no value.
    assertNull(dic.getString("SLOT"));
  }

  @Test
  public void missingReferencesAndParameters() throws IOException
  {
    Dic dic = load("Menu\n"
        + "\tIdentified\n"
        + "\t\tRECHARGE==vh://recharge\n"
        + "\tAnonymous=>Menu.Identified.RECHARGE\n"
        + "LENGTH_VIOLATED==From <%p0> to <%p1> chars\n"
        + "CONFIRM==Unlock <%p>?\n");

    assertEquals("vh://recharge", dic.getString("Menu.Anonymous"));
    assertEquals("vh://recharge", dic.getChild("Menu").getChild("Anonymous").getValue());
    assertEquals("From 3 to 30 chars", dic.getString("LENGTH_VIOLATED", "3", "30"));
    assertEquals("Unlock 1,000?", dic.getString("CONFIRM", "1,000"));

    assertNull(dic.getChild("Menu.Nothing"));
    // No prefix of the path names a child, so every split fails and null results.
    assertNull(dic.getChild("Nothing.RECHARGE"));
    assertNull(dic.getString("Nothing"));
    assertTrue(dic.getChild("Menu.Identified.RECHARGE").getChildList().isEmpty());
    assertTrue(load("").getChildList().isEmpty());
  }
}
