/*
 * Parses and validates license keys of the form PRODUCT-TYPE-DATA-DATA-DATA-DATA and derives
 * values from their type codes, plus a SHA-512 Base64 hash of a key. Whitespace is stripped and
 * letters upper-cased before matching, so spacing and case in the input do not matter. A type code
 * splits into a letter part and a trailing number, which is read as the original activation count.
 */
package com.nornetec.booga.util;

import android.util.Base64;

import com.nornetec.arielle.license.util.ParsedLicenseKey;
import com.nornetec.cryptoutil.SecureHash;
import com.nornetec.cryptoutil.SecureHashSha512;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseKeyUtility {
    /**
     * Product and type parts: 1 to 7 uppercase letters or digits.
     */
    private static final String prefixPartRegex = "[A-Z0-9]{1,7}";
    private static final String dataPartRegex = "[2345679ACDEFHJKLMNPQRSTUVWXYZ]{5}";
    /**
     * Letters followed by digits, both required; PRO3 matches, while VIP and 3PRO do not.
     */
    private static final String typeCodeParts = "^([A-Z]+)([0-9]+)$";
    private static final Pattern whiteSpacePattern = Pattern.compile("\\s+");

    private static final SecureHash secureHash = new SecureHashSha512();
    private static final Pattern typeCodePartsPattern = Pattern.compile(typeCodeParts);
    private static final Pattern licenseKeyPattern =
            Pattern.compile("^(" + prefixPartRegex + ")-(" + prefixPartRegex + ")-(" + dataPartRegex + ")-(" + dataPartRegex + ")-" +
                    "(" + dataPartRegex + ")-" + "(" + dataPartRegex + ")$");
    private static final Pattern prefixPartPattern = Pattern.compile("^" + prefixPartRegex + "$");


    /**
     * Product contains type code which looks like this: PRO3.
     * This pattern extracts only type.
     *
     * @param typeCode Letter+Number code. Ex: PRO3
     * @return Only the string part of type code. Ex: PRO
     */
    public static String getTypeCodeWithoutNumber(String typeCode) {
        // Codes that do not match come back unchanged, so VIP returns VIP.
        Matcher matcher = typeCodePartsPattern.matcher(typeCode);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return typeCode;
        }
    }

    /**
     * A malformed key makes parseGenericLicenseKey throw IllegalArgumentException, which passes
     * through here.
     */
    public static int getOriginalActivationCountFromKey(String key) {
        ParsedLicenseKey parsedKey = parseGenericLicenseKey(key);
        return getOriginalActivationCountFromTypeCode(parsedKey.getTypeCode());
    }

    /**
     * Product contains type code which looks like this: PRO3 or VIP.
     * This pattern extracts the number part.
     *
     * @param typeCode Letter+Number code. Ex: PRO3
     * @return Only the number part of type code. Ex: 3
     */
    public static int getOriginalActivationCountFromTypeCode(String typeCode) {
        // Codes without a trailing number give 0. A type code from a parsed key has at most 6
        // digits, so parseInt fits an int; a longer digit run passed in directly can throw
        // NumberFormatException.
        Matcher matcher = typeCodePartsPattern.matcher(typeCode);
        if (!matcher.matches()) {
            return 0;
        } else {
            String typeNumberPart = matcher.group(2);
            return Integer.parseInt(typeNumberPart);
        }
    }

    public static boolean checkProductCodeFormat(String productCode) {
        return prefixPartPattern.matcher(productCode).matches();
    }

    /**
     * Type codes are checked with the same 1-to-7 character pattern as product codes.
     */
    public static boolean checkTypeCodeFormat(String productCode) {
        return prefixPartPattern.matcher(productCode).matches();
    }


    public static String getSha512Base64Hash(String key) {
        byte[] bytes = secureHash.hashToBytes(key);
        String base64Hash = new String(Base64.encode(bytes, bytes.length));
        // Strips any whitespace, including line breaks the encoder may insert, so the hash is one
        // continuous string.
        String withoutWhitespace = whiteSpacePattern.matcher(base64Hash).replaceAll("");
        return withoutWhitespace;
    }

    public static ParsedLicenseKey parseGenericLicenseKey(String input) {
        // Whitespace is removed everywhere, not only at the ends, before upper-casing with the
        // root locale.
        String withoutWhitespace = whiteSpacePattern.matcher(input).replaceAll("");
        String uppercase = withoutWhitespace.toUpperCase(Locale.ROOT);
        Matcher matcher = licenseKeyPattern.matcher(uppercase);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Input does not look like license key:" + uppercase);
        } else {
            // groups: product code, type code and four data parts
            assert matcher.groupCount() == 6;
            ParsedLicenseKey result = new ParsedLicenseKey();
            // Example: " abc-pro3-22222-33333-44444-55555 " yields product ABC, type PRO3 and data
            // 22222333334444455555, with the dashes dropped from the data.
            result.setData(matcher.group(3) + matcher.group(4) + matcher.group(5) + matcher.group(6));
            result.setProductCode(matcher.group(1));
            result.setTypeCode(matcher.group(2));
            return result;
        }
    }


}
