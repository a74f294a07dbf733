/*
 * Holds the DLC data names the UI matches against, plus a ready-made binding key for the device
 * list DLC.
 */
package com.nornetec.booga.productstate;

import com.nornetec.chops.values.ChopsDlcToProductBindingKey;

public class ChopsUiConstants {
    public final static String DLC_DATA_NAME_DIBBS_DEVICELIST = "dibbs-devicelist";
    /**
     * Built from the same name string, just as DlcInstallState builds its keys from the DLC name,
     * so the two can be compared.
     */
    public final static ChopsDlcToProductBindingKey DLC_DATA_KEY_DIBBS_DEVICELIST = new ChopsDlcToProductBindingKey(
            DLC_DATA_NAME_DIBBS_DEVICELIST);
    public final static String DLC_DATA_NAME_DIBBS_DEVICEIMAGES = "dibbs-deviceimages";
    public static final String DLC_DATA_NAME_SLING_SHOT = "slingshot-android-data";
    public final static String DLC_DATA_NAME_ICE_STORM = "is-android-data";
    public final static String DLC_DATA_NAME_ICE_STORM_ULTRA = "isu-android-data";
    public final static String DLC_DATA_NAME_WORK = "pcma-work-data";
    public final static String DLC_DATA_NAME_PROMO = "promo-data";
}
