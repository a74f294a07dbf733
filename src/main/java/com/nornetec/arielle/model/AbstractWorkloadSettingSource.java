/*
 * Holds a local list of settings and an optional parent source. Typed lookups pass both to
 * SettingUtil, and getSettings merges the local list with the parent's full list. Updates replace
 * the list with a new immutable one, so a list returned earlier is not changed by later calls.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class AbstractWorkloadSettingSource implements SettingSource<ConcreteSetting>{

	/**
	 * Not part of equals or hashCode, and its accessors are excluded from JSON.
	 */
	private SettingSource<ConcreteSetting> parent;
	private ImmutableList<ConcreteSetting> settings = ImmutableList.of();

	@Override
	@JsonIgnore
	public ConcreteSetting getSettingByType(SettingType settingType) {
		// Hands both the local list and the parent to SettingUtil.
		return SettingUtil.findSettingByType(settings, parent, settingType);
	}

	@Override
	@JsonIgnore
	public SettingSource<ConcreteSetting> getParent() {
		return parent;
	}

	@Override
	@JsonIgnore
	public void setParent(SettingSource<ConcreteSetting> parent) {
		this.parent = parent;
	}

	@Override
	public ImmutableList<ConcreteSetting> getLocalSettings() {
		return settings;
	}

	@Override
	public void setSettings(ImmutableList<ConcreteSetting> settings) {
		this.settings = settings;
	}

	@Override
	public void setSetting(ConcreteSetting setting) {
		// The new setting goes in first, so it ends up at the front: [A1, B1] with setSetting(B2)
		// gives [B2, A1].
		ImmutableMap.Builder<SettingType, ConcreteSetting> newSettingMap = ImmutableMap.builder();
		newSettingMap.put(setting.getType(), setting);
		for(ConcreteSetting localSetting : settings) {
			// Drops every local entry of the same type. If the list holds two entries of some
			// other type, build throws IllegalArgumentException for the duplicate key.
			if(localSetting.getType() != setting.getType()) {
				newSettingMap.put(localSetting.getType(), localSetting);
			}
		}
		ImmutableCollection<ConcreteSetting> res = newSettingMap.build().values();
		settings = ImmutableList.copyOf(res);
	}

    @Override
    public void removeSettingByType(SettingType type) {
        ImmutableList.Builder<ConcreteSetting> settingsBuilder = ImmutableList.builder();
		for(ConcreteSetting localSetting : settings) {
			// Removes all entries of the type and keeps the rest in order; an absent type leaves
			// the content unchanged.
			if(localSetting.getType() != type) {
				settingsBuilder.add(localSetting);
			}
		}
		settings = settingsBuilder.build();
    }
    
	@Override
	@JsonIgnore
	public ImmutableList<ConcreteSetting> getSettings() {
		
		// The set drops only settings that are equal, keeping local ones first; a parent setting
		// of the same type but with a different value still appears after the local one.
		ImmutableSet.Builder<ConcreteSetting> builder = ImmutableSet.builder();
		builder.addAll(settings);
		
		// Recurses through getParent().getSettings(), so the whole ancestor chain is merged.
		if(getParent() != null) {
			builder.addAll(getParent().getSettings());
		}
		
		return ImmutableList.copyOf(builder.build());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the local settings count, so two sources with different parents can be equal.
		result = prime * result + ((settings == null) ? 0 : settings.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractWorkloadSettingSource other = (AbstractWorkloadSettingSource) obj;
		if (settings == null) {
			if (other.settings != null)
				return false;
		} else if (!settings.equals(other.settings))
			return false;
		return true;
	}
	
	@Override
	public int getIntSetting(SettingType settingType, int falseDefault) {
		return SettingUtil.getIntSetting(settings, parent, settingType, falseDefault);
	}

	@Override
	public boolean getBooleanSetting(SettingType settingType, boolean falseDefault) {
		return SettingUtil.getBooleanSetting(settings, parent, settingType, falseDefault);
	}

	@Override
	public String getStringSetting(SettingType settingType, String falseDefault) {
		return SettingUtil.getStringSetting(settings, parent, settingType, falseDefault);
	}

}
