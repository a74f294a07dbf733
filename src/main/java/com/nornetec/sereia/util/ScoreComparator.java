/*
 * Orders devices for one test and preset type. In ascending order, delisted (suspicious) devices
 * come first, uncapped devices follow by overall score, and capped devices come last. Within each
 * flagged group, names run Z to A.
 */
package com.nornetec.sereia.util;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceProductDataJson;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.model.TestDelistedJson;

import java.util.Comparator;
import java.util.Locale;

class ScoreComparator implements Comparator<Object> {

    /**
     * The type whose results and delistings every check in this comparator uses.
     */
    private final TestAndPresetType testAndPresetType;

    public ScoreComparator(TestAndPresetType testAndPresetType) {
        this.testAndPresetType = testAndPresetType;
    }

    /**
     * Uses no break, so if several results match, the last one decides.
     */
    private boolean isCapped(DeviceJson device) {
        boolean isCapped = false;
        if (device != null) {
            for (ResultJson result : device.getResults()) {
                if (testAndPresetType.equals(result.getTestAndPresetType())) {
                    isCapped = result.isCapped();
                }
            }
        }
        return isCapped;
    }

    /**
     * Scans every product data; the last matching delisting across all of them decides.
     */
    private boolean isSuspicious(DeviceJson device) {
        boolean isSuspicious = false;
        if (device != null && device.getProductDatas() != null) {
            for (DeviceProductDataJson productData : device.getProductDatas()) {
                if (productData.getTestDelistings() != null) {
                    for (TestDelistedJson testDelisted : productData.getTestDelistings()) {
                        if (testDelisted.getTestAndPresetType() == testAndPresetType) {
                            isSuspicious = testDelisted.isDelisted();
                        }
                    }
                }
            }
        }
        return isSuspicious;
    }

    @Override
    public int compare(Object o1, Object o2) {
        final DeviceJson ja = (DeviceJson) o1;
        final DeviceJson jb = (DeviceJson) o2;

        final boolean isCappedA = isCapped(ja);
        final boolean isCappedB = isCapped(jb);

        final boolean isSuspiciousA = isSuspicious(ja);
        final boolean isSuspiciousB = isSuspicious(jb);

        // Suspicion is checked before capping, so a device that is both suspicious and capped
        // sorts as suspicious.
        if (isSuspiciousA && isSuspiciousB) {
            return jb.getName().toLowerCase(Locale.ROOT).compareTo(ja.getName().toLowerCase(Locale.ROOT));
        }

        if (isSuspiciousA) {
            return -1;
        }

        if (isSuspiciousB) {
            return 1;
        }

        // Both capped: names compared in reverse, so Z comes before A.
        if (isCappedA && isCappedB) {
            return jb.getName().toLowerCase(Locale.ROOT).compareTo(ja.getName().toLowerCase(Locale.ROOT));
        }

        if (isCappedA) {
            return 1;
        }

        if (isCappedB) {
            return -1;
        }

        // A device with no result of the type scores 0; equal scores return 0, keeping their
        // relative order in the stable list sort.
        double jaScore = 0;
        double jbScore = 0;
        for (ResultJson result : ja.getResults()) {
            if (result.getTestAndPresetType().equals(testAndPresetType)) {
                jaScore = result.getOverallScore();
                break;
            }
        }

        for (ResultJson result : jb.getResults()) {
            if (result.getTestAndPresetType().equals(testAndPresetType)) {
                jbScore = result.getOverallScore();
                break;
            }
        }

        if (jaScore > jbScore) {
            return 1;
        } else if (jaScore < jbScore) {
            return -1;
        } else {
            return 0;
        }
    }
}
