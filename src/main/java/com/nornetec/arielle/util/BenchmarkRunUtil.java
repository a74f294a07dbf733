/*
 * Static helpers for a benchmark run. They scan workload result lists for statuses, check whether
 * any selected test is a battery test, and build a one-workload copy of a workload's set. They
 * also parse XML text or bytes into a BenchmarkRunState through the single shared serializer,
 * which is the only state kept.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

public class BenchmarkRunUtil {
  public static final ResultSerializer SERIALIZER = new JavaxDomResultXmlSerializerImpl();

  /**
   * Returns the first result in list order whose status is in the set, or null when none match or
   * the list is empty.
   */
  public static WorkloadResult searchResult(List<WorkloadResult> results,
                                            Set<Status> statuses) {
    for (WorkloadResult result : results) {
      if (statuses.contains(result.getStatus())) {
        return result;
      }
    }
    return null;
  }

  /**
   * An empty list gives true, since no result can fail the check.
   */
  public static boolean isAllResults(List<WorkloadResult> results,
                                     Set<Status> statuses) {
    for (WorkloadResult workloadResult : results) {
      if (!statuses.contains(workloadResult.getStatus())) {
        return false;
      }
    }
    return true;
  }

  /**
   * True as soon as one item is both selected to run and of a battery type; an unselected battery
   * test does not count.
   */
  public static boolean isBatteryTestSelected(BenchmarkRunState runState) {
    ImmutableList<BenchmarkTestInfoItem> testInfoItems =
        runState.getBenchmarkTestInfoItems();
    for (BenchmarkTestInfoItem testInfoItem : testInfoItems) {
      if (testInfoItem.getTestRunType().isSelectedToRun()) {
        if (testInfoItem.getTestAndPresetType().isBattery()) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Builds a new set with the original set's type, run state and settings. It holds a single new
   * workload of the same type that gets only the original's local settings; the original set's
   * other workloads are not carried over.
   */
  public static WorkloadSet getPrunedCopyOfWorkloadAndSet(
      Workload originalWorkload) {

    WorkloadSet originalWorkloadSet = originalWorkload.getParentWorkload();
    WorkloadSet set = new WorkloadSet(originalWorkloadSet.getType(),
                                      originalWorkloadSet
                                          .getParentBenchmarkRunState());

    set.setSettings(originalWorkloadSet.getSettings());

    // create empty copy of workload and set
    Workload workload = new Workload(originalWorkload.getType(), set);
    workload.setSettings(originalWorkload.getLocalSettings());

    // reverse associate
    set.addWorkload(workload);
    return set;
  }

  /**
   * Goes through the serializer's deserializeDocumentInvalid path, unlike the two overloads below,
   * which call deserializeDocument.
   */
  public static BenchmarkRunState getBenchmarkRunContextFromXmlNotStrict(
      String bmRunXml) {
    return SERIALIZER.deserializeDocumentInvalid(XmlUtil
                                                     .stringToDocument(
                                                         bmRunXml));
  }

  public static BenchmarkRunState getBenchmarkRunContextFromXml(String bmRunXml) {
    return SERIALIZER.deserializeDocument(XmlUtil.stringToDocument(bmRunXml));
  }

  public static BenchmarkRunState getBenchmarkRunContextFromXml(
      byte[] bmRunXml) {
    return SERIALIZER.deserializeDocument(XmlUtil.byteArrayToDocument(bmRunXml));
  }
}
