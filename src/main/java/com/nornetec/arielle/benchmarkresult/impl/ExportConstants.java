package com.nornetec.arielle.benchmarkresult.impl;

import com.google.common.collect.ImmutableList;

/**
 * Constants of the HTML export.
 */
final class ExportConstants {

    /**
     * Files the HTML pages load, relative to this package on the class path. Each is also the
     * name of its entry in the report ZIP, beside the index pages.
     */
    static final ImmutableList<String> HTML_SUPPORT_FILE_PATHS =
            ImmutableList.of("report.css", "report.js");

    private ExportConstants() {
    }
}
