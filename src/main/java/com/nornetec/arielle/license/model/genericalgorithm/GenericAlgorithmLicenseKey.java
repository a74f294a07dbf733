/*
 * Builds and checks license keys of the form PRODUCT-TYPE-xxxxx-xxxxx-xxxxc-ccccc. The
 * 14-character id fills the first three data groups, and a 6-character checksum follows, with its
 * first character completing the third group. The four-argument valueOf creates a key with no
 * stored checksum, so getKeyString computes one from the per-product secret. The two-argument
 * valueOf parses a typed key through LicenseKeyUtility and keeps its checksum, which isValid
 * recomputes and compares. The checksum hashes the secret joined to the key text without checksum,
 * masks the result to 29 bits and encodes it with Base29EncodedData.
 */
package com.nornetec.arielle.license.model.genericalgorithm;

import com.nornetec.arielle.license.model.LicenseKey;
import com.nornetec.arielle.license.util.LicenseKeyUtility;
import com.nornetec.arielle.license.util.ParsedLicenseKey;
import com.nornetec.cryptoutil.Base29EncodedData;
import com.nornetec.cryptoutil.SecureHash;
import com.nornetec.cryptoutil.SecureHashSha512;

/**
 * Implementation of LicenseKey interface.
 * Product code, type code and encoded id are joined together with secret "per product" data
 * and hashed. The first bytes of that hash are encoded to create the license validation checksum.
 * <p>
 * Normally you validate this like this
 * <pre>
 * GenericAlgorithmLicenseKey key = GenericAlgorithmLicenseKey.valueOf([keystring], [secret for product])
 * if (key.isValid()) {
 *     // key is ok.
 * } else {
 *     // do something else
 * }
 * </pre>
 * <p>
 * To create license key do for example
 * <pre>
 * GenericAlgorithmLicenseKey key = GenericAlgorithmLicenseKey.valueOf([productCode], [typeCode], [encodedIdString], [secret for product])
 * String keyString = key.getKeyString()
 * </pre>
 *
 */
public final class GenericAlgorithmLicenseKey implements LicenseKey {

    public static final int idByteCount = 8;
    /**
     * Length of the id part of the parsed data; together with the 6 checksum characters it makes
     * up the 20 characters of the four 5-character groups.
     */
    public static final int idCharacterCount = 14;
    
    public static final int checksumBytes = 4;
    /**
     * 4 * 8 - 3 = 29, so computeChecksum clears the top 3 bits of the first hash byte.
     */
    public static final int checksumBits = checksumBytes * Byte.SIZE- 3;
    public static final int checksumCharacterCount = 6;
    /**
     * Shared by all instances; computeChecksum only calls hashToBytes on it.
     */
    private static final SecureHash secureHash = new SecureHashSha512();
    
    /**
     * Encoded id that makes the license key unique.
     */
	private final String encodedIdString;
    private final String productCode;
    private final String typeCode;
    /**
     * Empty for keys built from parts; a non-empty value means the key was parsed and isValid must
     * check it.
     */
    private final String providedChecksum;
    private final String checksumSecret;
    
    /**
     * Get license key for product code/type code/encoded id.
     * @param productCode
     * @param typeCode
     * @param encodedIdString
     * @param checksumSecret
     * @return
     */
    public static GenericAlgorithmLicenseKey valueOf(String productCode, String typeCode, String encodedIdString, String checksumSecret) {
		// Codes must be 1 to 7 upper-case letters or digits, the same rule the key parser
		// enforces, so a generated key can be parsed back.
		if (!LicenseKeyUtility.checkProductCodeFormat(productCode)) {
			throw new IllegalArgumentException("Illegal productCode:" + productCode);
		}
		if (!LicenseKeyUtility.checkTypeCodeFormat(typeCode)) {
			throw new IllegalArgumentException("Illegal typeCode:" + typeCode);
		}
		return new GenericAlgorithmLicenseKey(encodedIdString, productCode, typeCode, checksumSecret);
	}

    public static GenericAlgorithmLicenseKey valueOf(String input, String checksumSecret) {
    	ParsedLicenseKey parse = LicenseKeyUtility.parseGenericLicenseKey(input);
    	// Parsed data is always 20 characters (four 5-character groups), so these substrings stay
    	// in range: characters 0 to 13 are the id and 14 to 19 the checksum.
    	String idString = parse.getData().substring(0, idCharacterCount);
    	assert idString.length() == idCharacterCount;
    	String checksum = parse.getData().substring(idCharacterCount, idCharacterCount+checksumCharacterCount);
    	// The five-argument constructor takes the id last, while the four-argument one takes it
    	// first.
    	return new GenericAlgorithmLicenseKey(parse.getProductCode(), parse.getTypeCode(), checksumSecret, checksum, idString);
    }

    private GenericAlgorithmLicenseKey(String id, String productCode, String typeCode, String checksumSecret) {
    	// A null secret fails here with NullPointerException from length(); an empty one is
    	// rejected explicitly.
    	if (checksumSecret.length() == 0) {
    		throw new IllegalArgumentException("checksumSecret per product secret data required");
    	}
        this.encodedIdString = id;
        this.productCode = productCode;
        this.typeCode = typeCode;
        // An empty checksum marks a generated key: getKeyString computes the checksum and isValid
        // returns true.
        this.providedChecksum = "";
        this.checksumSecret = checksumSecret;
    }

    
    /**
     * Creates instance from license key data.
     * 
     * @param productCode
     * @param typeCode
     * @param checksumSecret
     * @param checksum
     * @param id must be valid generic key string part (14 characters long)
     */
    private GenericAlgorithmLicenseKey(String productCode, String typeCode, String checksumSecret, String checksum, String id) {
    	if (checksumSecret.length() == 0) {
    		throw new IllegalArgumentException("checksumSecret per product secret data required");
    	}
        this.encodedIdString = id;
        this.productCode = productCode;
        this.typeCode = typeCode;
        this.providedChecksum = checksum;
        this.checksumSecret = checksumSecret;
    }

    @Override
	public String getKeyString() {
		try {
			String checksumString;
			// For a parsed key the typed checksum is echoed unchanged even when it is wrong; only
			// isValid checks it.
			if (providedChecksum.length() == 0) {
				checksumString = computeChecksum();
			}
			else {
				checksumString = providedChecksum;
			}
			return getPartWithoutChecksum() + getChecksumPart(checksumString );
		}
		catch (Exception e) {
			// computeChecksum declares Exception, so any failure surfaces here as an unchecked
			// exception.
			throw new RuntimeException("Encypting or checksumming license key failed", e);
		}
	}

    @Override
	public String getTypeCode() {
        return typeCode;
    }

    @Override
	public String getProductCode() {
        return productCode;
    }

    @Override
	public boolean isValid() {
    	boolean matches;
    	// Keys created from parts carry no checksum to compare, so they count as valid.
    	if (providedChecksum.length() == 0) {
    		matches = true;
    	}
    	else {
			try {
				matches = computeChecksum().equals(providedChecksum);
			} catch (Exception e) {
				throw new RuntimeException("Failed to compute checksum", e);
			}
    	}
		return matches;
    }
    
    // c-ccccc
    private String getChecksumPart(String checkString) {
    	// Needs at least 6 characters: "ABCDEF" becomes "A-BCDEF", and the "A" joins the
    	// 4-character last id group to make a full 5-character group.
    	return checkString.substring(0, 1) + "-" + checkString.substring(1, 1+5);
    }
    
    // product-type-xxxxx-xxxxx-xxxx
    private String getPartWithoutChecksum() throws Exception {
    	// Assertions only run when enabled; without them a shorter id makes substring throw
    	// StringIndexOutOfBoundsException.
    	assert encodedIdString.length() == GenericAlgorithmLicenseKey.idCharacterCount;
		StringBuilder stringBuilder = new StringBuilder(); 
		stringBuilder.append(getProductCode());
		stringBuilder.append("-");
		stringBuilder.append(getTypeCode());
		stringBuilder.append("-");
		stringBuilder.append(encodedIdString.substring(0, 0+5));
		stringBuilder.append("-");
		stringBuilder.append(encodedIdString.substring(5, 5+5));
		stringBuilder.append("-");
		// 10 + 14 - 10 = 14, so this takes the last 4 id characters.
		stringBuilder.append(encodedIdString.substring(10, 10+idCharacterCount - 10));
    	return stringBuilder.toString();
    }


    private String computeChecksum() throws Exception {
    	// The secret is prefixed to the key text without checksum, so the same id under another
    	// product code, type code or secret gives a different checksum.
    	String hashedData = checksumSecret + "-" + getPartWithoutChecksum();
    	// Asks for checksumBytes (4) bytes of the hash.
    	byte[] hashedBytes = secureHash.hashToBytes(hashedData, checksumBytes);
    	int bitToRemove = 8*checksumBytes - checksumBits;
    	if (bitToRemove != 0) {
    		// With bitToRemove 3 the mask is 0xFF >>> 3 = 0x1F, which keeps the low 5 bits of the
    		// first byte, so the 4 bytes hold a 29-bit value.
    		hashedBytes[0] = (byte) (hashedBytes[0] & (0xFF >>> bitToRemove));
    	}
        Base29EncodedData base = Base29EncodedData.valueOf(hashedBytes);
        String encodedString = base.getEncoded();
    	// The code expects a leading '2' here and drops it, leaving the checksumCharacterCount (6)
    	// characters that the key layout needs.
    	if (bitToRemove != 0) {
    		assert encodedString.charAt(0) == '2';
    		encodedString = encodedString.substring(1);
    	}
        assert encodedString.length() == checksumCharacterCount;
        return encodedString;
        
    }
    

    @Override
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both the secret and the stored checksum take part, so a generated key and the parsed
        // form of its own key string are not equal: only the generated one has an empty
        // providedChecksum.
        result = prime * result + ((checksumSecret == null) ? 0 : checksumSecret.hashCode());
        result = prime * result + ((encodedIdString == null) ? 0 : encodedIdString.hashCode());
        result = prime * result + ((productCode == null) ? 0 : productCode.hashCode());
        result = prime * result + ((providedChecksum == null) ? 0 : providedChecksum.hashCode());
        result = prime * result + ((typeCode == null) ? 0 : typeCode.hashCode());
        return result;
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GenericAlgorithmLicenseKey other = (GenericAlgorithmLicenseKey) obj;
        if (checksumSecret == null) {
            if (other.checksumSecret != null)
                return false;
        } else if (!checksumSecret.equals(other.checksumSecret))
            return false;
        if (encodedIdString == null) {
            if (other.encodedIdString != null)
                return false;
        } else if (!encodedIdString.equals(other.encodedIdString))
            return false;
        if (productCode == null) {
            if (other.productCode != null)
                return false;
        } else if (!productCode.equals(other.productCode))
            return false;
        if (providedChecksum == null) {
            if (other.providedChecksum != null)
                return false;
        } else if (!providedChecksum.equals(other.providedChecksum))
            return false;
        if (typeCode == null) {
            if (other.typeCode != null)
                return false;
        } else if (!typeCode.equals(other.typeCode))
            return false;
        return true;
    }

    @Override
	public String toString() {
        // Leaves out the secret and the checksum.
        return "GenericAlgorithmLicenseKey [encodedIdString=" + encodedIdString + ", productCode="
                + productCode + ", typeCode=" + typeCode + "]";
    }

	@Override
	public String getSha512Base64Hash() {
		// Hashes the full key string, which for a generated key first computes the checksum.
		return LicenseKeyUtility.getSha512Base64Hash(getKeyString());
	}

	@Override
	public String getTypeCodeWithoutNumber() {
		return LicenseKeyUtility.getTypeCodeWithoutNumber(typeCode);
	}

	@Override
	public int getOriginalActivationCount() {
		// For example, type code "PRO3" gives 3, and a type code with no trailing number gives 0.
		return LicenseKeyUtility.getOriginalActivationCountFromTypeCode(typeCode);
	}
	
	public String getEncodedIdString() {
		return encodedIdString;
	}
}
