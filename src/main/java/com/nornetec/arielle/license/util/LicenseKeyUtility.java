/*
 * Static helpers for the generic license key text: parsing a typed key into product code, type
 * code and a 20-character data string, checking code formats, splitting type codes such as "PRO3"
 * into letters and an activation count, and hashing key strings to SHA-512 in Base64.
 */
package com.nornetec.arielle.license.util;

import com.nornetec.cryptoutil.SecureHash;
import com.nornetec.cryptoutil.SecureHashSha512;
import com.google.common.io.BaseEncoding;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseKeyUtility {

	private static final Pattern whiteSpacePattern = Pattern.compile("\\s+");
	
	private static final SecureHash secureHash = new SecureHashSha512();
    /**
     * The whole type code must be letters followed by digits: "PRO3" gives the groups "PRO" and
     * "3", while "P3X" does not match.
     */
    private static final String typeCodeParts="^([A-Z]+)([0-9]+)$";
    private static final Pattern typeCodePartsPattern=Pattern.compile(typeCodeParts);
    
    /**
     * Product and type codes are 1 to 7 upper-case letters or digits; lower case is not allowed.
     */
    private static final String prefixPartRegex = "[A-Z0-9]{1,7}";
    private static final String dataPartRegex = "[2345679ACDEFHJKLMNPQRSTUVWXYZ]{5}";
	/**
	 * Six dash-separated groups: product code, type code, then four 5-character data groups drawn
	 * from the listed alphabet.
	 */
	private static final Pattern licenseKeyPattern=Pattern.compile(
    	"^(" + prefixPartRegex +")-(" + prefixPartRegex + ")-("
        + dataPartRegex + ")-("
        + dataPartRegex + ")-("
        + dataPartRegex + ")-("
    	+ dataPartRegex + ")$");
    
    private static final Pattern prefixPartPattern=Pattern.compile("^" + prefixPartRegex + "$");

	/**
	 * Returns the SHA-512 hash of the license key string in Base64 format,
	 * with whitespace removed.
	 * @param keyString
	 * @return
	 */
	public static String getSha512Base64Hash(String keyString) {
		byte[] hashbytes = secureHash.hashToBytes(keyString);
		String base64 = BaseEncoding.base64().encode(hashbytes); 
		// Removes any whitespace from the encoded text.
		return whiteSpacePattern.matcher(base64).replaceAll("");
	}

	
	/**
	 * Return type code string without number ("TYPECODE2" returns just "TYPECODE")
	 * @param typeCode
	 * @return
	 */
	public static String getTypeCodeWithoutNumber(String typeCode) {
		Matcher m = typeCodePartsPattern.matcher(typeCode);
		if (m.matches()) {
			return m.group(1);
		}
		// Codes that are not letters followed by digits, such as "PRO" or "A1B", come back
		// unchanged.
		return typeCode;
	}


	public static int getOriginalActivationCountFromKey(String keyString) {
		ParsedLicenseKey key = parseGenericLicenseKey(keyString);
		return getOriginalActivationCountFromTypeCode(key.getTypeCode());
	}
	
	/**
	 * Returns original activation count from typecode. If there is no number 
	 * (for example typecode "TYPECODE"), function returns zero
	 * @param typeCode
	 * @return
	 */
	public static int getOriginalActivationCountFromTypeCode(String typeCode) {
		Matcher m = typeCodePartsPattern.matcher(typeCode);
		if (m.matches()) {
			String numberPart = m.group(2);
			// A digit run too large for int makes parseInt throw NumberFormatException.
			return Integer.parseInt(numberPart);
		}
		// For example, "PRO" or "A1B" gives zero.
		return 0;
	}

	public static boolean checkProductCodeFormat(String productCode) {
		// No upper-casing happens here, so "pro" fails even though the parser would accept it
		// inside a typed key.
		Matcher m = prefixPartPattern.matcher(productCode);
		return m.matches();
	}

	public static boolean checkTypeCodeFormat(String typeCode) {
		Matcher m = prefixPartPattern.matcher(typeCode);
		return m.matches();
	}

	public static ParsedLicenseKey parseGenericLicenseKey(String prettyLicenseKeyString) {
		// Whitespace is removed anywhere in the text, not only at the ends, and Locale.ROOT makes
		// the upper-casing the same under every default locale.
		String trimmed = whiteSpacePattern.matcher(prettyLicenseKeyString).replaceAll("").toUpperCase(Locale.ROOT);
		Matcher m = licenseKeyPattern.matcher(trimmed);
		if (!m.matches()) {
			throw new IllegalArgumentException("Input does not look like license key:" + trimmed);
		}
		assert m.groupCount() == 6;
		ParsedLicenseKey parsed = new ParsedLicenseKey();
		StringBuilder dataBuilder = new StringBuilder();
		// Joins the four data groups without dashes into one 20-character string.
		dataBuilder.append(m.group(3));
		dataBuilder.append(m.group(4));
		dataBuilder.append(m.group(5));
		dataBuilder.append(m.group(6));
		parsed.setData(dataBuilder.toString());
		parsed.setProductCode(m.group(1));
		parsed.setTypeCode(m.group(2));

		return parsed;
	}
	
	

}
