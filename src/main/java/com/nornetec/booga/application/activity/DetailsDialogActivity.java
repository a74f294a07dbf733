/*
 * Abstract activity that backs a web view page showing one benchmark result, answering the page's
 * JavaScript calls with JSON chart data and stored strings. onCreate copies the intent extras into
 * activity-private preferences, and onStart reads them back. onStart then parses the result entry,
 * opens the result zip it points to, deserializes the run state from its XML entry and extracts
 * the monitoring CSV to a temp file. For battery tests the chart JSON is built once in onStart;
 * otherwise getDetailedResultChartData rebuilds it from the CSV on each call by running several
 * UiDataBuilder passes that share one mutable UiDataParameters. onDestroy deletes the temp file.
 */
package com.nornetec.booga.application.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.ui.UiDataBuilder;
import com.nornetec.arielle.monitoring.ui.UiDataParameters;
import com.nornetec.arielle.monitoring.ui.UiDataTypeSimple;
import com.nornetec.arielle.monitoring.ui.UiDataTypeText;
import com.nornetec.arielle.monitoring.ui.UiDataTypes;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.application.fragment.DetailsWebViewFragment;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.result.ChartData;
import com.nornetec.booga.result.EventChartData;
import com.nornetec.booga.result.HiloChartData;
import com.nornetec.sereia.model.ResultJson;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Subclasses supply the layout and the id of the web view fragment. Menu items other than Up are
 * passed to handleMenuItemSelection from MenuItemSelector.
 */
public abstract class DetailsDialogActivity extends FragmentActivity implements MenuItemSelector, ViewNameSupport {

    protected static final Logger log =
        LoggerFactory.getLogger(FragmentActivity.class);

    /**
     * One mapper does both jobs: it parses the incoming result entry and serializes the chart maps
     * returned to the page.
     */
    protected final ObjectMapper mapper = JsonUtil.getCommonMapper();

    private static final boolean DEBUG_TEST_RESULT_CHART_WITH_LARGE_BOGUS_DATA = false;
    private static final int LARGE_BOGUS_DATA_AMOUNT = 10000;
    private static final int LARGE_BOGUS_MARKER_DATA_AMOUNT = 1000;

    /**
     * Only OPTIMAL_DATA_AMOUNT (line and hi-lo charts) and OPTIMAL_MARKER_DATA_AMOUNT (marker
     * chart) are passed on, to forceDataAmount.
     */
    private static final boolean FORCE_OPTIMAL_DATA_AMOUNT = true;
    private static final int OPTIMAL_DATA_AMOUNT = 250;
    private static final int OPTIMAL_MARKER_DATA_AMOUNT = 20;

    /**
     * These strings come from the intent and preferences and are handed back to JavaScript
     * unchanged.
     */
    private String selecteddevice;
    private String file;
    private String resultEntry;
    private String mydevice;
    private String devicelist;
    /**
     * Set in onStart from the deserialized run state; while product is null, the detailed chart
     * returns "{}".
     */
    private Product product;
    /**
     * Chart JSON built once in onStart for battery tests and returned as is by getResultChartData.
     */
    private String batteryResult;
    private BenchmarkTestInfoItem explicitBenchmarkTestInfoitem;
    /**
     * Path of the extracted Monitoring.csv, or null when the archive has none; the file is deleted
     * when replaced and in onDestroy.
     */
    private String csvPath;


    /**
     * Adds no items; it only configures the action bar, and returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        setActionBarSettings();
        return true;
    }

    private void setActionBarSettings() {
        // The second argument is the mask, so only the show-title flag changes and other display
        // options keep their state.
        getActionBar().setDisplayOptions(
            ActionBar.DISPLAY_SHOW_TITLE,
            ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Requires the launching intent to carry extras with a "title" string.
        getActionBar().setTitle(getIntent().getExtras().getString("title"));
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean selected;
        switch (item.getItemId()) {
            // The Up button behaves like Back; every other id goes to the delegate, whose boolean
            // becomes the return value.
            case android.R.id.home:
                onBackPressed();
                selected = true;
                break;
            default:
                selected = handleMenuItemSelection(item, this);
                break;
        }
        return selected;
    }

    public abstract int getDeviceListDetailsViewId();

    public abstract int getDeviceListDetailsLayoutId();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which is why setupContentView
        // runs last in onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().show();
        }
        super.onCreate(savedInstanceState);
        // The same getExtras() call as the title lookup, so extras must be present here too.
        resultEntry = getIntent().getExtras().getString(RESULT_ENTRY);
        mydevice = getIntent().getExtras().getString(MY_DEVICE);
        selecteddevice = getIntent().getExtras().getString(SELECTED_DEVICE);
        devicelist = getIntent().getExtras().getString(DEVICE_LIST);
        file = getIntent().getExtras().getString(FILE);

        // The values are written to activity-private preferences because onStart reads its state
        // from there, not from the intent; commit writes synchronously.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(RESULT_ENTRY, resultEntry);
        editor.putString(MY_DEVICE, mydevice);
        editor.putString(SELECTED_DEVICE, selecteddevice);
        editor.putString(DEVICE_LIST, devicelist);
        editor.putString(FILE, file);
        editor.commit();

        setupContentView();
    }

    /**
     * Overridable hook; the default inflates the subclass layout.
     */
    protected void setupContentView() {
        setContentView(getDeviceListDetailsLayoutId());
    }

    /**
     * Each key names both an intent extra and the preference entry it is copied to.
     */
    static final String MY_DEVICE = "mydevice";
    static final String SELECTED_DEVICE = "selecteddevice";
    static final String DEVICE_LIST = "devicelist";
    static final String FILE = "file";
    static final String RESULT_ENTRY = "resultEntry";

    @Override
    public void onStart() {

        // A missing key yields an empty string, not null.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        mydevice = sharedPref.getString(MY_DEVICE, "");
        resultEntry = sharedPref.getString(RESULT_ENTRY, "");
        selecteddevice = sharedPref.getString(SELECTED_DEVICE, "");
        devicelist = sharedPref.getString(DEVICE_LIST, "");
        this.file = sharedPref.getString(FILE, "");

        JavaxDomResultXmlSerializerImpl reader = new JavaxDomResultXmlSerializerImpl();
        try {
            // The result entry is JSON for a BenchmarkResultDbEntry, whose result file path names
            // a zip archive.
            BenchmarkResultDbEntry resultDbEntry = mapper.readValue(resultEntry, BenchmarkResultDbEntry.class);
            File file = new File(resultDbEntry.getResultFilePath());
            ZipFile zip = new ZipFile(file);
            BenchmarkRunState runState;
            try {
                // The XML entry holds the serialized run state, which is parsed into a DOM and
                // then into BenchmarkRunState.
                ZipEntry entry = zip.getEntry("Arielle.xml");

                Document document = XmlUtil.streamToDocument(zip.getInputStream(entry));
                runState = reader.deserializeDocument(document);
                product = runState.getProduct();
                // This item decides between the battery chart and the detailed chart, here and in
                // getResultChartData.
                explicitBenchmarkTestInfoitem = runState.findFirstExplicitBenchmarkTestInfoitem();

                ZipEntry monitoringCsvEntry = zip.getEntry("Monitoring.csv");
                // A temp file left by an earlier onStart is deleted first, so repeated starts do
                // not pile up copies.
                if (csvPath != null) {
                    new File(csvPath).delete();
                    csvPath = null;
                }
                if (monitoringCsvEntry != null) {
                    // Creates a new file in the default temp directory; its path is kept so
                    // readMonitoringData can parse it later.
                    File tmp = File.createTempFile("resultdata", "csv");
                    csvPath = tmp.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(tmp);
                    try {
                        ByteStreams.copy(zip.getInputStream(monitoringCsvEntry), fos);
                    } finally {
                        // The stream is closed even if the copy fails; the zip itself is closed by
                        // the outer finally.
                        fos.close();
                    }
                } else {
                    csvPath = null;
                }
            } finally {
                zip.close();
            }

            // Battery data must be built here, while runState is in scope; later calls only return
            // the stored string.
            if (explicitBenchmarkTestInfoitem.getTestAndPresetType().isBattery()) {
                batteryResult = getBatteryResultChartData(runState);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (csvPath != null) {
            File tmp = new File(csvPath);
            if (tmp.exists()) {
                if (!tmp.delete()) {
                    log.error("failed to clean up monitoring data file from {}", csvPath);
                }
            }
        }
    }

    /**
     * Converts the run state to a ResultJson and serializes it, falling back to "{}" if
     * serialization fails.
     */
    private String createResult(final BenchmarkRunState runState) {
        String result;
        ResultJson resultJson = ResultJson.of(runState);
        try {
            result = JsonUtil.getCommonMapper().writeValueAsString(resultJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * Plain getters exposed to the page, returning the strings loaded in onStart.
     */
    @JavascriptInterface
    public String getMyDevice() {
        return mydevice;
    }

    @JavascriptInterface
    public String getScoreDetails() {
        return resultEntry;
    }

    @JavascriptInterface
    public String getSelectedDevice() {
        return selecteddevice;
    }

    /**
     * Returns "{}" when no test info item was loaded, the precomputed string for battery tests,
     * and otherwise a newly built detailed chart filtered by the given workload names.
     */
    @JavascriptInterface
    public String getResultChartData(final String[] workloads) {
        String data;

        if (explicitBenchmarkTestInfoitem == null) {
            data = "{}";
        } else if (explicitBenchmarkTestInfoitem.getTestAndPresetType().isBattery()) {
            data = batteryResult;
        } else {
            data = getDetailedResultChartData(workloads);
            log.debug("chartData:" + data);
        }

        return data;
    }

    /**
     * Arrays have runCount + 1 slots: tests are indexed by pass index, while battery and
     * temperature are filled in the order passes start. Slots never written stay 0; for example,
     * with runCount 3 and two captured passes, battery reads [b0, b1, 0, 0].
     */
    private String getBatteryResultChartData(final BenchmarkRunState runState) {
        int[] tests = new int[runState.getRunCount() + 1];
        int[] batteries = new int[runState.getRunCount() + 1];
        int[] temperatures = new int[runState.getRunCount() + 1];
        String res;

        MonitoringData md = readMonitoringData();
        if (md == null) {
            res = "{}";
        } else {

            for (BenchmarkResult r : runState.getResults()) {
                ResultType resultType = r.getResultType();
                // Only single-pass overall scores count; each pass index must lie in 0..runCount,
                // or the store throws.
                if (resultType.getResultBaseType().getScoreLevel() == ResultLevelType.TEST_OVERALL_SINGLE_PASS) {
                    int index = r.getPassIndex();
                    int val = r.getIntValue();
                    tests[index] = val;
                }
            }

            Map<SeriesKey, Series> seriesMap = md.getSeriesMap();
            Series eventSeries = seriesMap.get(EventSeriesKey.INSTANCE);
            Series batterySeries = findMatchingSeries(VariableType.BATTERY_LEVEL, seriesMap);
            Series temperatureSeries = findMatchingSeries(VariableType.BATTERY_TEMPERATURE, seriesMap);

            // copyValues turns on when an event with a higher repeat index than any seen so far
            // appears, and turns off after the first later sample where both battery and
            // temperature are present. Because the check comes before the event read, the sample
            // carrying the event is never used. Example: a repeat-0 event at sample 5, battery
            // null at 6 and both present at 7 stores sample 7 in slot 0.
            boolean copyValues = false;
            int lastIndex = -1;
            int ri = 0;

            // Take the first complete battery/temperature sample after each new pass begins
            if (batterySeries != null && temperatureSeries != null) {
                for (int i = 0; i < md.getSampleCount(); i++) {
                    if (copyValues) {
                        String batteryVal = batterySeries.getValue(i);
                        String temperatureVal = temperatureSeries.getValue(i);
                        if (batteryVal != null && temperatureVal != null) {
                            copyValues = false;
                            // Values are parsed as doubles and truncated toward zero, so "87.6"
                            // becomes 87.
                            batteries[ri] = (int) Double.parseDouble(batteryVal);
                            temperatures[ri] = (int) Double.parseDouble(temperatureVal);
                            ri++;
                        }
                    }

                    String evtRaw = eventSeries.getValue(i);
                    if (evtRaw != null) {
                        Event evt = new Event(evtRaw);
                        log.info("event @{} repeatIndex: {} lastRepeatIndex: {}", i, evt.repeatIndex, lastIndex);
                        // Negative indices and indices not above the last seen one do not restart
                        // capture, so each pass is sampled at most once.
                        if (evt.repeatIndex >= 0) {
                            if (evt.repeatIndex > lastIndex) {
                                copyValues = true;
                                lastIndex = evt.repeatIndex;
                            }
                        }
                    }
                }
            }

            Map<String, Object> data = new HashMap<String, Object>();
            // Keys read by the page: type, isBattery, tests (an array holding one series), battery
            // and temperature.
            data.put("type", explicitBenchmarkTestInfoitem.getTestAndPresetType().getBenchmarkTestFamily().name());
            data.put("isBattery", true);
            data.put("tests", new Object[]{wrapAsSeries("PCMA_WORK", tests)});
            data.put("battery", wrapAsSeries("battery_percentage", batteries));
            data.put("temperature", wrapAsSeries("temperature_celsius", temperatures));
            try {
                res = mapper.writeValueAsString(data);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                res = "{}";
            }
        }
        return res;
    }

    /**
     * Returns the first key in map iteration order whose variable type matches, or null if none
     * does.
     */
    private Series findMatchingSeries(final VariableType type, final Map<SeriesKey, Series> seriesMap) {
        for (SeriesKey key : seriesMap.keySet()) {
            if (key.getVariableType() == type) {
                return seriesMap.get(key);
            }
        }
        return null;
    }

    /**
     * Wraps one series as a map of the form {name, values}.
     */
    private Map<String, Object> wrapAsSeries(final String series, final int[] values) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", series);
        data.put("values", values);
        return data;
    }

    @JavascriptInterface
    public String getDetailedResultChartData(final String[] workloads) {

        String res;
        // Nothing here rejects workload names; valueOf throws IllegalArgumentException for a name
        // that is not a WorkloadType constant.
        UiDataTypes uiDataTypes = product != null ? new UiDataTypes(product) : null;
        UiDataParameters uiParams = new UiDataParameters();

        if (workloads != null && workloads.length > 0) {
            List<WorkloadType> WTypes = new ArrayList<WorkloadType>();
            for (String s : workloads) {
                WTypes.add(WorkloadType.valueOf(s));
            }
            uiParams.Workloads = WTypes;
        }

        // These settings go to every UiDataBuilder pass below, because each chart reuses the same
        // uiParams object.
        uiParams.EventTypeKeepStart = BenchmarkEventType.BEGIN_WORKLOAD_WORK;
        uiParams.EventTypeKeepEnd = BenchmarkEventType.END_WORKLOAD_WORK;
        uiParams.contractSkippedTime = true;
        uiParams.minContractTime = 0;

        MonitoringData md = product != null ? readMonitoringData() : null;
        if (md == null) {
            res = "{}";
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            // uiParams is mutated in sequence: UiDataType is reassigned before each chart.
            // createMarkerEntriesData replaces Workloads with an empty list, so the fps chart
            // built after it sees that empty list, not the caller's filter.
            uiParams.UiDataType = uiDataTypes.getBy(VariableType.BATTERY_LEVEL);
            data.put("battery", createChartData(md, uiParams));
            uiParams.UiDataType = uiDataTypes.getBy(VariableType.BATTERY_TEMPERATURE);
            data.put("temperature", createChartData(md, uiParams));
            // Each value is divided by the last argument: load is kept as is, while frequency is
            // divided by 1000, so 1500 becomes 1.5.
            data.put("cpu", createHiloChartData(md, uiParams, UnitType.PERCENTAGE, VariableType.CPU_LOAD, 1.0));
            data.put("cpuFrequency", createHiloChartData(md, uiParams, UnitType.MHZ, VariableType.CPU_FREQUENCY, 1000.0));

            data.put("markers", createMarkerChartData(md, uiParams));
            Collection<WorkloadType> uniqueMarkerWorkloadTypes = createMarkerEntriesData(md, uiParams);
            data.put("workloads", uniqueMarkerWorkloadTypes);
            // The fps series is left out when any started workload uses an unlimited preset.
            if (!isUnlimitedRun(uniqueMarkerWorkloadTypes)) {
                uiParams.UiDataType = uiDataTypes.getBy(VariableType.FRAMES_PER_SECOND);
                data.put("fps", createChartData(md, uiParams));
            }
            try {
                res = mapper.writeValueAsString(data);
            } catch (JsonProcessingException e) {
                log.error("unable to create json for chart", e);
                res = "{}";
            }
        }

        return res;
    }

    /**
     * True if any workload has one of the three unlimited presets; null or empty input gives
     * false.
     */
    private boolean isUnlimitedRun(final Collection<WorkloadType> workloads) {
        boolean isUnlimited = false;
        if (workloads != null) {
            for (WorkloadType wt : workloads) {
                if (wt.getPreset() == Preset.UNLIMITED || wt.getPreset() == Preset.ES_30_UNLIMITED || wt.getPreset() == Preset.ES_31_UNLIMITED) {
                    isUnlimited = true;
                }
            }
        }
        return isUnlimited;
    }

    protected Set<WorkloadType> createMarkerEntriesData(final MonitoringData md, final UiDataParameters uiParams) {
        // A LinkedHashSet keeps first-seen order and drops repeats, so begin events for A, B, A
        // yield [A, B].
        final Set<WorkloadType> workloads = new LinkedHashSet<WorkloadType>();
        uiParams.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
        uiParams.Workloads = new ArrayList<WorkloadType>();
        new UiDataBuilder<String>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<String>() {
            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final String value) {
                if (value != null) {
                    Event evt = new Event(value);
                    if (evt.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
                        workloads.add(evt.getWorkloadType());
                    }
                }
                return true;
            }
        });
        return workloads;
    }

    /**
     * Adds one start point per begin-work event, at that event's time and labelled with the
     * workload name, then forces the point count to OPTIMAL_MARKER_DATA_AMOUNT.
     */
    protected EventChartData createMarkerChartData(final MonitoringData md, final UiDataParameters uiParams) {
        final EventChartData data = new EventChartData();

        uiParams.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);

        new UiDataBuilder<String>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<String>() {
            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final String value) {
                if (value != null) {
                    Event evt = new Event(value);
                    if (evt.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
                        data.addStartPoint(time, evt.getWorkloadType().name());
                    }
                }
                return true;
            }
        });
        data.forceDataAmount(OPTIMAL_MARKER_DATA_AMOUNT);

        return data;
    }

    /**
     * Makes three passes over the same series. The HIGH pass creates points with low and average
     * set to 0.0; the LOW and AVERAGE passes then overwrite them by position, so the k-th non-NaN
     * value goes into slot k. This relies on every pass yielding its non-NaN values in the same
     * count and order as the HIGH pass.
     */
    private HiloChartData createHiloChartData(final MonitoringData md, final UiDataParameters uiParams, final UnitType unit, final VariableType variableType,
                                              final double divider) {
        final HiloChartData data = new HiloChartData();

        uiParams.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.HIGH);
        new UiDataBuilder<Double>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<Double>() {
            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final Double value) {
                if (!value.isNaN()) {
                    data.addPoint(time, value / divider, 0.0, 0.0);
                }
                return true;
            }
        });

        uiParams.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.LOW);
        new UiDataBuilder<Double>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<Double>() {
            final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final Double value) {
                if (!value.isNaN()) {
                    data.getLow().set(counter.getAndIncrement(), value / divider);
                }
                return true;
            }
        });

        uiParams.UiDataType = new UiDataTypeSimple(unit, variableType, DataVariant.AVERAGE);
        new UiDataBuilder<Double>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<Double>() {
            final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final Double value) {
                if (!value.isNaN()) {
                    data.getAvg().set(counter.getAndIncrement(), value / divider);
                }
                return true;
            }
        });

        // Point count is forced to OPTIMAL_DATA_AMOUNT after all three variants are in place.
        data.forceDataAmount(OPTIMAL_DATA_AMOUNT);

        return data;
    }

    /**
     * Returns null when no CSV was extracted or reading it fails, and callers then answer "{}".
     * Integer.MAX_VALUE is passed as the parse limit.
     */
    private MonitoringData readMonitoringData() {
        MonitoringData monitoringData = null;

        if (csvPath != null) {
            try {
                CsvReader reader = new CsvReader(new File(csvPath));
                monitoringData =  reader.parseMonitoringData(Integer.MAX_VALUE);
            } catch (IOException e) {
                log.error("Reading {}", csvPath, e);
            }
        }

        return monitoringData;
    }

    /**
     * Charts whatever UiDataType the caller set on uiParams, skips NaN values and then forces the
     * point count.
     */
    private ChartData createChartData(final MonitoringData md, final UiDataParameters uiParams) {

        final ChartData data = new ChartData();

        new UiDataBuilder<Double>(uiParams, md).build(new UiDataBuilder.OutputSampleDelegate<Double>() {
            @Override
            public boolean sample(final UiDataBuilder builder, final int sampleIndex, final double time,
                                  final Double value) {
                if (!value.isNaN()) {
                    data.addPoint(time, value);
                }
                return true;
            }
        });
        data.forceDataAmount(OPTIMAL_DATA_AMOUNT);

        return data;
    }

    /**
     * Ignores every argument and returns the list string received at launch.
     */
    @JavascriptInterface
    public String getDeviceList(final int limit, final String hardwareFilter, final String sortBy,
                                final int ascending, final String minimumVersion) {
        return devicelist;
    }

    /**
     * Returns the file value loaded from preferences in onStart.
     */
    @Override
    public String getFile() {
        return file;
    }

    /**
     * Sends the id as plain text through a chooser.
     */
    @JavascriptInterface
    public void shareResult(final String id) {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, id);
        startActivity(Intent.createChooser(sharingIntent,
            "Share and compare your 3DMark result with friends."));
    }

    @JavascriptInterface
    public void reportDevice(final String id) {
        String recipient = "device-report@mail.example";
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        i.putExtra(Intent.EXTRA_SUBJECT, "3DMark Android missing device report : " + id);
        i.putExtra(Intent.EXTRA_TEXT, "This device needs to be mapped: " + id);
        startActivity(Intent.createChooser(i, "Select email application."));
    }

    @JavascriptInterface
    public void callLink(final String link) {
        // The link is parsed as a Uri and opened with ACTION_VIEW; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DetailsWebViewFragment webview = getWebViewFragment();
        webview.getWebView().refreshDrawableState();
        setActionBarSettings();
    }

    /**
     * findFragmentById returns null when no fragment has that id, and the cast then yields null.
     */
    private DetailsWebViewFragment getWebViewFragment() {
        return (DetailsWebViewFragment)
            getSupportFragmentManager().findFragmentById(getDeviceListDetailsViewId());
    }

}
