/*
 * Runs a fixed sequence of XML correction plugins over one parsed document. The constructor builds
 * the immutable plugin list once, and handleQuirks walks it in order. It skips plugins marked with
 * QuirkIgnore and filters the rest by the products listed in their QuirkConfig annotation. Every
 * plugin edits the same Document object, so each one sees the changes made by those before it.
 * When trace logging is on, the full document is serialized before and after the phase so the two
 * can be compared.
 */
package com.nornetec.arielle.quirks.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.annotations.QuirkIgnore;
import com.nornetec.arielle.quirks.plugins.ExecutionStateMissingQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.LibreOfficeOpenClDeviceQuirksPlugin;
import com.nornetec.arielle.quirks.plugins.ProductTagQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.RemoveNotSelectedWorkloadSetsIosQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.ResultTypeQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.ResultsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoFromLegacyTestVersionsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TestInfoWorkloadSetsFromSetNamesQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TopLevelScoreNamesQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.TopLevelScoresSelectedOnlyQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadNamesWithPresetQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadOutputElementQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadOutputOpenclQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNames3dmWinNoPOrCQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNamesIosIceStormQuirkPlugin;
import com.nornetec.arielle.quirks.plugins.WorkloadSetNamesWithPresetQuirkPlugin;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Named
public class QuirksModeImpl implements QuirksMode {
  private static final Logger log = LoggerFactory.getLogger(QuirksModeImpl.class);

  /**
   * Fixed at construction and immutable afterwards; its order is the order in which the plugins
   * run.
   */
  private final ImmutableList<QuirkPlugin> plugins;
  public QuirksModeImpl () {
    ImmutableList.Builder<QuirkPlugin> builder = new ImmutableList.Builder<>();
    builder.add(new ProductTagQuirkPlugin());
    builder.add(new WorkloadSetNamesIosIceStormQuirkPlugin());
    builder.add(new WorkloadSetNames3dmWinNoPOrCQuirkPlugin());
    builder.add(new ResultsQuirkPlugin());
    builder.add(new TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin());
    builder.add(new TestInfoWorkloadSetsFromSetNamesQuirkPlugin());
    builder.add(new TestInfoFromLegacyTestVersionsQuirkPlugin());
    builder.add(new RemoveNotSelectedWorkloadSetsIosQuirkPlugin());
    builder.add(new WorkloadOutputElementQuirkPlugin());
    builder.add(new WorkloadSetNamesWithPresetQuirkPlugin());
    builder.add(new WorkloadNamesWithPresetQuirkPlugin());
    builder.add(new WorkloadOutputOpenclQuirkPlugin());
    builder.add(new TopLevelScoreNamesQuirkPlugin());
    builder.add(new TopLevelScoresSelectedOnlyQuirkPlugin());
    builder.add(new ResultTypeQuirkPlugin());
    builder.add(new ExecutionStateMissingQuirksPlugin());
    builder.add(new LibreOfficeOpenClDeviceQuirksPlugin());
    this.plugins = builder.build();
  }

  @Override
  public void handleQuirks(Document document, Product product) {
    // The guard means the whole document is turned into a string only when trace output will
    // actually be written.
    if (log.isTraceEnabled()) {
      String documentToString = XmlUtil.documentToString(document);
      log.trace("XML before Quirks phase.");
      log.trace(documentToString);
    }

    for (QuirkPlugin plugin : this.plugins) {
      Class<? extends QuirkPlugin> quirkPluginClass = plugin.getClass();
      // A QuirkIgnore annotation disables a plugin for every product, whatever its QuirkConfig
      // says.
      if (quirkPluginClass.getAnnotation(QuirkIgnore.class) != null) {
        continue;
      }
      QuirkConfig quirkConfig = quirkPluginClass.getAnnotation(QuirkConfig.class);
      // Without QuirkConfig the plugin applies to every product.
      if (quirkConfig == null) {
        plugin.handleQuirk(document, product);
      } else {
        List<Product> products = Arrays.asList(quirkConfig.value());
        // With QuirkConfig the plugin runs only when the current product is listed. For example,
        // ExecutionStateMissingQuirksPlugin runs for PCMARK_8 but not for a product absent from
        // its list.
        if (products.contains(product)) {
          plugin.handleQuirk(document, product);
        } else if ((products == null) || (products.size() == 0)) {
          plugin.handleQuirk(document, product);
        }
      }
    }
    // This second dump shows the document after every applicable plugin has edited it.
    if (log.isTraceEnabled()) {
      String documentToString = XmlUtil.documentToString(document);
      log.trace("XML after Quirks phase.");
      log.trace(documentToString);
    }


  }
}
