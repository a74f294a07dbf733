/*
 * Result package view with parsed models; the two system info getters may return null, while the
 * run state getter carries no such mark.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;

import javax.annotation.CheckForNull;

public interface ResultPackageAsModels extends BaseResultPackage
{
	@CheckForNull
	SystemInfoXmlModel getSystemInfoModel();

	@CheckForNull
	MobileSystemInfo getMobileSystemInfo();

	BenchmarkRunState getBenchmarkRunState();
}
