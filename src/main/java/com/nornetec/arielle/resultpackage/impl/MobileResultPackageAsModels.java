/*
 * Wraps an already parsed BenchmarkRunState as a model package with no system info. Both system
 * info getters return null, the product is read from the run state, evictCaches does nothing, and
 * the source id is empty.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.base.Preconditions;

/**
 * Result package that encapsulates only an already parsed BenchmarkRunState.
 */
public class MobileResultPackageAsModels implements ResultPackageAsModels
{
	private final BenchmarkRunState bmRunState;

	public MobileResultPackageAsModels(BenchmarkRunState bmRunState)
	{
		// Rejecting null here lets getProduct and toString dereference the run state without
		// checks.
		Preconditions.checkNotNull(bmRunState);
		this.bmRunState = bmRunState;
	}

	@Override
	public SystemInfoXmlModel getSystemInfoModel()
	{
		return null;
	}

	@Override
	public MobileSystemInfo getMobileSystemInfo()
	{
		return null;
	}

	@Override
	public BenchmarkRunState getBenchmarkRunState()
	{
		return bmRunState;
	}

	@Override
	public Product getProduct()
	{
		return bmRunState.getProduct();
	}

	@Override
	public void evictCaches()
	{}

	@Override
	public String getSourceId()
	{
		// Returns an empty string rather than null, since there is no backing file.
		return "";
	}

	@Override
	public String toString()
	{
		return "BenchmarkRunState " + bmRunState.toString();
	}
}
