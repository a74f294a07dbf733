package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.si.SystemInfoXmlModel;

import org.w3c.dom.Document;

/**
 * Reads the legacy desktop system info XML (System_Info root).
 */
public interface SystemInfoXmlSerializer {

    SystemInfoXmlModel deserializeDocument(Document document);
}
