/*
 * Pins down the lookups of XmlUtil that tolerate missing input, the strict ones, and a pack and
 * unpack round trip of a serialized document. The tolerant helpers are checked with a null
 * element, a missing name and an empty element. The strict ones are checked on a fresh document
 * that has only its root.
 */
package com.nornetec.arielle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilTest {

  /**
   * The deserializers chain lookups on possibly missing elements: the find and read helpers must
   * answer null, empty or the default for them instead of throwing.
   */
  @Test
  public void missingElementsGiveNullOrEmpty() {
    // The first a has spaces around 12, to test trimming; the second a is empty; b holds a legacy
    // DoubleValue child.
    Document document = XmlUtil.stringToDocument(
        "<benchmark><a> 12 </a><a/><b><DoubleValue>1920.0</DoubleValue></b></benchmark>");
    Element root = XmlUtil.getRootElement(document, "benchmark");

    assertNull(XmlUtil.findSingleChildElement(null, "a"));
    assertNull(XmlUtil.findSingleChildElement(root, "missing"));
    assertTrue(XmlUtil.getElementChildren(null, "score").isEmpty());
    // Both a elements count, the empty one included.
    assertEquals(2, XmlUtil.getElementChildren(root, "a").size());
    assertEquals("", XmlUtil.getTrimmedTextOrEmpty(null));
    assertFalse(XmlUtil.elementIsNotEmpty(null));
    // get(1) is the empty second a, which counts as empty.
    assertFalse(XmlUtil.elementIsNotEmpty(XmlUtil.getElementChildren(root, "a").get(1)));
    // With two a children, findSingleChildElement still answers, and the element it returns trims
    // to 12.
    assertEquals(12, XmlUtil.getTrimmedIntOr(XmlUtil.findSingleChildElement(root, "a"), -1));
    assertEquals(-1, XmlUtil.getTrimmedIntOr(null, -1));
    assertEquals(7L, XmlUtil.getLongOr(root, "missing", 7L));
    // The DoubleValue text 1920.0 becomes the int 1920; the 0 is the default.
    assertEquals(1920, XmlUtil.parseLegacyDoubleValuElemToInt(XmlUtil.findSingleChildElement(root, "b"), 0));
    // findRootElement answers null when the root has another name, while getRootElement throws for
    // the same case below.
    assertNull(XmlUtil.findRootElement(document, "System_Info"));
    assertNull(XmlUtil.findSingleOrNoElementXpath(document, "/benchmark/missing"));
  }

  /**
   * The required lookups throw for what is missing.
   */
  @Test
  public void requiredElementsThrowWhenMissing() {
    Document document = XmlUtil.newDocument("benchmark");
    try {
      // The new document's root has no children, so the required name child is missing.
      XmlUtil.getSingleChildElement(document.getDocumentElement(), "name");
      throw new AssertionError("expected an exception");
    } catch (IllegalArgumentException expected) {
      // expected
    }
    try {
      XmlUtil.getRootElement(document, "System_Info");
      throw new AssertionError("expected an exception");
    } catch (IllegalArgumentException expected) {
      // expected
    }
  }

  /**
   * A run XML packed for an intent comes back as the same text; a null attribute value is
   * written as empty.
   */
  @Test
  public void packedXmlAndAttributesRoundTrip() {
    Document document = XmlUtil.newDocument("benchmark");
    Element result = XmlUtil.addElement(document.getDocumentElement(), "primary_result");
    result.setAttributeNode(XmlUtil.newAttribute(document, "unit", null));
    XmlUtil.addText(result, "12.5");
    String xml = XmlUtil.documentToString(document);

    // unpack returns bytes, which are decoded as UTF-8 before the text is parsed again.
    String unpacked = new String(XmlUtil.unpack(XmlUtil.pack(xml)), java.nio.charset.StandardCharsets.UTF_8);
    Element read = XmlUtil.findSingleElementXpath(XmlUtil.stringToDocument(unpacked), "/benchmark/primary_result");
    assertEquals("12.5", read.getTextContent());
    assertEquals("", read.getAttribute("unit"));
    // hasAttribute tells an attribute written as empty from one left out; DOM getAttribute returns
    // an empty string in both cases.
    assertTrue(read.hasAttribute("unit"));
  }
}
