/*
 * Immutable holder for an already deserialized result package: the benchmark run state, optional
 * SystemInfo and mobile system info models, and the source id it came from.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.base.Preconditions;

public class SimpleResultPackageAsModels implements ResultPackageAsModels {

    private final BenchmarkRunState bmRunState;
    private final SystemInfoXmlModel systemInfo;
    private final String sourceId;
    private final MobileSystemInfo mobileSystemInfo;

    /**
     * @param bmRunState     must not be null!
     * @param systemInfo     can be null.
     * @param mobileSystemInfo can be null.
     */
    public SimpleResultPackageAsModels(BenchmarkRunState bmRunState, SystemInfoXmlModel systemInfo, MobileSystemInfo mobileSystemInfo,
                                       String sourceId) {

        // Guava's checkNotNull throws NullPointerException for a null run state, and getProduct
        // depends on that because it reads the product from the run state.
        Preconditions.checkNotNull(bmRunState);

        this.bmRunState = bmRunState;
        this.systemInfo = systemInfo;
        this.sourceId = sourceId;
        this.mobileSystemInfo = mobileSystemInfo;
    }

    @Override
    public SystemInfoXmlModel getSystemInfoModel() {
        return systemInfo;
    }

    @Override
    public MobileSystemInfo getMobileSystemInfo() {
        return mobileSystemInfo;
    }

    @Override
    public BenchmarkRunState getBenchmarkRunState() {
        return bmRunState;
    }

    @Override
    public Product getProduct() {
        // Product is not stored separately; it always comes from the run state.
        return bmRunState.getProduct();
    }

    @Override
    public void evictCaches() {
        // No caches in this implementation
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String toString() {
        // With a null sourceId this yields "Result file null", since string concatenation prints
        // null as text.
        return "Result file " + getSourceId();
    }
}
