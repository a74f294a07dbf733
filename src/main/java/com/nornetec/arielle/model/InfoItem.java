package com.nornetec.arielle.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.InfoItemType;

/**
 * One named value of the application info, such as the application version.
 */
@JsonDeserialize(as = InfoItemImpl.class)
public interface InfoItem {

  InfoItemType getType();

  String getValue();
}
