/*
 * Writes concrete settings as a settings element of setting children, each holding a name and a
 * value, and reads that shape back into ConcreteSetting objects. Reading from a Document finds
 * settings under the benchmark root and delegates to the element overload. That overload returns
 * an empty immutable list when there is no settings element, and otherwise calls
 * deserializeSetting for each setting child in document order. A setting without a non-empty name,
 * or without a value element, stops reading with SerializationException.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SettingsSerializer {

	public static Element serializeSettings(Document document, List<ConcreteSetting> settings) {

		// <settings>
		final Element settingsNode = document.createElement("settings");

		for (ConcreteSetting setting : settings) {
			 Element settingNode = document.createElement("setting");
			 Element nameNode = document.createElement("name");
			 // The name written comes from the setting's type, while reading stores both the type
			 // looked up from that text and the raw text.
			 nameNode.setTextContent(setting.getType().getName());
			 settingNode.appendChild(nameNode);

			 Element valueNode = document.createElement("value");
			 valueNode.setTextContent(setting.getStringValue());
			 settingNode.appendChild(valueNode);

			 settingsNode.appendChild(settingNode);
		}

		return settingsNode;
	}

	/**
	 * Deserializes a benchmark setting.
	 *
	 * @return {@link ConcreteSetting}
	 */
	public static ConcreteSetting deserializeSetting(final Element settingNode) {

		ConcreteSetting setting = new ConcreteSetting();

		final Element nameNode = XmlUtil.findSingleChildElement(settingNode, "name");
		if (XmlUtil.elementIsNotEmpty(nameNode)) {

			// TODO: Use rawName instead of type?

			setting.setType(SettingType.get(nameNode.getTextContent()));
			// The raw name text is stored next to the type found by SettingType.get.
			setting.setRawName(nameNode.getTextContent());
		}
		else {
			throw new SerializationException("Setting node does not have name " + settingNode);
		}

		final Element valueNode = XmlUtil.findSingleChildElement(settingNode, "value");
		// Only a missing value element fails; an empty one such as "<value/>" gives the value "".
		if (valueNode != null) {

			setting.setValue(valueNode.getTextContent());
		}
		else {
			throw new SerializationException("Setting node does not have value node " + settingNode);
		}

		return setting;
	}

    static ImmutableList<ConcreteSetting> deserializeSettings(Document document) {
		// <settings>
		final Element settingsNode = XmlUtil.findSingleChildElement(XmlUtil.getRootElement(document, "benchmark"),
				"settings");
        return deserializeSettings(settingsNode);
	}

    static ImmutableList<ConcreteSetting> deserializeSettings(Element settingsNode) {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
		// A null settings element yields an empty list instead of an exception.
		if (settingsNode != null) {
	        for (Element settingNode : XmlUtil.getElementChildren(settingsNode, "setting")) {
				ConcreteSetting setting = deserializeSetting(settingNode);
				builder.add(setting);
	        }
		}
        return builder.build();
	}

}
