/*
 * Immutable-reference license record: a ParsedLicenseKey, a watermark string, a start/end validity
 * window and a list of LicenseOption bit values. Feature queries such as network use or
 * auto-submit all go through isOptionAllowed, which masks the requested bit against each stored
 * option in turn. Product, type and registration status are read through to the parsed key.
 * Constructors that take no dates default to an open window from the epoch to the largest Date,
 * and those that take no options default to BASIC_DEFAULTS.
 */
package com.nornetec.arielle.license.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nornetec.arielle.license.util.JsonDateDeserializer;
import com.nornetec.arielle.model.types.Product;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LicenseInfoImpl implements LicenseInfo {
    private static final String EMPTY_OWNER = "";
    @SuppressWarnings("unused")
    private static final String TAG = LicenseInfoImpl.class.getSimpleName();
    /**
     * Together with MAX_DATE this is the default window, from epoch millisecond 0 to
     * Long.MAX_VALUE, used whenever no dates are supplied.
     */
    private static final Date MIN_DATE = new Date(0);
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final List<LicenseOption> BASIC_OPTIONS = Arrays.asList(LicenseOption.BASIC_DEFAULTS);
    /**
     * Built with the unknown-product BASIC key, an empty watermark, the open date window and
     * BASIC_DEFAULTS.
     */
    public static final LicenseInfo EMPTY_LICENSE_INFO = new LicenseInfoImpl(ParsedLicenseKey.EMPTY_LICENSE_KEY, EMPTY_OWNER, BASIC_OPTIONS);

    private final ParsedLicenseKey licenseKey;
    private final String watermark;

    /**
     * Jackson fills both date fields through JsonDateDeserializer rather than its default date
     * handling.
     */
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date startDate;

    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date endDate;

    private final List<LicenseOption> options;

    public LicenseInfoImpl() {
        this(ParsedLicenseKey.EMPTY_LICENSE_KEY, EMPTY_OWNER, MIN_DATE, MAX_DATE, BASIC_OPTIONS);
    }

    public LicenseInfoImpl(final Product product) {
        this(new ParsedLicenseKey(product), EMPTY_OWNER, MIN_DATE, MAX_DATE, BASIC_OPTIONS);
    }

    public LicenseInfoImpl(final ParsedLicenseKey licenseKey, final String watermark, final Date startDate, final Date endDate, final List<LicenseOption> options) {
        this.licenseKey = licenseKey;
        this.watermark = watermark;
        // Dates are cloned on the way in and out, so a caller mutating its Date cannot shift this
        // window; a null date throws here.
        this.startDate = (Date) startDate.clone();
        this.endDate = (Date) endDate.clone();
        // The options list is kept by reference, not copied, and getOptions returns that same
        // list.
        this.options = options;
    }

    public LicenseInfoImpl(final ParsedLicenseKey newLicenseKey, final String owner) {
        this(newLicenseKey, owner, MIN_DATE, MAX_DATE, BASIC_OPTIONS);
    }

    public LicenseInfoImpl(final ParsedLicenseKey newLicenseKey, final String owner, final List<LicenseOption> options) {
        this(newLicenseKey, owner, MIN_DATE, MAX_DATE, options);
    }

    @JsonIgnore
    public boolean isEnableOnlineTracking() {
        // Each of these feature flags is a single-bit lookup via isOptionAllowed, and @JsonIgnore
        // keeps them out of serialized output.
        return isOptionAllowed(LicenseOption.USE_FLURRY);
    }

    @JsonIgnore
    public boolean isDefaultAutoSubmitAllowed() {
        return isOptionAllowed(LicenseOption.AUTOSUBMIT);
    }

    @JsonIgnore
    public boolean useDevServices() {
        return isOptionAllowed(LicenseOption.USE_DEV_SERVERS);
    }

    @JsonIgnore
    public boolean isNetworkUseAllowed() {
        return isOptionAllowed(LicenseOption.USE_NETWORK);
    }

    @JsonIgnore
    public boolean isCustomRunAllowed() {
        return isOptionAllowed(LicenseOption.CUSTOM_RUN_ALLOWED);
    }

    public boolean isRegisteredLicense() {
        return licenseKey.isRegistedLicense();
    }

    @JsonIgnore
    public Product getCurrentProduct() {
        return licenseKey.getProduct();
    }

    @JsonIgnore
    public LicenseType getLicenseType() {
        return licenseKey.getLicenseType();
    }

    public ParsedLicenseKey getLicenseKey() {
        return licenseKey;
    }

    public Date getEndDate() {
        return (Date) endDate.clone();
    }

    public Date getStartDate() {
        return (Date) startDate.clone();
    }

    public String getWatermark() {
        return watermark;
    }

    public List<LicenseOption> getOptions() {
        return options;
    }

    /**
     * True when some single stored option contains every bit of the requested one. Example:
     * options [BASIC_DEFAULTS] has value 1+2+8=11; USE_FLURRY (2) gives 2&11=2, so true;
     * CUSTOM_RUN_ALLOWED (64) gives 64&11=0, so false. Bits are not pooled across entries, NONE
     * (0) passes against any entry, and an empty list always yields false.
     */
    @Override
    public boolean isOptionAllowed(final LicenseOption option) {
        for (LicenseOption existingOption : options) {
            if ((option.getValue() & existingOption.getValue()) == option.getValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "LicenseInfoImpl [licenseKey=" + licenseKey.toString() + ", watermark=" + watermark + ", startDate=" + startDate.toString() + ", endDate=" + endDate.toString() + ", options=" + getOptionsString() + "]";
    }

    /**
     * Joins option names with a space after each one, so a non-empty result ends in a trailing
     * space.
     */
    private String getOptionsString() {
        StringBuilder sb = new StringBuilder();
        for (final LicenseOption option : options) {
            sb.append(option.name()).append(' ');
        }
        return sb.toString();
    }

    /**
     * Equality rests only on the license key; watermark, dates and options are not compared.
     */
    @Override
    public boolean equals(final Object o) {
        boolean sameKey = false;
        if (o != null && o instanceof LicenseInfoImpl) {
            LicenseInfoImpl other = (LicenseInfoImpl) o;
            sameKey = licenseKey.equals(other.getLicenseKey());
        }

        return sameKey;
    }

    @Override
    public int hashCode() {
        // Folds key, both dates, watermark and options together with the usual multiply-by-31
        // scheme, treating null fields as 0.
        int result = licenseKey != null ? licenseKey.hashCode() : 0;
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (watermark != null ? watermark.hashCode() : 0);
        result = 31 * result + (options != null ? options.hashCode() : 0);
        return result;
    }
}
