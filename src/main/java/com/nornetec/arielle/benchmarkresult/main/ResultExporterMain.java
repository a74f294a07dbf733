/*
 * Command-line entry point that opens result zip packages and exports them together as one XML or
 * HTML file. main parses the options with Commons CLI and expands directory arguments into their
 * files through scanForFiles. It then writes a placeholder to the output path to test that it can
 * be written, and opens each input as a package through the open service. The packages go to the
 * export service in one call whose config depends on the format. Afterwards the service's errors
 * are logged with a hint about the product option, and the exported bytes replace the placeholder.
 */
package com.nornetec.arielle.benchmarkresult.main;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageOpenServiceImpl;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultExporterMain {

    Logger log = LoggerFactory.getLogger(ResultExporterMain.class);

    /**
     * exportService is asked for its errors after the export call, so the same instance has to
     * serve both calls.
     */
    private ResultPackageOpenService packageOpenService = new ResultPackageOpenServiceImpl();
    private ExportService exportService = new ExportServiceImpl();

    /**
     * Builds the option set with the static OptionBuilder API: each run of static calls sets up
     * the next option and create() ends it, so the calls for one option must stay together and in
     * this order. format and output are required, product takes an optional argument, help also
     * has the short form h, and export-untyped is a flag without an argument.
     */
    public Options getOptions() {
        Options o = new Options();

        OptionBuilder.withLongOpt("help");
        OptionBuilder.withDescription("Print this help");
        o.addOption(OptionBuilder.create('h'));

        OptionBuilder.withLongOpt("product");
        OptionBuilder.withDescription("This is only required when opening some legacy result files. "
                + "Product short name eg. pcm8, 3dm, dma, pcma may be needed to open some old broken result files.");
        OptionBuilder.hasArg();
        OptionBuilder.withType(String.class);
        o.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt("format");
        OptionBuilder.withDescription("Format to output: xml or html");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withType(String.class);
        o.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt("output");
        OptionBuilder.withDescription("Where to write the output file");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withType(String.class);
        o.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt("export-untyped");
        OptionBuilder.withDescription("If defined, untyped measurements are exported in addition to normal measurements");
        o.addOption(OptionBuilder.create());

        return o;
    }

    public static void main(String[] args) {
        new ResultExporterMain().main(ImmutableList.copyOf(args));
    }

    /**
     * Parses the arguments and runs the export. Bad or missing options print help and return
     * without throwing, while a bad product name, an unknown format, a missing file or an
     * unwritable output throws a RuntimeException.
     */
    public void main(ImmutableList<String> arguments) {
        Options options = getOptions();
        CommandLine cmd;
        try {
            CommandLineParser parser = new PosixParser();
            cmd = parser.parse(options, arguments.toArray(new String[0]));
        } catch (MissingOptionException ex) {
            System.out.println(ex.getMessage());
            System.out.println();
            printHelp(options);
            return;
        } catch (ParseException e) {
            log.error("Parsing args", e);
            printHelp(options);
            return;
        }

        if (cmd.hasOption("help")) {
            printHelp(options);
        } else {

            // Stays null when no product is given, which selects the openZip overload without a
            // product below.
            Product product = null;
            if (cmd.hasOption("product")) {
                String shortName = cmd.getOptionValue("product");
                product = Product.parseShortName(shortName);
                if (product == Product.UNKNOWN) {
                    printHelp(options);
                    throw new RuntimeException("Failed to parse product short name. " + shortName);
                }
            }

            ArrayList<File> inputFiles = new ArrayList<>();
            if (cmd.hasOption("input")) {
                File f = new File(cmd.getOptionValue("input"));
                inputFiles.add(f);
                if (cmd.getArgs().length > 0) {
                    printHelp(options);
                    throw new RuntimeException("Unrecognized arguments: " + Joiner.on(" ").join(cmd.getArgs()));
                }
            } else {
                for (String fn : cmd.getArgs()) {
                    inputFiles.add(new File(fn));
                }
            }

            // Checked before scanning, so this fires only when no arguments were given at all; an
            // empty directory argument passes this check and expands to nothing.
            if (inputFiles.size() == 0) {
                System.out.println("No input files or folders were given.");
                printHelp(options);
                return;
            }

            scanForFiles(inputFiles);

            log.info("Processing " + inputFiles.size() + " files");

            // Check that the output file is writable before starting to do something
            File outputFile = new File(cmd.getOptionValue("output"));
            try {
                // The placeholder text is replaced later only when the export returns non-null
                // bytes; otherwise it stays in the file.
                Files.asByteSink(outputFile).write("exporting".getBytes(Charsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException("Failed to write " + outputFile, e);
            }

            ImmutableList.Builder<ResultPackageAsModels> packages = new ImmutableList.Builder<>();
            for (File inputFile : inputFiles) {
                ByteSource inputBytes = Files.asByteSource(inputFile);

                ResultPackageAsModelsFromZip pkg;
                if (product == null) {
                    pkg = packageOpenService.openZip(inputBytes, inputFile.getAbsolutePath());
                } else {
                    pkg = packageOpenService.openZip(inputBytes, product, inputFile.getAbsolutePath());
                }
                packages.add(pkg);
            }

            String format = cmd.getOptionValue("format");


            final boolean exportUntyped = cmd.hasOption("export-untyped");

            byte[] out;
            switch (format) {
                // XML uses ALL_LEVEL_TYPES_BUT_LOWEST and HTML uses ALL_LEVEL_TYPES_BUT_OVERALL;
                // the untyped flag goes to both configs, and the middle argument is false in both.
                case "xml":
                    BenchmarkResultConfig xmlParameters = new BenchmarkResultConfig(
                            BenchmarkResultConfig.ALL_LEVEL_TYPES_BUT_LOWEST,
                            false,
                            exportUntyped);
                    out = exportService.exportAsXml(packages.build(), xmlParameters);
                    break;
                case "html":
                    BenchmarkResultConfig htmlParameters = new BenchmarkResultConfig(
                            BenchmarkResultConfig.ALL_LEVEL_TYPES_BUT_OVERALL,
                            false,
                            exportUntyped);
                    out = exportService.exportAsHtml(packages.build(), htmlParameters);
                    break;
                // The format value is checked only here, after every input package has been
                // opened.
                default:
                    throw new RuntimeException("Unknown format " + format);
            }

            // Errors are keyed by package and only their message values are logged; a non-empty
            // map does not stop the output from being written.
            ImmutableMap<ResultPackageAsModels, String> errors = exportService.getErrors();
            if (errors.size() > 0) {
                log.info("Export failed for following files:");
                for (Map.Entry<ResultPackageAsModels, String> pe : errors.entrySet()) {
                    log.info("   * {}", pe.getValue());
                }
                log.info("You can try to define the product (--product option) from the following list:");
                log.info("   * 3dm (3DMark)");
                log.info("   * dma (3DMark Android)");
                log.info("   * pcm8 (PCMark 8)");
                log.info("   * pcma (PCMark for Android)");
                log.info("eg. define the product by giving option such as --product pcm8");
            }

            if (out != null) {
                try {
                    Files.asByteSink(outputFile).write(out);
                } catch (IOException e) {
                    throw new RuntimeException("Failed to write " + outputFile, e);
                }
            }
        }
    }

    /**
     * Expands directories in place. A directory at pos is replaced by its entries, sorted by
     * File's natural path order, and pos does not advance, so nested directories are expanded on
     * later iterations and only non-directories remain. For example, [a.zip, dir] with dir holding
     * y and x becomes [a.zip, dir/x, dir/y]. A missing path throws at once.
     */
    private void scanForFiles(ArrayList<File> inputFiles) {
        int pos = 0;
        while (pos < inputFiles.size()) {
            File f = inputFiles.get(pos);
            if (!f.exists()) {
                throw new RuntimeException("File " + f.getAbsolutePath() + " does not exist.");
            } else if (f.isDirectory()) {
                inputFiles.remove(pos);
                inputFiles.addAll(pos, ImmutableSortedSet.copyOf(f.listFiles()));
            } else {
                pos++;
            }
        }
    }

    private void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.setOptionComparator(null);
        formatter.printHelp("arielle-result-exporter [OPTIONS]... [INPUT]...\n"
                + "Export Nornetec result files into XML or HTML formats. Input can be result files or directories "
                + "containing result files."
                + "\n", options);
    }

}
