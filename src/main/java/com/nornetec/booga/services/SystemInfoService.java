/*
 * Declares pause and resume controls plus refreshing and reading a SystemInfo snapshot.
 */
package com.nornetec.booga.services;

import com.nornetec.arielle.model.systeminfo.SystemInfo;

public interface SystemInfoService {
    void pause();

    void resume();

    SystemInfo refresh();

    SystemInfo getSystemInfo();
}
