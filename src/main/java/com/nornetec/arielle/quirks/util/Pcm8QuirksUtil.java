/*
 * Reads and removes the legacy "usersetting_compute_mode" info entry found under a benchmark
 * element's application_info child. getPcm8ComputeModePreset turns that entry into a preset short
 * name, and removePcm8ComputeModeAppInfo deletes the entry. Read the preset before removing the
 * entry, because once it is gone the getter falls back to the accelerated default.
 */
package com.nornetec.arielle.quirks.util;

import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.slf4j.Logger;
import org.w3c.dom.Element;

public class Pcm8QuirksUtil
{
	/**
	 * @return Preset.ACCELERATED.getShortName() if appInfo did not have usersetting_compute_mode,
	 *         or Preset.CONVENTIONAL.getShortName() if appInfo found but set to conventional. If
	 *         appInfo found with any other value, Preset.ACCELERATED.getShortName() is returned.
	 */
	public static String getPcm8ComputeModePreset(Element benchmarkNode)
	{
		Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode,
				"application_info");
		String mode = Preset.ACCELERATED.getShortName();
		if (applicationInfoNode != null)
		{
			List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
			for (Element infoNode : infoNodes)
			{
				Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
				if (!nameNode.getTextContent().equals("usersetting_compute_mode"))
				{
					continue;
				}

				Element valueNode = XmlUtil.findSingleChildElement(infoNode, "value");
				// Only the exact text "conventional" switches the result; any other value, such as
				// "Conventional", keeps the accelerated default.
				if (valueNode.getTextContent().equals("conventional"))
				{
					mode = Preset.CONVENTIONAL.getShortName();
					break;
				}
			}
			return mode;
		}
		return mode;
	}

	/**
	 * Returns true only when an info entry was removed, so callers can tell whether the DOM
	 * changed.
	 */
	public static boolean removePcm8ComputeModeAppInfo(Logger log, Element benchmarkNode)
	{
		boolean didSomething = false;

		Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode,
				"application_info");
		if (applicationInfoNode != null)
		{
			List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
			for (Element infoNode : infoNodes)
			{
				Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
				if (nameNode.getTextContent().equals("usersetting_compute_mode"))
				{
					log.debug("Removing legacy app info node {} and converting to preset",
							"usersetting_compute_mode");
					XmlUtil.removeNode(infoNode);
					didSomething = true;
					// Stops at the first matching info entry, so any later duplicates stay in the
					// document.
					break;
				}
			}

		}
		return didSomething;
	}
}
