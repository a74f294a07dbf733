/*
 * Read-only view of one license: its parsed key, validity window, watermark and option list, plus
 * boolean queries reporting whether a LicenseOption or a specific feature is permitted.
 */
package com.nornetec.arielle.license.model;

import com.nornetec.arielle.model.types.Product;

import java.util.Date;
import java.util.List;

public interface LicenseInfo {

    ParsedLicenseKey getLicenseKey();

    Date getEndDate();

    Date getStartDate();

    String getWatermark();

    List<LicenseOption> getOptions();

    boolean isOptionAllowed(LicenseOption option);

    boolean isEnableOnlineTracking();

    Product getCurrentProduct();

    LicenseType getLicenseType();

    boolean isRegisteredLicense();

    boolean useDevServices();

    boolean isNetworkUseAllowed();

    boolean isDefaultAutoSubmitAllowed();

    boolean isCustomRunAllowed();
}
