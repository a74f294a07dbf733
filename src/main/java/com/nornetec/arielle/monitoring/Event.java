/*
 * Represents one monitoring event as an immutable value and converts it to and from a
 * colon-separated string, so events can be stored as text samples and parsed back later. The
 * string holds the event type name, workload set name, workload name, set index and repeat index,
 * in that order.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;

public class Event {
  private static final String SEPARATOR = ":";
  private static final char[] separatorInCharArray = SEPARATOR.toCharArray();

  /**
   * Placeholder event with UNKNOWN parts and both indices zero.
   */
  public static final Event EMPTY_EVENT = new Event(BenchmarkEventType.UNKNOWN, WorkloadSetTypeEnum.UNKNOWN, WorkloadType.UNKNOWN, 0, 0);

  public final BenchmarkEventType type;
  public final WorkloadSetType workloadSet;
  public final WorkloadType workload;
  public final int setIndex;
  public final int repeatIndex;

  public Event(BenchmarkEventType type,
               WorkloadSetType workloadSet,
               WorkloadType workload,
               int setIndex,
               int repeatIndex) {
    this.type = type;
    this.workloadSet = workloadSet;
    this.workload = workload;
    this.setIndex = setIndex;
    this.repeatIndex = repeatIndex;
  }

  public Event(String toString) {
    // The limit of -1 keeps trailing empty fields, so "BeginSet:x:y::" still splits into five
    // parts, and the empty indices become 0 below.
    String[] parts = toString.split(SEPARATOR, -1);
    // Anything other than exactly five fields is rejected. A type name that matches no constant
    // leaves type null rather than failing, because getByName returns null.
    if (parts == null || parts.length != 5) {
      throw new IllegalArgumentException("String can not be parsed as monitoring event " + toString);
    }
    this.type = BenchmarkEventType.getByName(parts[0]);
    this.workloadSet = WorkloadSetTypeUtil.getByName(parts[1]);
    this.workload = WorkloadType.get(parts[2]);
    // Empty index text means 0, while non-numeric text makes Integer.parseInt throw
    // NumberFormatException.
    this.setIndex = parts[3].length() > 0 ? Integer.parseInt(parts[3]) : 0;
    this.repeatIndex = parts[4].length() > 0 ? Integer.parseInt(parts[4]) : 0;
  }

  public BenchmarkEventType getType() {
    return type;
  }

  public String getEventTypeString() {
    return type.getName();
  }

  @Override
  public String toString() {
    // Produces the exact layout the string constructor parses, e.g. BeginSet:<set name>:<workload
    // name>:2:0 for setIndex 2 and repeatIndex 0.
    return getEventTypeString() + SEPARATOR +
        workloadSet.getName() + SEPARATOR +
        workload.getName() + SEPARATOR +
        setIndex + SEPARATOR +
        repeatIndex;
  }


  public WorkloadSetType getWorkloadSet() {
    return workloadSet;
  }

  public WorkloadType getWorkloadType() {
    return workload;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Event event = (Event) o;
    if (repeatIndex != event.repeatIndex) return false;
    if (setIndex != event.setIndex) return false;
    if (type != event.type) return false;
    if (workload != event.workload) return false;
    if (workloadSet != null ? !workloadSet.equals(event.workloadSet) : event.workloadSet != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = type != null ? type.hashCode() : 0;
    result = 31 * result + (workload != null ? workload.hashCode() : 0);
    result = 31 * result + (workloadSet != null ? workloadSet.hashCode() : 0);
    result = 31 * result + setIndex;
    result = 31 * result + repeatIndex;
    return result;
  }
}
