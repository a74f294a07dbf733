/*
 * Turns a stored benchmark result into JSON for charts. createResult builds an instance, and
 * readBasicData loads the run state and monitoring samples from the entry's result file. It then
 * picks one of two paths: battery tests get per-run score, battery and temperature arrays, and
 * other tests get time charts built by UiDataBuilder passes over the same monitoring data. One
 * UiDataParameters object is reused and changed between the chart builders, so the order of calls
 * in createChartData matters. createDetails only serializes the database entry itself.
 */
package com.nornetec.booga.application.activity;

import static com.nornetec.arielle.monitoring.UnitType.PERCENTAGE;
import static com.nornetec.arielle.monitoring.VariableType.BATTERY_LEVEL;
import static com.nornetec.arielle.monitoring.VariableType.BATTERY_TEMPERATURE;
import static com.nornetec.arielle.monitoring.VariableType.CPU_FREQUENCY;
import static com.nornetec.arielle.monitoring.VariableType.CPU_LOAD;
import static com.nornetec.arielle.monitoring.VariableType.EVENTS;
import static com.nornetec.arielle.monitoring.VariableType.FRAMES_PER_SECOND;

import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadSetType;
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
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.result.ChartData;
import com.nornetec.booga.result.EventChartData;
import com.nornetec.booga.result.HiloChartData;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultCreator {

    /**
     * Fixed switch; while it is false, FORCE_OPTIMAL_DATA_AMOUNT below is true.
     */
    private static final boolean DEBUG_TEST_RESULT_CHART_WITH_LARGE_BOGUS_DATA = false;

    /**
     * Passed to forceDataAmount on the workload marker chart, while value charts use
     * OPTIMAL_DATA_AMOUNT.
     */
    private static final int OPTIMAL_MARKER_DATA_AMOUNT = 20;
    private static final int OPTIMAL_DATA_AMOUNT = 250;
    private static final int LARGE_BOGUS_DATA_AMOUNT = 10_000;
    private static final int LARGE_BOGUS_MARKER_DATA_AMOUNT = 1_000;
    private static final boolean FORCE_OPTIMAL_DATA_AMOUNT = !ResultCreator.DEBUG_TEST_RESULT_CHART_WITH_LARGE_BOGUS_DATA;

    protected static final Logger log =
            LoggerFactory.getLogger(FragmentActivity.class);
    /**
     * Shared mapper from JsonUtil, used for every JSON string this class returns, including
     * createDetails.
     */
    protected final ObjectMapper mapper = JsonUtil.getCommonMapper();

    /**
     * Filled by readBasicData from the entry's result file; the chart methods read these instead
     * of reading the file again.
     */
    private MonitoringData monitoringData;
    private BenchmarkRunState runState;
    private Product product;
    private BenchmarkResultDbEntry entry;


    /**
     * Loads the entry's file data before choosing the path, because both chart methods read the
     * fields that readBasicData sets; neither path is given preferred workloads.
     */
    public static String createResult(final BenchmarkResultDbEntry resultEntry) {
        ResultCreator generator = new ResultCreator();
        generator.setEntry(resultEntry);
        generator.readBasicData();

        return resultEntry.getResult().getTestAndPresetType().isBattery()
                ? generator.createBatteryChartData(null)
                : generator.createChartData(null);
    }


    /**
     * Builds three arrays indexed by run: scores from single-pass overall results, and the battery
     * level and temperature sampled just after each new run starts; returns "{}" when no
     * monitoring data was read.
     */
    private String createBatteryChartData(final String[] preferredWorkloads) {
        BenchmarkTestInfoItem testInfo = runState.findFirstExplicitBenchmarkTestInfoitem();

        // One slot per run plus one; slots with no data stay 0 in the JSON.
        int[] testScores = new int[runState.getRunCount() + 1];
        int[] batteryLevels = new int[runState.getRunCount() + 1];
        int[] temperatureLevels = new int[runState.getRunCount() + 1];

        int run = 0;
        MonitoringData md = readMonitoringData();
        if (md == null) return "{}";

        for (BenchmarkResult result : runState.getResults()) {
            ResultType resultType = result.getResultType();
            // Only single-pass overall scores are kept, each stored at its pass index, so a later
            // result with the same pass index overwrites an earlier one.
            if (resultType.getResultBaseType().getScoreLevel() == ResultLevelType.TEST_OVERALL_SINGLE_PASS) {
                int pass = result.getPassIndex();
                int intValue = result.getIntValue();

                testScores[pass] = intValue;
            }
        }

        Map<SeriesKey, Series> seriesMap = md.getSeriesMap();

        Series events = seriesMap.get(EventSeriesKey.INSTANCE);
        Series battery = findMatchingSeries(BATTERY_LEVEL, seriesMap);
        Series temperature = findMatchingSeries(BATTERY_TEMPERATURE, seriesMap);

        boolean inputBatteryLevel = false;
        int sample = 0;
        int lastEventIndex = -1;

        // Without both a battery and a temperature series, the level arrays are left all zero.
        if (battery != null && temperature != null) {

            for (int i = 0; i < md.getSampleCount(); i++) {

                // After a new run's event, the first later sample that has both a battery and a
                // temperature value is taken for that run; samples with only one of them are
                // skipped until both appear.
                if (inputBatteryLevel) {
                    String bv = battery.getValue(i);
                    String tv = temperature.getValue(i);
                    if (bv != null && tv != null) {
                        inputBatteryLevel = false;

                        // Values are parsed as doubles and truncated, so "87.6" stores 87.
                        batteryLevels[run] = (int) Double.parseDouble(bv);
                        temperatureLevels[run] = (int) Double.parseDouble(tv);

                        run++;
                    }
                }

                String value = events.getValue(i);

                // An event with a new repeat index starts a new run; repeat indexes already counted are skipped
                if (value != null) {
                    Event event = new Event(value);
                    log.info("event @{} repeatIndex: {} lastRepeatIndex: {}", i, event.repeatIndex, lastEventIndex);

                    // Repeat indexes must rise: with events carrying indexes 0, 0, 1, only the
                    // first 0 and the 1 start runs, and negative indexes never do.
                    if (event.repeatIndex >= 0 && event.repeatIndex > lastEventIndex) {
                        inputBatteryLevel = true;
                        lastEventIndex = event.repeatIndex;
                    }
                }

            }

        }

        String json = null;
        Map<String, Object> data = new HashMap<>();

        // The JSON holds the test family name, an isBattery flag, a one-element "tests" array, and
        // "battery" and "temperature" series, each holding a name and an int array.
        data.put("type", testInfo.getTestAndPresetType().getBenchmarkTestFamily().name());
        data.put("isBattery", true);
        data.put("tests", new Object[]{wrapAsSeries("PCMA_WORK", testScores)});
        data.put("battery", wrapAsSeries("battery_percentage", batteryLevels));
        data.put("temperature", wrapAsSeries("temperature_celsius", temperatureLevels));

        try {
            json = mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            json = "{}";
        }

        return json;
    }

    /**
     * Returns the series of the first key in the map's iteration order whose variable type
     * matches, or null if none match.
     */
    private Series findMatchingSeries(VariableType variableType, Map<SeriesKey, Series> seriesMap) {
        for (SeriesKey key : seriesMap.keySet()) {
            if (key.getVariableType() == variableType) {
                return seriesMap.get(key);
            }
        }
        return null;
    }

    /**
     * Wraps an array as {"name": ..., "values": [...]}, the shape used for each battery-chart
     * series.
     */
    private Map<String, Object> wrapAsSeries(String name, int[] values) {
        Map<String, Object> wrapper = new HashMap<>();

        wrapper.put("name", name);
        wrapper.put("values", values);

        return wrapper;
    }

    /**
     * Both the run state and the monitoring CSV are read from the same result file path; the
     * product is always set to PCM_ANDROID, which selects the UI data types in createChartData.
     */
    private void readBasicData() {
        File file = new File(entry.getResultFilePath());

        runState = BenchmarkResultStorageUtil.readBenchmarkRunState(file);
        monitoringData = BenchmarkResultStorageUtil.readMonitoringCsv(file);

        product = Product.PCM_ANDROID;
    }


    private void setEntry(BenchmarkResultDbEntry entry) {
        this.entry = entry;
    }


    /**
     * Builds the non-battery chart JSON with battery, temperature, CPU load, CPU frequency,
     * markers and workloads, plus fps unless the run is unlimited; returns "{}" when no monitoring
     * data was read.
     */
    public String createChartData(final String[] preferredWorkloads) {

        UiDataTypes uiTypes = new UiDataTypes(product);
        UiDataParameters params = new UiDataParameters();
        // Each preferred name is turned into a WorkloadType through valueOf; a null or empty array
        // leaves Workloads unset.
        if (preferredWorkloads != null && preferredWorkloads.length > 0) {
            List<WorkloadType> workloads = new ArrayList<>();
            for (String workloadStr : preferredWorkloads) {
                WorkloadType workloadType = WorkloadType.valueOf(workloadStr);
                workloads.add(workloadType);
            }
            params.Workloads = workloads;
        }
        // These settings stay on params for every UiDataBuilder created below, since each chart
        // method only swaps the data type.
        params.EventTypeKeepStart = BenchmarkEventType.BEGIN_WORKLOAD_WORK;
        params.EventTypeKeepEnd = BenchmarkEventType.END_WORKLOAD_WORK;
        params.contractSkippedTime = true;
        params.minContractTime = 0;

        MonitoringData md = readMonitoringData();
        if (md == null) return "{}";

        // Unmatched begin or end workload events are removed from the event series before any
        // chart reads it.
        handleMissingWorkloadWorkInit(md);

        Map<String, Object> data = new HashMap<String, Object>();

        // Collect data
        params.UiDataType = uiTypes.getBy(BATTERY_LEVEL);
        // UiDataType is reassigned before each chart because params is shared and each builder
        // reads whatever type it holds.
        data.put("battery", createChartData(md, params));

        params.UiDataType = uiTypes.getBy(BATTERY_TEMPERATURE);
        data.put("temperature", createChartData(md, params));

        data.put("cpu", createHiloChartData(md, params, PERCENTAGE, CPU_LOAD, 1));
        double mhzToGhz = 1000.0;
        // CPU frequency is divided by 1000, so 1800 MHz is charted as 1.8.
        data.put("cpuFrequency", createHiloChartData(md, params, UnitType.MHZ, CPU_FREQUENCY, mhzToGhz));

        data.put("markers", createMarkerChartData(md, params));

        // This call replaces params.Workloads with an empty list, and that list is still in params
        // when the fps chart is built below.
        Collection<WorkloadType> workloads = createMarkerEntriesData(md, params);
        data.put("workloads", workloads);

        boolean isUnlimitedRun = isUnlimitedRun(workloads);

        // Unlimited presets get no "fps" key at all.
        if (!isUnlimitedRun) {
            params.UiDataType = uiTypes.getBy(FRAMES_PER_SECOND);
            data.put("fps", createChartData(md, params));
        }

        // Write data
        String json = null;
        try {
            json = mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            log.error("unable to create json for chart", e);
            json = "{}";
        }

        return json;
    }

    /**
     * True when any workload uses the UNLIMITED, ES_30_UNLIMITED or ES_31_UNLIMITED preset; a null
     * collection gives false.
     */
    private boolean isUnlimitedRun(Collection<WorkloadType> workloads) {
        boolean isUnlimitedRun = false;
        if (workloads != null) {
            for (WorkloadType type : workloads) {
                if (type.getPreset() == Preset.UNLIMITED || type.getPreset() == Preset.ES_30_UNLIMITED || type.getPreset() == Preset.ES_31_UNLIMITED) {
                    isUnlimitedRun = true;
                }
            }
        }
        return isUnlimitedRun;
    }

    /**
     * Pairs begin and end workload-work events per workload set and removes the sample of a set
     * that has only one of the two, changing the event series in place.
     */
    private void handleMissingWorkloadWorkInit(MonitoringData md) {
        Map<SeriesKey, Series> seriesMap = md.getSeriesMap();

        Series eventSeries = null;

        // The field names are crossed: startIndex holds the END event's sample index and endIndex
        // holds the BEGIN event's.
        class WorkloadIndexes {
            int startIndex = -1;
            int endIndex = -1;
        }

        Map<WorkloadSetType, WorkloadIndexes> workloadIndexes = new HashMap<>();

        {
            // If several keys have the EVENTS type, the last one iterated is used.
            for (SeriesKey key : seriesMap.keySet()) {
                if (key.getVariableType() == EVENTS) {
                    eventSeries = seriesMap.get(key);
                }
            }
        }

        // Build markers
        if (eventSeries != null) {

            for (int i = 0; i < eventSeries.samples.size(); i++) {
                // Get event
                String eventStr = eventSeries.getValue(i);
                if (eventStr != null) {
                    Event event = new Event(eventStr);

                    // A later event of the same kind and set overwrites the stored index, so only
                    // the last one per set counts.
                    if (event.type == BenchmarkEventType.END_WORKLOAD_WORK) {
                        WorkloadIndexes entry = workloadIndexes.get(event.getWorkloadSet());
                        if (entry == null) {
                            entry = new WorkloadIndexes();
                        }
                        entry.startIndex = i;
                        workloadIndexes.put(event.getWorkloadSet(), entry);
                    } else if (event.type == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
                        WorkloadIndexes entry = workloadIndexes.get(event.getWorkloadSet());
                        if (entry == null) {
                            entry = new WorkloadIndexes();
                        }
                        entry.endIndex = i;
                        workloadIndexes.put(event.getWorkloadSet(), entry);
                    }

                }
            }
        }

        // Sets that have both indexes keep their events; a set with only one event has that one
        // sample removed.
        for (WorkloadIndexes entry : workloadIndexes.values()) {
            if (entry.startIndex == -1 && entry.endIndex > -1) {
                //remove unmatched BeginWorkloadWork index
                eventSeries.samples.remove(entry.endIndex);
            } else if (entry.endIndex == -1 && entry.startIndex > -1) {
                //remove unmatched EndWorkloadWork index
                eventSeries.samples.remove(entry.startIndex);
            }
        }
    }


    /**
     * Collects the workload type of each begin-workload-work event from the raw event series; the
     * LinkedHashSet keeps first-seen order and drops repeats.
     */
    protected Set<WorkloadType> createMarkerEntriesData(
            MonitoringData md, UiDataParameters params) {
        final Set<WorkloadType> workloads = new LinkedHashSet<>();

        params.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);
        // Sets an empty workload list on the shared params for this pass.
        params.Workloads = new ArrayList<>();

        final UiDataBuilder<String> builder = new UiDataBuilder<>(params, md);

        builder.build(new UiDataBuilder.OutputSampleDelegate<String>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, String sample) {
                // Get event
                if (sample != null) {
                    Event event = new Event(sample);

                    if (event.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
                        workloads.add(event.getWorkloadType());
                    }
                }

                return true;
            }

        });

        return workloads;
    }

    /**
     * Adds one start point per begin-workload-work event, labelled with the workload name, or with
     * the primary result name for DM_ANDROID workloads.
     */
    protected EventChartData createMarkerChartData(MonitoringData md, UiDataParameters params) {
        final EventChartData eventChart = new EventChartData();

        params.UiDataType = new UiDataTypeText(UnitType.UNKNOWN, VariableType.EVENTS, DataVariant.RAW);

        final UiDataBuilder<String> builder = new UiDataBuilder<>(params, md);

        builder.build(new UiDataBuilder.OutputSampleDelegate<String>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, String sample) {
                // Get event
                if (sample != null) {
                    Event event = new Event(sample);

                    if (event.getType() == BenchmarkEventType.BEGIN_WORKLOAD_WORK) {
                        // display result of corresponding UI test for DM Android instead of workload name.
                        if (event.getWorkloadType().getProduct() == Product.DM_ANDROID) {
                            eventChart
                                    .addStartPoint(roundTimeValue(time), event.getWorkloadType().getWorkloadPrimaryResult().name());
                        } else {
                            eventChart.addStartPoint(roundTimeValue(time), event.getWorkloadType().name());
                        }
                    }
                }

                return true;
            }

        });

        eventChart.forceDataAmount(OPTIMAL_MARKER_DATA_AMOUNT);
        return eventChart;
    }

    /**
     * Builds a high/low/average chart in three passes over the same variable, dividing every value
     * by the divider.
     */
    private HiloChartData createHiloChartData(MonitoringData md,
                                              UiDataParameters params, final UnitType unit, final VariableType variable, final double divider) {
        final HiloChartData data = new HiloChartData();

        // HI
        params.UiDataType = new UiDataTypeSimple(unit, variable, DataVariant.HIGH);

        final UiDataBuilder<Double> builder = new UiDataBuilder<>(params,
                md);

        builder.build(new UiDataBuilder.OutputSampleDelegate<Double>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, Double sample) {
                // NaN samples add no point, so the chart can hold fewer points than there are
                // samples.
                if (!Double.isNaN(sample)) {
                    data.addPoint(roundTimeValue(time), sample / divider, 0.0, 0.0);
                }
                return true;
            }
        });

        // LO
        params.UiDataType = new UiDataTypeSimple(unit, variable, DataVariant.LOW);
        final UiDataBuilder<Double> builderLow = new UiDataBuilder<>(params,
                md);
        // AtomicInteger serves as a counter the anonymous delegate can update, since it may only
        // capture final locals.
        final AtomicInteger counterlo = new AtomicInteger(0);
        builderLow.build(new UiDataBuilder.OutputSampleDelegate<Double>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, Double sample) {
                if (!Double.isNaN(sample)) {
                    // The nth non-NaN low sample overwrites the 0.0 placeholder of the nth high
                    // point, so both passes need the same count and order of non-NaN samples or
                    // set fails at an index the high pass never added.
                    data.getLow().set(counterlo.getAndIncrement(), sample / divider);
                }
                return true;
            }

        });

        // AVG
        params.UiDataType = new UiDataTypeSimple(unit, variable, DataVariant.AVERAGE);
        final UiDataBuilder<Double> builderAverage = new UiDataBuilder<>(params,
                md);
        final AtomicInteger counteravg = new AtomicInteger(0);
        builderAverage.build(new UiDataBuilder.OutputSampleDelegate<Double>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, Double sample) {
                if (!Double.isNaN(sample)) {
                    data.getAvg().set(counteravg.getAndIncrement(), sample / divider);
                }
                return true;
            }

        });

        // Called after all three passes, so it sees the completed low and average lists.
        data.forceDataAmount(OPTIMAL_DATA_AMOUNT);
        return data;
    }


    /**
     * Returns the data cached by readBasicData; the file is not read again.
     */
    private MonitoringData readMonitoringData() {
        return monitoringData;
    }

    /**
     * Builds a single-value time chart for whatever UiDataType params currently holds, skipping
     * NaN samples.
     */
    private ChartData createChartData(MonitoringData md,
                                      UiDataParameters params) {
        final ChartData data = new ChartData();

        final UiDataBuilder<Double> builder = new UiDataBuilder<>(params, md);

        builder.build(new UiDataBuilder.OutputSampleDelegate<Double>() {

            @Override
            public boolean sample(UiDataBuilder uiDataBuilder, int index, double time, Double sample) {
                if (!Double.isNaN(sample)) {
                    data.addPoint(roundTimeValue(time), sample);
                }
                return true;
            }
        });

        data.forceDataAmount(OPTIMAL_DATA_AMOUNT);
        return data;
    }

    /**
     * Rounds to three decimals: 1.23456 becomes round(1234.56) = 1235, then 1.235.
     */
    private double roundTimeValue(double time) {
        return Math.round(time * 1000) / 1000.0;
    }


    /**
     * Serializes the whole entry with the shared mapper; no file data is read, and serialization
     * errors give "{}".
     */
    public static String createDetails(final BenchmarkResultDbEntry resultEntry) {
        ResultCreator generator = new ResultCreator();
        String json = null;
        try {
            json = generator.mapper.writeValueAsString(resultEntry);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }
}
