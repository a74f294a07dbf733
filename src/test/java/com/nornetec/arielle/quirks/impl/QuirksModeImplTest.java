package com.nornetec.arielle.quirks.impl;

import static org.junit.Assert.assertEquals;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.util.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Document;

public class QuirksModeImplTest {

  /**
   * Plugins run only for the products their QuirkConfig lists: a legacy run XML without product
   * and execution state gets both (and empty test lists) for the app's product and nothing for a product no plugin names.
   */
  @Test
  public void pluginsRunOnlyForTheirProducts() {
    String legacy = "<benchmark><application_info/><test_info/></benchmark>";

    Document android = XmlUtil.stringToDocument(legacy);
    new QuirksModeImpl().handleQuirks(android, Product.DM_ANDROID);
    assertEquals("<benchmark><application_info/><test_info><benchmark_tests/><workload_sets/>"
        + "</test_info><product>dma</product><execution_state fsm_state=\"NOT_STARTED\"/></benchmark>", body(android));

    Document other = XmlUtil.stringToDocument(legacy);
    new QuirksModeImpl().handleQuirks(other, Product.PCM_ANDROID);
    assertEquals(legacy, body(other));
  }

  /**
   * Reading a run again keeps the result type that its primary result already carries.
   */
  @Test
  public void knownResultTypeOfAPrimaryResultStays() {
    Document run = XmlUtil.stringToDocument("<benchmark><application_info/><test_info/><sets><set><name>IceStormGt1C</name><workloads>"
        + "<workload><name>IceStormGt1C</name><results><result>"
        + "<primary_result result_type=\"IceStormGt1Custom\">5</primary_result>"
        + "</result></results></workload></workloads></set></sets></benchmark>");
    new QuirksModeImpl().handleQuirks(run, Product.DM_ANDROID);
    assertEquals("IceStormGt1Custom",
        XmlUtil.findElementsXpath(run, "//primary_result").get(0).getAttribute("result_type"));
  }

  private static String body(Document document) {
    return XmlUtil.documentToString(document).replaceFirst("^<\\?xml[^>]*>", "");
  }
}
