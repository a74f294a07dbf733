/*
 * Fills placeholder values into device records and builds filtered, sorted device lists for
 * display. The filter and score-detail methods both call sortDeviceList first, which sorts the
 * caller's list in place through sort and returns that same list. They then build a fresh result
 * list in which the own device (isMydevice) gets special handling: it can appear beyond the
 * requested amount, or be shown with its ranking neighbours. Errors from single devices are logged
 * rather than thrown, so callers may get partial lists.
 */
package com.nornetec.sereia.util;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.ResultJson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUtil {

    /**
     * Placeholder written into missing or empty fields and data entries by fillUndefinedFields.
     */
    private static final String EMPTY_VALUE = " --- ";

    private final static Logger log = LoggerFactory.getLogger(DeviceUtil.class);

    /**
     * Reads fields cpu, gpu, chipset and popularity by reflection, then fills absent or empty keys
     * of the data map; any uncaught exception is logged and abandons the remaining steps.
     */
    @SuppressWarnings("unchecked")
    public static void fillUndefinedFields(DeviceJson myDevice) {
        try {
            String[] emptyFields = new String[]{ "cpu", "gpu", "chipset", "popularity" };
            for (final String field : emptyFields) {
                Field f = null;
                try {
                    f = myDevice.getClass().getDeclaredField(field);
                } catch (NoSuchFieldException e) {
                    // A missing field is only logged; the loop goes on with the next name.
                    log.warn("No suitable field found: " + field, e);
                }
                if (f != null) {
                    // Original accessibility is put back in the finally block whether or not the
                    // set succeeds.
                    boolean accessible = f.isAccessible();
                    if (!accessible)
                        f.setAccessible(true);
                    try {
                        // An IllegalAccessException from get or set is not caught here; it reaches
                        // the outer catch and skips the remaining fields and the whole map step.
                        Object current = f.get(myDevice);
                        if (current == null
                                || (current instanceof String && StringUtils.isEmptyOrNull((String) current)))
                            f.set(myDevice, EMPTY_VALUE);
                    } catch (IllegalArgumentException e) {
                        // A set that throws IllegalArgumentException, such as a String into a
                        // field that cannot take it, is retried with the number 0.
                        try {
                            f.set(myDevice, 0);
                        } catch (IllegalArgumentException e1) {
                            log.warn("No suitable empty field found with name: " + field);
                        }
                    } finally {
                        if (!accessible)
                            f.setAccessible(false);
                    }
                }
            }

            // Keys that are absent, or mapped to null or an empty string, get the placeholder
            // through put on the map getData returns.
            Map<String, String> data = myDevice.getData();
            String[] emptyFields1 = new String[]{ "ram", "width", "height", "thickness", "os_version",
                    "display_size", "weight", "battery_capacity", "gps", "agps", "radio", "compass", "nfc",
                    "usb", "usb_type", "wlan", "bluetooth", "display_protection", "display_multitouch",
                    "display_type", "network2g", "network3g", "network4g", "internal_storage",
                    "external_storage", "primary_camera", "primary_camera_resolution", "secondary_camera",
                    "secondary_camera_resolution", "os" };

            for (final String field : emptyFields1) {
                if (!data.containsKey(field) || StringUtils.isEmptyOrNull(data.get(field))) {
                    data.put(field, EMPTY_VALUE);
                }
            }

        } catch (Exception e) {
            log.error("Error filling device info", e);
        }
    }

    /**
     * Sorts the given list in place and returns that same list; reverse flips the finished
     * ascending order, so true gives the comparator's descending order.
     */
    public static List<DeviceJson> sort(List<DeviceJson> deviceList, Comparator<Object> comparator, boolean reverse) {

        Collections.sort(deviceList, comparator);
        if (reverse)
            Collections.reverse(deviceList);

        return deviceList;
    }

    public static List<DeviceJson> filter(List<DeviceJson> deviceList, int amount, String filter, String sort,
            boolean reverse, String[] osFilters) {
        // A null type turns off the score-based exclusion in the full overload.
        return filter(deviceList, amount, filter, sort, reverse, osFilters, null);
    }

    public static List<DeviceJson> filter(List<DeviceJson> deviceList, int amount, String filter, String sort,
            boolean reverse, String[] osFilters, TestAndPresetType testAndPresetType) {

        // osFilters and filter must be non-null: both are read here, outside the per-device try,
        // so a null throws to the caller.
        log.debug(
                "filterDeviceList: amount: {}, filter: {}, sort: {}, reverse: {}, osFilter: {}, testAndPresetType: {}",
                amount, filter, sort, reverse, osFilters.length, testAndPresetType);

        filter = filter.toLowerCase(Locale.ROOT);
        // The caller's list is reordered in place before filtering.
        List<DeviceJson> deviceListSorted = sortDeviceList(deviceList, sort, reverse);

        List<DeviceJson> filteredList = new ArrayList<DeviceJson>();
        int addedCount = 0;

        boolean myDeviceFound = false;
        // Each device has its own try, so a device with a null name, cpu, gpu or chipset is logged
        // and skipped.
        for (DeviceJson device : deviceListSorted) {
            try {
                String name = device.getName().toLowerCase(Locale.ROOT);
                String cpu = device.getCpu().toLowerCase(Locale.ROOT);
                String gpu = device.getGpu().toLowerCase(Locale.ROOT);
                String chipset = device.getChipset().toLowerCase(Locale.ROOT);

                Map<String, String> data = device.getData();
                String os = data.get("os");
                if (os == null) {
                    log.error("No os for device {} in devicelist, setting 'android'", name);
                    os = "android";
                } else {
                    os = os.toLowerCase(Locale.ROOT);
                }

                // amount counts only devices added through the filters; once it is reached, only
                // the own-device step below can add more.
                if (addedCount < amount) {
                    boolean found = false;
                    // Case-insensitive substring match, since filter was lowercased above; an
                    // empty filter matches every device.
                    if (!"".equals(filter)) {
                        if (name.contains(filter) || cpu.contains(filter) || gpu.contains(filter)
                                || chipset.contains(filter))
                            found = true;
                    } else {
                        found = true;
                    }

                    if (found) {
                        boolean osFound = false;
                        // Any matching token accepts the device; OS_WINRT accepts two spellings,
                        // and unrecognised tokens match nothing.
                        for (String osFilter : osFilters) {
                            if (osFilter.equals("OS_ANDROID") && os.equals("android"))
                                osFound = true;

                            if (osFilter.equals("OS_IOS") && os.equals("ios"))
                                osFound = true;

                            if (osFilter.equals("OS_WINRT") && (os.equals("windows rt") || os.equals("winrt")))
                                osFound = true;

                            if (osFilter.equals("OS_WINDOWS") && os.equals("windows"))
                                osFound = true;
                        }
                        // An empty array, or a first token that is empty, turns the OS filter off.
                        if (osFilters.length == 0 || osFilters[0].equals(""))
                            osFound = true;

                        if (osFound && !device.isMyDeviceOnly()) {
                            // The flag is set before the score check, so an own device that the
                            // score filter drops is also not appended by the step at the end of
                            // the loop.
                            if (device.isMydevice())
                                myDeviceFound = true;

                            // With a type given, a device is kept only if it has a result for that
                            // type with a non-zero overall score; no result or a score of 0
                            // excludes it.
                            boolean filterByScore = false;
                            if (testAndPresetType != null) {
                                filterByScore = true;

                                ResultJson resultJson = device.getResult(testAndPresetType);
                                if (resultJson != null) {
                                    if (resultJson.getOverallScore() == 0)
                                        filterByScore = true;
                                    else
                                        filterByScore = false;
                                }
                            }
                            if (!filterByScore) {
                                filteredList.add(device);
                                addedCount++;
                            }
                        }
                    }
                }

                // An own device that failed the text filter, came after amount was reached, or is
                // myDeviceOnly is still appended, unless an earlier own device already passed.
                // Example: amount 2, and the own device is the fourth match; the list ends with
                // three entries.
                if (device.isMydevice() && !myDeviceFound)
                    filteredList.add(device);

            } catch (Exception e) {
                log.error("Filtering devicelist failed", e);
            }
        }
        return filteredList;
    }

    /**
     * Removes double-quote characters and parses the rest, so 5.5 followed by a quote gives 5.5;
     * null or unparsable text gives 0.
     */
    private static double parseDisplaySize(String sizeString) {
        double size = 0;
        if (sizeString != null) {
            sizeString = sizeString.replace('"', ' ').trim();
            try {
                size = Double.parseDouble(sizeString);
            } catch (Exception ignoredException) {
            }
        }
        return size;
    }

    /**
     * Checks type against name, a known score type, chipset, display_size and popularity in that
     * order; any other value leaves the list untouched. A null type throws.
     */
    public static List<DeviceJson> sortDeviceList(List<DeviceJson> list, String type, boolean reverse) {

        if (type.equals("name")) {
            // The flag is inverted, so reverse false sorts names Z to A and reverse true sorts
            // them A to Z.
            final boolean descending = !reverse;
            list = DeviceUtil.sort(list, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    DeviceJson ja = (DeviceJson) o1;
                    DeviceJson jb = (DeviceJson) o2;
                    return ja.getName().toLowerCase(Locale.ROOT)
                            .compareTo(jb.getName().toLowerCase(Locale.ROOT));
                }
            }, descending);
        } else if (TestAndPresetType.parseJavaConstantName(type) != TestAndPresetType.UNKNOWN) {
            // Score types use ScoreComparator in its ascending order, which is flipped when
            // reverse is true.
            list = DeviceUtil.sort(list, new ScoreComparator(TestAndPresetType.parseJavaConstantName(type)),
                    reverse);
        } else if (type.equals("chipset")) {
            // Same inversion as for name: reverse false gives chipsets Z to A.
            final boolean descending = !reverse;
            list = DeviceUtil.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    DeviceJson ja = (DeviceJson) o1;
                    DeviceJson jb = (DeviceJson) o2;
                    return ja.getChipset().toLowerCase(Locale.ROOT)
                            .compareTo(jb.getChipset().toLowerCase(Locale.ROOT));
                }
            }, descending);
        } else if (type.equals("display_size")) {
            list = DeviceUtil.sort(list, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    DeviceJson ja = (DeviceJson) o1;
                    DeviceJson jb = (DeviceJson) o2;
                    // Empty maps are the fallback if getData throws; a missing or unparsable
                    // display_size counts as 0 and so sorts first in ascending order.
                    Map<String, String> da = new HashMap<String, String>();
                    Map<String, String> db = new HashMap<String, String>();
                    try {
                        da = ja.getData();
                        db = jb.getData();
                    } catch (Exception e) {
                        log.error("Filtering devicelist failed", e);
                    }

                    double sizeA = parseDisplaySize(da.get("display_size"));
                    double sizeB = parseDisplaySize(db.get("display_size"));
                    if (sizeA > sizeB)
                        return 1;
                    else if (sizeA < sizeB)
                        return -1;
                    else
                        return 0;
                }
            }, reverse);
        } else if (type.equals("popularity")) {
            // Ascending by popularity, flipped when reverse is true.
            list = DeviceUtil.sort(list, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    DeviceJson ja = (DeviceJson) o1;
                    DeviceJson jb = (DeviceJson) o2;
                    if (ja.getPopularity() > jb.getPopularity())
                        return 1;
                    else if (ja.getPopularity() < jb.getPopularity())
                        return -1;
                    else
                        return 0;
                }
            }, reverse);
        }
        return list;
    }

    /**
     * Returns either windows of up to five devices around each scored own device, or, if none
     * exists, the first amount devices in ranking order.
     */
    public static List<DeviceJson> filterScoreDetails(List<DeviceJson> list, int amount, String id,
            String benchmarkTest) {
        List<DeviceJson> deviceListSorted = list;

        TestAndPresetType testAndPresetType = TestAndPresetType.parseJavaConstantName(benchmarkTest);
        // reverse true flips ScoreComparator's ascending order, putting the highest-ranked devices
        // first.
        deviceListSorted = DeviceUtil.sortDeviceList(deviceListSorted, testAndPresetType.getJavaConstantName(),
                true);

        List<DeviceJson> filteredList = new ArrayList<DeviceJson>();
        try {
            boolean myDeviceFound = false;
            int i;
            for (i = 0; i < deviceListSorted.size(); ++i) {
                DeviceJson device = deviceListSorted.get(i);
                double score = 0;
                // The first result of the requested type gives the score; with none it stays 0,
                // and an own device with score 0 gets no window.
                for (ResultJson result : device.getResults()) {
                    if (result.getTestAndPresetType() == testAndPresetType) {
                        score = result.getOverallScore();
                        break;
                    }
                }

                // Show the scored own device together with up to two neighbours on each side
                if (device.isMydevice() && score > 0) {
                    myDeviceFound = true;
                    // Neighbours flagged myDeviceOnly are skipped but still use up a position.
                    // Example: own device at index 1 of 10 gives indices 0, 1, 2, 3. Windows of
                    // several own devices can overlap and repeat entries.
                    if (i > 1 && !(deviceListSorted.get(i - 2)).isMyDeviceOnly()) {
                        filteredList.add(deviceListSorted.get(i - 2));
                    }
                    if (i > 0 && !(deviceListSorted.get(i - 1)).isMyDeviceOnly()) {
                        filteredList.add(deviceListSorted.get(i - 1));
                    }
                    filteredList.add(device);
                    // list and deviceListSorted are the same object, because the sort returns the
                    // list it was given, so list.size() bounds these indices.
                    if (list.size() > i + 1 && !(deviceListSorted.get(i + 1)).isMyDeviceOnly()) {
                        filteredList.add(deviceListSorted.get(i + 1));
                    }
                    if (list.size() > i + 2 && !(deviceListSorted.get(i + 2)).isMyDeviceOnly()) {
                        filteredList.add(deviceListSorted.get(i + 2));
                    }
                }
            }

            // The fallback takes the first amount entries without checking myDeviceOnly or scores.
            if (!myDeviceFound) {
                for (i = 0; i < amount && i < deviceListSorted.size(); ++i) {
                    filteredList.add(deviceListSorted.get(i));
                }
            }

        } catch (Exception e) {
            // An exception mid-loop returns whatever had been collected so far.
            log.error("Filtering devicelist failed.", e);
        }
        return filteredList;
    }
}
