/*
 * A score identified by a numeric id, name and unit instead of a result type. Its key, type, level
 * and preset are always UNKNOWN, and its status is always OK. The constructors differ by an int or
 * double value and by optional subscores. The int constructors set isIntegerValue, so
 * getFormattedValue prints no fractional part. Subscores are copied into an immutable list, and
 * null becomes empty. Because the key is UNKNOWN, CompactJsonScore refuses to convert these
 * scores.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class ScoreCustomImpl implements Score {
	
	private final int id;
	private final String name;
	private final String unit;
	private final double value;
	private final ImmutableList<Score> subScores;
	/**
	 * True only when the score was built through an int-valued constructor. It affects
	 * getFormattedValue only and takes no part in equals or hashCode.
	 */
	private final boolean isIntegerValue;
	
	public ScoreCustomImpl() {
		// Both zeros are int literals, so overload resolution picks the int-valued subscore
		// constructor, and the default score has isIntegerValue true.
		this(0, "unknown", 0, "unknown", ImmutableList.<Score>of());
	}

	public ScoreCustomImpl(int id, String name, int value, String unit) {
		// A null unit or name throws NullPointerException before any field is set. The id and
		// value are not checked.
		Preconditions.checkNotNull(unit);
		Preconditions.checkNotNull(name);
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.value = value;
		subScores = ImmutableList.of();
		isIntegerValue = true;
	}
	
	public ScoreCustomImpl(int id, String name, int value, String unit, Collection<? extends Score> subScores) {
		Preconditions.checkNotNull(unit);
		Preconditions.checkNotNull(name);
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.value = value;
		
		// A null collection becomes an empty list. Otherwise the elements are copied, and
		// ImmutableList.copyOf throws on a null element.
		if (subScores == null) {
			this.subScores = ImmutableList.of();
		} else {
			this.subScores = ImmutableList.copyOf(subScores);
		}
		isIntegerValue = true;
	}
	
	/**
	 * Jackson builds scores through this constructor, so deserialized scores always have
	 * isIntegerValue false. For example, a JSON value of 5 formats as "5.0".
	 */
	@JsonCreator
	public ScoreCustomImpl(@JsonProperty("id")int id,
							@JsonProperty("name")String name,
							@JsonProperty("value")double value,
							@JsonProperty("unit")String unit,
							@JsonProperty("subScores")Collection<? extends Score> subScores) {
		Preconditions.checkNotNull(unit);
		Preconditions.checkNotNull(name);
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.value = value;
		
		if (subScores == null) {
			this.subScores = ImmutableList.of();
		} else {
			this.subScores = ImmutableList.copyOf(subScores);
		}
		isIntegerValue = false;
	}
	
	public ScoreCustomImpl(int id, String name, double value, String unit) {
		Preconditions.checkNotNull(unit);
		Preconditions.checkNotNull(name);
		this.id = id;
		this.name = name;
		this.unit = unit;
		this.value = value;
		subScores = ImmutableList.of();
		isIntegerValue = false;
	}

	@Override
	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public double getValue() {
		return value;
	}

	/**
	 * An int constructor given 7 yields "7". A double constructor given 7 yields "7.0", and given
	 * 7.9 yields "7.9".
	 */
	@JsonIgnore
	public String getFormattedValue() {
		return isIntegerValue ? "" + Double.valueOf(value).intValue() : "" + value;
	}
	
	/**
	 * The conversion truncates toward zero, so 7.9 becomes 7 and -2.5 becomes -2.
	 */
	@Override
	@JsonIgnore
	public int getIntValue() {
		return Double.valueOf(value).intValue();
	}

	@Override
	public List<? extends Score> getSubScores() {
		return subScores;
	}

	@Override
	public String toString() {
		return "[id=" + id + ", name=" + name + ", value=" + value + ", unit=" + unit + "]";
	}

	@Override
	@JsonIgnore
	public ResultBaseType getScoreType() {
		return ResultBaseType.UNKNOWN;
	}

	public int getId() {
		return id;
	}

	/**
	 * This is fixed at UNKNOWN whatever the score holds, which is why CompactJsonScore refuses to
	 * convert these scores.
	 */
	@Override
	@JsonIgnore
	public ResultType getScoreKey() {
		return ResultType.UNKNOWN;
	}

	@Override
	@JsonIgnore
	public ResultLevelType getScoreLevel() {
		return ResultLevelType.UNKNOWN;
	}

	@Override
	@JsonIgnore
	public Status getStatus() {
		return Status.OK;
	}

	@Override
	@JsonIgnore
	public String getStatusString() {
		return "OK";
	}

	/**
	 * Mixes id, name, subScores, unit and the bit pattern of value, the same fields equals
	 * compares, so equal scores hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((subScores == null) ? 0 : subScores.hashCode());
		result = prime * result + ((unit != null) ? unit.hashCode() : 0);
		long temp;
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			ScoreCustomImpl other = (ScoreCustomImpl) obj;
			if (id != other.id)
				result = false;
			else {
				if (name == null) {
					if (other.name != null)
						return false;
				} else if (!name.equals(other.name))
					return false;
				if (subScores == null) {
					if (other.subScores != null)
						return false;
				} else if (!subScores.equals(other.subScores))
					return false;
				if (unit == null) {
					if (other.unit != null)
						return false;
				} else if (!unit.equals(other.unit))
					return false;
				// Comparing bit patterns makes NaN equal to NaN, and makes 0.0 differ from -0.0,
				// matching hashCode.
				result = (Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value));
			}
		}
		return result;
	}

	@Override
	@JsonIgnore
	public Preset getPreset() {
		return Preset.UNKNOWN;
	}

}
