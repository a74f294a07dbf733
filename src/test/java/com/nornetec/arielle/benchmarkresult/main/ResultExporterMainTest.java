/*
 * Runs ResultExporterMain end to end on a result zip built once for the class from the serialized
 * slingShotRun fixture, with every export written into a class-wide temporary folder. The tests
 * check three things: the XML export has the overall score column, the HTML export is a zip whose
 * index.html holds the run as JSON next to report.js, and a call with no input files leaves an
 * existing output file unchanged.
 */
package com.nornetec.arielle.benchmarkresult.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImplTest;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultExporterMainTest {

  @ClassRule
  public static final TemporaryFolder folder = new TemporaryFolder();

  private static File resultZip;

  /**
   * A result zip as the app writes it: the run XML first, under the name Arielle.xml.
   */
  @BeforeClass
  public static void writeResultZip() throws IOException {
    resultZip = folder.newFile("result.zip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(resultZip))) {
      zip.putNextEntry(new ZipEntry("Arielle.xml"));
      // The fixture run is serialized to an XML document and then to bytes for the single zip
      // entry.
      zip.write(XmlUtil.documentToByteArray(new JavaxDomResultXmlSerializerImpl()
          .serializeDocument(JavaxDomResultXmlSerializerImplTest.slingShotRun())));
      zip.closeEntry();
    }
  }

  private static File export(String format) throws IOException {
    // TemporaryFolder.newFile throws if the name exists, and the folder lives for the whole class,
    // so each format can be exported only once per class.
    File output = folder.newFile("out." + format);
    new ResultExporterMain().main(ImmutableList.of(
        "--format", format, "--output", output.getPath(), resultZip.getPath()));
    return output;
  }

  @Test
  public void exportsXmlWithOverallScoreColumn() throws IOException {
    String xml = Files.asCharSource(export("xml"), Charsets.UTF_8).read();

    // The whole XML is the failure message, so a failing run shows what was written.
    assertTrue(xml, xml.contains("<result_SlingShotOverallScoreJ>1234</result_SlingShotOverallScoreJ>"));
  }

  @Test
  public void leavesTheOutputFileAloneWithoutInputs() throws IOException {
    File output = folder.newFile("kept.xml");
    Files.asCharSink(output, Charsets.UTF_8).write("kept");
    // The argument list ends after the options, with no result zip path.
    new ResultExporterMain().main(ImmutableList.of("--format", "xml", "--output", output.getPath()));

    assertEquals("kept", Files.asCharSource(output, Charsets.UTF_8).read());
  }

  @Test
  public void exportsHtmlZipWhosePageCarriesTheJson() throws IOException {
    try (ZipFile zip = new ZipFile(export("html"))) {
      String page = new String(ByteStreams.toByteArray(
          zip.getInputStream(zip.getEntry("index.html"))), Charsets.UTF_8);

      // The expected strings use the spaced " : " separator, so they match only JSON written in
      // that layout.
      assertTrue(page, page.contains("\"header\" : \"Sling Shot"));
      assertTrue(page, page.contains("\"score\" : \"1234\""));
      assertTrue(zip.getEntry("report.js") != null);
    }
  }
}
