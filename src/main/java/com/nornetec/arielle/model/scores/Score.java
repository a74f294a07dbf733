/*
 * Read-only view of a score: a keyed result with name, unit, value, level and status, plus
 * optional nested subscores. CompactJsonScore reads the key, status and subscores of this view
 * when it converts a score.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;

import java.util.List;

public interface Score {
    public List<? extends Score> getSubScores();

    public ResultType getScoreKey();
    
    public ResultBaseType getScoreType();

    public String getName();

    public String getUnit();

    public double getValue();

    public int getIntValue();
    
    public ResultLevelType getScoreLevel();
    
    public Status getStatus();
    
    public String getStatusString();

    @Deprecated
    public Preset getPreset();
    
}
