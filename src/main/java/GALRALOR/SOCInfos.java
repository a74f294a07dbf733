/*
 * Gathers processor facts on an Android device from sysfs, /proc/cpuinfo, Build fields and, on
 * x86, the CPUID helper, and stores them in public fields for callers to read. init() must be
 * called first: it counts CPUs, sizes the per-CPU tables and then runs exactly one of the ARM, x86
 * or MIPS parsers, picked by Build.CPU_ABI. Each parser fills names, ids and m_iProcess and
 * m_iLogo_ID, and the x86 parser also builds the cache list. refresh() can then be called
 * repeatedly to resample per-core current frequencies into m_iCoreFrequency and to update
 * m_CPULoad.
 */
package GALRALOR;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

public class SOCInfos {

    public static final String TAG = "SocInfos";

    /**
     * The low CPUID word is packed from the cpuinfo fields on ARM and taken from CPUID leaf 1 on
     * x86; the high word is only zeroed here.
     */
    public int m_iCPUID_L, m_iCPUID_H;
    public int m_iArchitecture, m_iImplementerId, m_iVariant, m_iPart, m_iRevision;
    public int m_iFamily, m_iModel, m_iStepping;

    /**
     * Text fields start empty; m_szProcInfoName keeps the raw value from cpuinfo, while m_szName
     * is rewritten by the detection rules below.
     */
    public String m_szProcInfoName, m_szName, m_szCodename, m_szSubModel, m_szArchitecture, m_szRevision;
    /**
     * These are read by the ARM parser but only set to empty here, so the GPU-based branches only
     * match if a caller fills these public fields before init().
     */
    public String m_szGPUVendor, m_szGPURenderer;
    
    /**
     * m_iNbCompCores stays 0 unless a rule for a known chip sets it.
     */
    public int m_iNbCPUs, m_iNbCores, m_iNbCompCores;
    public int m_iNbPhysicalCores;
    /**
     * Frequencies come from the cpufreq sysfs files, which report kHz, and stay -1 when the file
     * cannot be read.
     */
    public int m_iMinClockFrequency, m_iMaxClockFrequency, m_iProcess;
    public int m_iLogo_ID;	

    /**
     * Only the x86 parser adds entries, one per cache leaf that CPUID reports.
     */
    public ArrayList<CacheLevel> m_Caches;
    public CPULoad m_CPULoad;
	public CPU[] m_pCPUTable;
	/**
	 * Allocated in init() with one slot per counted CPU and refilled by refresh().
	 */
	public int[] m_iCoreFrequency;
    
    /**
     * -1 marks an id that is not known; the packing into m_iCPUID_L and the "rNpM" revision string
     * both check for it before using a field.
     */
    SOCInfos() {
    	m_szProcInfoName = "";
    	m_szName = "";
    	m_szCodename = "";
    	m_szSubModel = "";
    	m_szArchitecture = "";
    	m_szRevision = "";
    	m_szGPUVendor = "";
    	m_szGPURenderer = "";
    	
		m_iArchitecture = (-1);
		m_iFamily = (-1);
		m_iModel = (-1);
		m_iStepping = (-1);
		m_iImplementerId = (-1);
		m_iVariant = (-1);
		m_iPart = (-1);
		m_iRevision = (-1);
		m_iNbCPUs = 1;
		m_iNbCores = 1;
		m_iNbCompCores = 0;
		m_iMinClockFrequency = (-1);
		m_iMaxClockFrequency = (-1);
		m_iProcess = (-1);
        m_iLogo_ID = 0;

        m_iCoreFrequency = null;
    	m_CPULoad = null;
    	m_iCPUID_H = m_iCPUID_L = 0;
    	m_pCPUTable = null;
        m_Caches = new ArrayList<CacheLevel>();
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose whole name is "cpu" plus one digit, so
     * cpufreq and cpuidle are not counted; cpu0..cpu7 gives 8. Any exception, such as listFiles
     * returning null, falls back to 1.
     */
    private int countCpus() {
        int cores;
        try {
            final class CpuFilter implements FileFilter {
                @Override public final boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cores = files.length;
        } catch (Exception e) {
            cores = 1;
        }
        return cores;
    }
    
    /**
     * Reads cpuinfo key lines into the id fields, packs them into m_iCPUID_L, then picks a display
     * name by a chain of rules in which a later match overwrites an earlier one. It relies on
     * init() having set m_iNbCPUs first.
     */
    private boolean parseArmCpuInfo() throws IOException {
    	FileInputStream inputStream = new FileInputStream("/proc/cpuinfo");
    	Scanner scan = new Scanner(inputStream);
        System.getProperty("line.separator");
    	String hardwareString = "";
		// An English locale keeps lowercasing independent of the device language, so the fixed
		// lowercase substrings below match.
		String infoString = Build.HARDWARE.toLowerCase(Locale.ENGLISH);
		String modelString = Build.MODEL.toLowerCase(Locale.ENGLISH);
		String boardString = Build.BOARD.toLowerCase(Locale.ENGLISH);
		
        m_iLogo_ID = 1;
        // Min and max come only from cpu0's cpufreq files and are in kHz, the unit the Tegra and
        // 400-series thresholds below compare against.
        m_iMinClockFrequency = getCPUMinFrequency();
        m_iMaxClockFrequency = getCPUMaxFrequency();

        try {
        	// findInLine only moves the scanner when it matches, so each failed probe leaves the
        	// line in place for the next key. The text after the matched key includes its leading
        	// space.
        	while (scan.hasNextLine()) {
	        	if (scan.findInLine("Processor\t:") != null) {
	        		m_szProcInfoName = scan.nextLine();
	        	} else if (scan.findInLine("model name\t:") != null) {
	        		m_szProcInfoName = scan.nextLine();
	        	} else if (scan.findInLine("CPU implementer\t:") != null) {
	        		String value = scan.next();

					try {
						// Integer.decode accepts both "0x41" (hex, 65) and "7" (decimal); a value
						// it cannot parse leaves the field at -1.
						m_iImplementerId = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("CPU variant\t:") != null) {
	        		String value = scan.next();

					try {
						m_iVariant = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("CPU architecture:") != null) {
	        		String value = scan.next();

					try {
						m_iArchitecture = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("CPU architecture\t:") != null) {
	        		String value = scan.next();

					try {
						m_iArchitecture = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("CPU part\t:") != null) {
	        		String value = scan.next();

					try {
						m_iPart = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("CPU revision\t:") != null) {
	        		String value = scan.next();

					try {
						m_iRevision = Integer.decode(value);
					} catch (Exception e) {
					}
	        	} else if (scan.findInLine("Hardware\t:") != null) {
	        		hardwareString = scan.nextLine();
	        	}
	        	// Moves the scanner one line forward so the next round of findInLine probes starts
	        	// on a fresh line.
	        	scan.nextLine();
	        }
	    } catch (Exception e) {
	    } finally {
	    	scan.close();
	    }

        // Fields go in at the bit positions of the ARM main ID register. Implementer 0x41, variant
        // 2, architecture 7, part 0xC09 and revision 0 give 0x41000000 | 0x200000 | 0x70000 |
        // 0xC090 = 0x4127C090.
        m_iCPUID_L = 0;
		if (m_iImplementerId >= 0)
			m_iCPUID_L |= (m_iImplementerId & 0xFF) << 24;
		if (m_iVariant >= 0)
			m_iCPUID_L |= (m_iVariant & 0x0F) << 20;
		if (m_iArchitecture >= 0)
			m_iCPUID_L |= (m_iArchitecture & 0x0F) << 16;
		if (m_iPart >= 0)
			m_iCPUID_L |= (m_iPart & 0x0FFF) << 4;
		if (m_iRevision >= 0)
			m_iCPUID_L |= (m_iRevision & 0x0F);

        // Implementers that match no case below keep the raw cpuinfo processor text as the name.
        m_szName = m_szProcInfoName;

		switch (m_iImplementerId) {
	        case 0x41:  // ARM
	            m_szName = "ARM";
	            switch (m_iPart) {
	                case 0x920:  // Arm 920
	                    m_szName += " ARM920T";
	                    break;
	                case 0x926:  // Arm 926
	                    m_szName += " ARM926EJ";
	                    break;
	                case 0xB36:  // Arm 1136
	                    m_szName += " ARM1136";
	                    break;
	                case 0xB56:  // Arm 1156
	                    m_szName += " ARM1156";
	                    break;
	                case 0xB76:  // Arm 1176
	                    m_szName += " ARM1176";
	                    break;
	                case 0xC05:  // Cortex A5
	                    m_szName += " Cortex-A5";
	                    break;
	                case 0xC07:  // Cortex A7
	                    m_szName += " Cortex-A7";
	                    break;
	                case 0xC08:  // Cortex A8
	                    m_szName += " Cortex-A8";
	                    break;
	                case 0xC09:  // Cortex A9
	                    m_szName += " Cortex-A9";
	                    break;
	                case 0xC0C:  // Cortex A12
	                    m_szName += " Cortex-A12";
	                    break;
	                case 0xC0F:  // Cortex A15
	                    m_szName += " Cortex-A15";
	                    break;
	                case 0xC11:  // Cortex A17
	                    m_szName += " Cortex-A17";
	                    break;
	                case 0xC14:  // Cortex R4
	                    m_szName += " Cortex-R4";
	                    break;
	                case 0xC15:  // Cortex R5
	                    m_szName += " Cortex-R5";
	                    break;
	                case 0xC20:  // Cortex M0
	                    m_szName += " Cortex-M0";
	                    break;
	                case 0xC21:  // Cortex M1
	                    m_szName += " Cortex-M1";
	                    break;
	                case 0xC23:  // Cortex M3
	                    m_szName += " Cortex-M3";
	                    break;
	                case 0xC24:  // Cortex M4
	                    m_szName += " Cortex-M4";
	                    break;
	                default:
	                    // An unlisted part still gets a name, such as part 0xD03 giving the "
	                    // 0xd03" suffix.
	                    m_szName += " 0x" + Integer.toHexString(m_iPart);
	            }

	            // Every part above except the three 1xxx cores and the Cortex-A17 moves the logo
	            // id from 1 to 4.
	            switch (m_iPart) {
	            	case 0xC05:
		            case 0xC07:
		            case 0xC08:
		            case 0xC09:
		            case 0xC0C:
		            case 0xC0F:
		            case 0xC14:
		            case 0xC15:
		            case 0xC20:
		            case 0xC21:
		            case 0xC23:
		            case 0xC24:
						m_iLogo_ID = 4;
						break;
		        }
				// The core name is kept as the architecture before the chip rules below replace
				// m_szName with a chip name.
				m_szArchitecture = m_szName;

		        // Hardware, board, model, cpuinfo Hardware and GPU vendor checks run in that
		        // order, and each group can overwrite the previous one, so the last matching group
		        // decides the name.
		        if (infoString.contains("smdkc210") || infoString.contains("smdk4210")) {
		            m_szName = "Samsung Exynos 4210";
		            m_iProcess = 45;
		            m_iLogo_ID = 6;
		        } else if (infoString.contains("smdk4x12")) {
		            // Uses the CPU count from init(); with any count other than 2 or 4 the name
		            // set earlier is kept.
		            if (m_iNbCPUs == 4)
		                m_szName = "Samsung Exynos 4412";
		            else if (m_iNbCPUs == 2)
		                m_szName = "Samsung Exynos 4212";

		            m_iLogo_ID = 6;
		            m_iProcess = 32;
		        } else if (infoString.contains("universal5410")) {
		            m_szName = "Samsung Exynos Octa 5410";
		            m_szArchitecture = "ARM Cortex-A15 + ARM Cortex-A7";
		            m_iNbCompCores = 4;
		            m_iLogo_ID = 6;
		            m_iProcess = 28;
		        } else if (infoString.contains("universal5420")) {
		            m_szName = "Samsung Exynos Octa 5420";
		            m_szArchitecture = "ARM Cortex-A15 + ARM Cortex-A7";
		            m_iNbCompCores = 4;
		            m_iLogo_ID = 6;
		            m_iProcess = 28;
		        } else if (infoString.contains("sun4i")) {
		            m_szName = "Allwinner A10";
		            m_iProcess = 55;
		        } else if (infoString.contains("sun5i")) {
		            m_szName = "Allwinner A13";
		            m_iProcess = 45;
		        } else if (infoString.contains("sun7i")) {
		            m_szName = "Allwinner A20";
		        } else if (infoString.contains("sun6i")) {
		            m_szName = "Allwinner A31";
		            m_iProcess = 40;
		        } else if (infoString.contains("mt6517")) {
		            m_szName = "MediaTek MT6517";
		            m_iProcess = 40;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6572")) {
		            m_szName = "MediaTek MT6572";
		            m_iProcess = 28;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6575")) {
		            m_szName = "MediaTek MT6575";
		            m_iProcess = 40;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6577")) {
		            m_szName = "MediaTek MT6577";
		            m_iProcess = 40;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6582")) {
		            m_szName = "MediaTek MT6582";
		            m_iProcess = 28;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6588")) {
		            m_szName = "MediaTek MT6588";
		            m_iProcess = 28;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt6589")) {
		            m_szName = "MediaTek MT6589";
		            m_iProcess = 28;
		            m_iLogo_ID = 11;
		        } else if (infoString.contains("mt8377")) {
		            m_szName = "MediaTek MT8377";
		            m_iProcess = 40;
		            m_iLogo_ID = 11;
		        }

		        if (boardString.contains("herring") || boardString.contains("aries")) {
		            m_szName = "Samsung Exynos 3110";
		            m_iLogo_ID = 6;
		            m_iProcess = 45;
		        } else if (boardString.contains("tuna")) {
		            m_szName = "TI OMAP 4460";
		            m_iLogo_ID = 7;
		            m_iProcess = 45;
		        } else if (boardString.contains("manta")) {
		            m_szName = "Samsung Exynos 5250";
		            m_iLogo_ID = 6;
		            m_iProcess = 32;
		        } else if (boardString.contains("piranha") || modelString.contains("gt-i9100g") || modelString.contains("xt910")) {
		            m_szName = "TI OMAP 4430";
		            m_iLogo_ID = 7;
		            m_iProcess = 45;
		        } else if (boardString.contains("capri")) {
		            m_szName = "Broadcom BCM28155";
		            m_iProcess = 40;
		        } else if (boardString.contains("rhea")) {
		            m_szName = "Broadcom BCM21654/G";
		            m_iProcess = 40;
		        } else if (boardString.contains("smdk4x12")) {
		            if (m_iNbCPUs == 4)
		                m_szName = "Samsung Exynos 4412";
		            else if (m_iNbCPUs == 2)
		                m_szName = "Samsung Exynos 4212";

		            m_iLogo_ID = 6;
		            m_iProcess = 32;
		        } else if (boardString.contains("montblanc")) {
		            m_szName = "STE NovaThor U8500";
		            m_iLogo_ID = 8;
		            m_iProcess = 45;
		        }

		        if (boardString.contains("rk32sdk")) {
		            m_szName = "Rockchip RK3288";
		            m_iLogo_ID = 12;
		            m_iProcess = 28;
		        } else if (boardString.contains("rk31sdk")) {
		            m_szName = "Rockchip RK31";
		            m_iLogo_ID = 12;
		            m_iProcess = 28;
		            // With board "rk31sdk" and 4 counted CPUs the name goes from the RK31 default
		            // to RK3188, with 2 to RK3168; other counts keep the default.
		            if (m_iNbCPUs == 4)
		                m_szName = "Rockchip RK3188";
		            if (m_iNbCPUs == 2)
		                m_szName = "Rockchip RK3168";
		        } else if (boardString.contains("rk30sdk")) {
		            m_szName = "Rockchip RK3066";
		            m_iLogo_ID = 12;
		            m_iProcess = 40;
		        } else if (boardString.contains("rk29sdk")) {
		            m_szName = "Rockchip RK29";
		            m_iLogo_ID = 12;
		            // The rk29sdk board is told apart by the decoded part number; other parts keep
		            // the generic RK29 name and m_iProcess unchanged.
		            if (m_iPart == 0xC08) {
		                m_szName = "Rockchip RK2928";
		                m_iProcess = 40;
		            } else if (m_iPart == 0xC09) {
		                m_szName = "Rockchip RK2918";
		                m_iProcess = 55;
		            }
		        } else if (boardString.contains("rk2928sdk")) {
		            m_szName = "Rockchip RK2928";
		            m_iLogo_ID = 12;
		            m_iProcess = 40;
		        } else if (boardString.contains("rk28sdk")) {
		            m_szName = "Rockchip RK28";
		            m_iLogo_ID = 12;
		        }

		        if (modelString.contains("gt-i9100g") || modelString.contains("xt910")) {
		            m_szName = "TI OMAP 4430";
		            m_iLogo_ID = 7;
		            m_iProcess = 45;
		        } else if (modelString.contains("gt-i8190l")) {
		            m_szName = "STE NovaThor U8420";
		            m_iLogo_ID = 8;
		            m_iProcess = 45;
		        } else if (modelString.contains("gt-i8190") || modelString.contains("gt-i9070p") || modelString.contains("st25i")) {
		            m_szName = "STE NovaThor U8500";
		            m_iLogo_ID = 8;
		            m_iProcess = 45;
		        }

		        // The cpuinfo Hardware value is checked last among the board-based rules, so it
		        // overrides a name chosen from Build fields.
		        if (hardwareString.toLowerCase(Locale.ENGLISH).contains("universal5410")) {
		            m_szName = "Samsung Exynos Octa 5410";
		            m_szArchitecture = "ARM Cortex-A15 + ARM Cortex-A7";
		            m_iNbCompCores = 4;
		            m_iLogo_ID = 6;
		            m_iProcess = 28;
		        }

	        	// Only runs when m_szGPUVendor was filled beforehand; for this vendor the renderer
	        	// string is the fallback name for parts other than 0xC09 and 0xC0F.
	        	if (m_szGPUVendor.contains("NVIDIA Corporation")) {
		        	m_szName = m_szGPURenderer;
		        	m_iLogo_ID = 9;
		        	switch (m_iPart) {
			            case 0xC09:  // Cortex-A9
							// Four CPUs with variant 4 take the first name; other variants take
							// the second, with a suffix from the max clock.
							if (m_iNbCPUs == 4) {
								if (m_iVariant == 4) {
									m_szName = "NVIDIA Tegra 4i";
									m_szCodename = "Grey";
									m_iProcess = 28;
								} else {
									m_szName = "NVIDIA Tegra 3";
									m_szCodename = "Kal-El";
									m_iProcess = 40;
									m_iNbCompCores = 1;
									m_iLogo_ID = 10;
									// The thresholds are in kHz: a max of 1400000 is above 1300000
									// and at most 1500000, so " T30" is appended; above 1700000 no
									// suffix is added.
									if (m_iMaxClockFrequency <= 1300000)
										m_szName += " T30L";
									else if (m_iMaxClockFrequency <= 1500000)
										m_szName += " T30";
									else if (m_iMaxClockFrequency <= 1700000)
										m_szName += " T33";
								}
							} else {
								m_szName = "NVIDIA Tegra 2";
								m_iProcess = 40;
							}
			                break;
				        case 0xC0F:  // Cortex-A15
				        	// Variant 3 of part 0xC0F picks the first name; any other variant
				        	// takes the second and sets one companion core.
				        	if (m_iVariant == 3) {
					    		m_szName = "NVIDIA Tegra K1";
								m_szCodename = "Logan";
								m_iProcess = 28;
					    	} else {
				    			m_szName = "NVIDIA Tegra 4";
				    			m_szCodename = "Wayne";
								m_iNbCompCores = 1;
								m_iProcess = 28;
				    		}
				        	break;
			        }
		        } else if (m_szGPUVendor.contains("Hisilicon")) {
		        	if (m_iPart == 0xC09)  // Cortex A9
		        		m_szName = "HiSilicon K3V2";
		        	else if (m_iPart == 0xC0F)  // Cortex A15
		        		m_szName = "HiSilicon K3V3";
		        }
	            break;
	        case 0x4d:  // Motorola
	            m_szName = "Motorola";
	            m_szName += " 0x" + Integer.toHexString(m_iPart);
	            break;
	        case 0x51:  // Qualcomm
		        // Parts with no case here, and 0x2d without a matching renderer, keep the raw
		        // cpuinfo name; the renderer substring checks are what separate chips that share a
		        // part number.
		        switch (m_iPart) {
			        case 0x0F:
						m_szArchitecture = "Scorpion";
			            m_iLogo_ID = 5;
						if (m_szGPURenderer.contains("205")) {
							m_szName = "Qualcomm Snapdragon S2";
							m_iProcess = 45;
						} else {
							m_szName = "Qualcomm Snapdragon S1";
						}
			            break;
			        case 0x2d:
						m_szArchitecture = "Scorpion";
			            m_iLogo_ID = 5;
						if (m_szGPURenderer.contains("205")) {
							m_szName = "Qualcomm Snapdragon S2";
							m_iProcess = 45;
						} else if (m_szGPURenderer.contains("220")) {
							m_szName = "Qualcomm Snapdragon S3";
							m_iProcess = 45;
						}
			        	break;
			        case 0x4d:
						m_szArchitecture = "Krait";
						m_szName = "Qualcomm Snapdragon S4";
			            m_iLogo_ID = 5;
						if (m_szGPURenderer.contains("203")) {
							m_iProcess = 45;
						} else if (m_szGPURenderer.contains("225") || m_szGPURenderer.contains("305") || m_szGPURenderer.contains("320")) {
							m_iProcess = 28;
						}
			        	break;
			        case 0x6f:
						m_szName = "Qualcomm Snapdragon";
						m_szArchitecture = "Krait";
			            m_iProcess = 28;
			            m_iLogo_ID = 5;
						// Checks go in this order, so the first renderer number found wins; a
						// renderer containing "330" with variant 2 and revision 1 takes the first
						// of its two names and "Krait 400".
						if (m_szGPURenderer.contains("430")) {
			        		m_szName = "Qualcomm Snapdragon 810";
							m_szArchitecture = "Krait 450";
			        	} else if (m_szGPURenderer.contains("420")) {
						    m_szName = "Qualcomm Snapdragon 805";
						    m_szArchitecture = "Krait 450";
						} else if (m_szGPURenderer.contains("418")) {
							m_szName = "Qualcomm Snapdragon 808";
							m_szArchitecture = "Krait 450";
						} else if (m_szGPURenderer.contains("330")) {
			        		if(m_iVariant == 2 && m_iRevision == 1)
			        			m_szName = "Qualcomm Snapdragon 801";
			        		else
			        			m_szName = "Qualcomm Snapdragon 800";
							m_szArchitecture = "Krait 400";
			        	} else if (m_szGPURenderer.contains("405")) {
							m_szName = "Qualcomm Snapdragon 610";
						} else if (m_szGPURenderer.contains("320")) {
			        		if(m_iVariant == 0) {
			        			m_szName = "Qualcomm Snapdragon S4 Pro";
			        			m_szSubModel = "APQ8064";
			        		} else if(m_iVariant == 1) {
			        			m_szName = "Qualcomm Snapdragon 600";
			        			m_szArchitecture = "Krait 300";
			        			m_szSubModel = "APQ8064T";
			        		}
			        	} else if (m_szGPURenderer.contains("305")) {
							m_szName = "Qualcomm Snapdragon 400";
			        		// 1650000 kHz is the split: a max of 1600000 gives "Krait 200",
			        		// 1700000 gives "Krait 300".
			        		if(m_iMaxClockFrequency <= 1650000)
			        			m_szArchitecture = "Krait 200";
			        		else
			        			m_szArchitecture = "Krait 300";
			        	} else if (m_szGPURenderer.contains("203")) {
			        		m_szName = "Qualcomm Snapdragon 200";
			        		m_iProcess = 45;
			        	}
			        	break;
		        }

			    if (boardString.contains("mahimahi"))  // Sub Model
				    m_szSubModel = "QSD 8250";
				// A sub-model set by the board check is kept; otherwise the Hardware line is used
				// only when it contains one of the three substrings.
				if (m_szSubModel == "") {
					String hardwareLower = hardwareString.toLowerCase(Locale.ENGLISH);
					if (hardwareLower.contains("qualcomm") || hardwareLower.contains("qct") || hardwareLower.contains("msm"))
		        		m_szSubModel = hardwareString;
				}
			    break;
	        case 0x56:  // Marvell
	            m_szName = "Marvell";
	            m_szName += " 0x" + Integer.toHexString(m_iPart);
	            break;
	        case 0x69:  // Intel
	            m_szName = "Intel";
	            m_szName += " 0x" + Integer.toHexString(m_iPart);
	            break;
	        case 0x44:  // Digital
	            m_szName = "Digital";
	            m_szName += " 0x" + Integer.toHexString(m_iPart);
	            break;
	    }

		// Variant 2 with revision 1 gives "r2p1"; if either is still -1 the string stays empty.
		if (m_iVariant != -1 && m_iRevision != -1)
			m_szRevision = "r" + m_iVariant + "p" + m_iRevision;

        return true;
    }

    /**
     * Reads processor numbers, APIC ids and the model name from cpuinfo, then decodes CPUID leaves
     * for family, model, core counts and caches, splits each APIC id into socket, core and thread,
     * and counts cores as threads with logical id 0.
     */
    private boolean parseX86CpuInfo() throws IOException {
    	FileInputStream inputStream = new FileInputStream("/proc/cpuinfo");
    	Scanner scan = new Scanner(inputStream);
        System.getProperty("line.separator");

        m_iLogo_ID = 3;
        // Only the maximum frequency is read on x86; m_iMinClockFrequency keeps -1.
        m_iMaxClockFrequency = getCPUMaxFrequency();

        try {
        	int processor = 0;
        	while (scan.hasNextLine()) {
				// Each "processor" line sets the index that the following "apicid" line in the
				// same record is stored under.
				if (scan.findInLine("processor\t:") != null) {
					String value = scan.next();

					try {
						processor = Integer.decode(value);
					} catch (Exception e) {
					}
				} else if (scan.findInLine("apicid\t:") != null) {
					String value = scan.next();

					try {
						int apicid = Integer.decode(value);
						// The index check keeps a processor number at or above the counted CPUs
						// from writing past m_pCPUTable.
						if (processor < m_iNbCPUs)
							m_pCPUTable[processor]._apic_id = apicid;
					} catch (Exception e) {
					}
				} else if (scan.findInLine("model name\t:") != null) {
					m_szProcInfoName = scan.nextLine();
				}
				scan.nextLine();
			}
	    } finally {
	        scan.close();
	    }

        m_szName = m_szProcInfoName;
        // A model name such as " Some CPU @ 1.60GHz" becomes " Some CPU"; with no " @ " the whole
        // text is kept.
        String[] strInfo = m_szName.split(" @ ");
        m_szName = strInfo[0];
        m_szArchitecture = "x86";

		int[] infos = new int[4];
		int cache_level, cache_type, sharing, line_size, lines, partitions, ways, size, max_cache_leaf;
        // infos is read as EAX, EBX, ECX, EDX of the requested leaf; leaf 0 EAX gives the highest
        // leaf, which gates the leaf 4 reads below.
        CPUID.iCPUID(0, 0, infos);
        max_cache_leaf = infos[0];

        CPUID.iCPUID(1, 0, infos);
        m_iCPUID_L = infos[0];

        // For EAX 0x000306A9: family (0 << 4) + 6 = 6, model (3 << 4) + 0xA = 0x3A, stepping 9.
        m_iFamily = (m_iCPUID_L >> 20) & 0xff;
        m_iFamily = (m_iFamily << 4) + ((m_iCPUID_L >> 8) & 0x0f);
        m_iModel  = (m_iCPUID_L >> 16) & 0x0f;
        m_iModel  = (m_iModel << 4) + ((m_iCPUID_L >> 4) & 0x0f);
        m_iStepping = m_iCPUID_L & 0x0f;

		// When EDX bit 28 is set, EBX bits 16..23 give the logical processor count per package,
		// stored as both counts until leaf 4 refines the core count.
		if (((infos[3] >> 28) & 1) == 1)
			m_pCPUTable[0]._max_core_count = m_pCPUTable[0]._max_log_count = (infos[1] >> 16) & 0xff;

        if (max_cache_leaf >= 4) {
            CPUID.iCPUID(4, 0, infos);
			// Leaf 4 EAX bits 26..31 hold cores per package minus one, so a field value of 1 gives
			// 2.
			m_pCPUTable[0]._max_core_count = (((infos[0] >> 26) & 0x3f) + 1);
        }

        switch (m_iFamily) {
            case 6:
                switch (m_iModel) {
                    case 0x25:  // Arrandale
                        m_szCodename = "Arrandale";
                        m_iProcess = 32;
                        break;
                    case 0x35:
                        m_szCodename = "Saltwell";
                        m_iProcess = 32;
                        m_iLogo_ID = 13;
                        break;
                    case 0x36:
                        m_szCodename = "Cedarview";
                        m_iProcess = 32;
                        m_iLogo_ID = 13;
                        break;
                    case 0x37:
                    case 0x4D:
                        m_szCodename = "Silvermont";
                        m_iProcess = 22;
                        m_iLogo_ID = 14;
                        break;
                }
                break;
        }

        // Split each APIC id into socket, core and logical thread ids
        for (int i = 0; i < m_iNbCPUs; i++) {
			// CPUs that never got an apicid line keep -1 and are left out of the split.
			int apicID = m_pCPUTable[i]._apic_id;
			if (apicID != -1) {
				// Widths are recomputed per CPU from CPU 0's counts, so all CPUs are assumed to
				// share one topology.
				char next_power_2 = 1;
				char mask_width = 0xFF;
				char bit_width = 0;

				// With 4 logical and 2 core slots, the socket shift is 2 and the thread shift 1:
				// APIC id 5 gives socket 5 >> 2 = 1, then 5 masked to 1, core 1 >> 1 = 0 and
				// logical id 1.
				while (next_power_2 < m_pCPUTable[0]._max_log_count) {
					next_power_2 <<= 1;
					mask_width <<= 1;
					bit_width++;
				}
				m_pCPUTable[i]._socket_id = apicID >> bit_width;
				apicID &= ~mask_width;

				next_power_2 = 1;
				mask_width = 0xFF;
				bit_width = 0;

				// The thread field width comes from logical slots per core, such as 4 / 2 = 2
				// giving one bit.
				while (next_power_2 < (m_pCPUTable[0]._max_log_count / m_pCPUTable[0]._max_core_count)) {
					next_power_2 <<= 1;
					mask_width <<= 1;
					bit_width++;
				}
				m_pCPUTable[i]._core_id = apicID >> bit_width;
				apicID &= ~mask_width;

				m_pCPUTable[i]._logical_id = apicID;
			}
		}

		// Counts one core per entry whose logical id is 0; logical ids 0, 1, 0, 1 give 2 cores.
		m_iNbCores = 0;
		for (int i = 0; i < m_iNbCPUs; i++) {
			if (m_pCPUTable[i]._logical_id != 0)
				continue;
			m_iNbCores++;
		}

        int cacheIndex = 0;
        while (true) {  // Cache Information
            // Subleaves of leaf 4 are walked until one reports cache type 0, which means no more
            // caches.
            CPUID.iCPUID(4, cacheIndex, infos);
            if ((infos[0] & 0x1f) == 0) break;

            cache_level = (infos[0] >> 5) & 0x7;
            cache_type = infos[0] & 0x1f;
            sharing = ((infos[0] >> 14) & 0xfff) + 1;

            // Ways, partitions, line size and sets are all stored minus one; 8 ways, 1 partition,
            // 64-byte lines and 64 sets give 8 * 1 * 64 * 64 / 1024 = 32 KB.
            ways = ((infos[1] >> 22) & 0x3ff) + 1;
            partitions = ((infos[1] >> 12) & 0x3ff) + 1;
            line_size = (infos[1] & 0xfff) + 1;
            lines = infos[2] + 1;
            size = ways * partitions * line_size * lines / 1024;
            addCacheLevel(cache_level, cache_type, sharing, size);
            cacheIndex++;
        }
    	
        return true;
    }
    
    /**
     * Takes the name from the "cpu model" line and the sub-model from the "processor" line, both
     * as the text after ": ".
     */
    private boolean parseMipsCpuInfo() throws IOException {
    	FileInputStream inputStream = new FileInputStream("/proc/cpuinfo");
    	Scanner scan = new Scanner(inputStream);
        System.getProperty("line.separator");
    	String line = "";

        m_iLogo_ID = 2;
        m_iMaxClockFrequency = getCPUMaxFrequency();

        try {
        	while (scan.hasNextLine()) {
        		// line holds the line read on the previous pass, so the first pass tests the empty
        		// initial value.
        		if (line.contains("cpu model")) {
		        	try {
		        		m_szName = line;
		        		String[] strInfo = m_szName.split(": ");
		        		// With no ": " in the line, indexing [1] throws and m_szName keeps the
		        		// whole line assigned just before.
		        		m_szName = strInfo[1];
		        	} catch (Exception e) {
					}
		        } else if (line.contains("processor")) {
		        	try {
		        		m_szProcInfoName = line;
		        		String[] strInfo = m_szProcInfoName.split(": ");
		        		m_szProcInfoName = strInfo[1];
		        	} catch (Exception e) {
					}
		        }
	        	line = scan.nextLine();
	        }
	    } finally {
	        scan.close();
	    }

        m_szArchitecture = "MIPS";
        // A sub-model is only kept when the processor value is something other than "0".
        if (!"0".equals(m_szProcInfoName))
        	m_szSubModel = m_szProcInfoName;
        
        return true;
    }
    
    /**
     * Counts how many distinct groups of CPUs share this cache: each APIC id is masked by the
     * sharing count rounded up to a power of two, and each distinct masked value counts once. With
     * a mask of 1, APIC ids 0, 1, 2, 3 give groups 0, 0, 2, 2, so a count of 2.
     */
    private void addCacheLevel(int _level, int _type, int _sharing, int _size) {
    	int[] coreTable = new int[32];
        for (int i=0; i<32; i++)
        	coreTable[i] = -1;
        int coreTableIndex = 0, coreList = 0;
        for (int i = 0; i < m_iNbCPUs; i++) {
        	if (m_pCPUTable[i]._apic_id >= 0) {
				int sharingMask = CPUID.sysUtils.Next_Highest_Pow2(_sharing) - 1;
				coreList = m_pCPUTable[i]._apic_id & ~sharingMask;
				
				boolean found = false;
				for (int j = 0; j < coreTableIndex; j++) {
					if (coreTable[j] == coreList)
						found = true;
				}
				if (!found) {
					coreTable[coreTableIndex] = coreList;
					coreTableIndex++;
				}
			}
        }

        // A cache is only recorded when at least one CPU had a known APIC id.
        if (coreTableIndex > 0) {
			CacheLevel pCache = new CacheLevel(coreTableIndex, _level, _type, _size);
			m_Caches.add(pCache);
        }
    }
    
    /**
     * Reads the current scaling frequency in kHz for cores 0 to 7, giving -1 when the file cannot
     * be read.
     */
    public int getCPUCurrentFrequency(int _core_id) {
    	int freq = -1;
    	switch (_core_id) {
    		case 0:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 1:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 2:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 3:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;

    		case 4:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 5:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 6:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;
    			
    		case 7:
    			try {  freq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq"); }
    			catch (Exception e) { e.printStackTrace(); freq = -1; }
    			break;

    		// Core ids outside 0..7 give 0 without reading any file.
    		default:
    			freq = 0;
    			break;
    	}
    	
    	return freq;
    }
    
    /**
     * Both min and max come from cpu0 only and give -1 on any read failure.
     */
    public int getCPUMaxFrequency() {
    	int maxFreq = -1;
    	try {
			maxFreq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		}
		catch (Exception e) {
			e.printStackTrace();
			maxFreq = -1;
		}
    	
		return maxFreq;
    }
    
    public int getCPUMinFrequency() {
    	int minFreq = -1;
    	try {
			minFreq = CPUID.sysUtils.readSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
		}
		catch (Exception e) {
			e.printStackTrace();
			minFreq = -1;
		}
    	
		return minFreq;
    }
    
	/**
	 * Returns the first line of cpu0's scaling_governor, or "unknown" when the file cannot be
	 * opened or read.
	 */
	public String GetScalingGovernor() {
		String Governor = "unknown";
		try {
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", "r");
			// readLine gives null for an empty file, and that null is what the method returns.
			Governor = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return Governor;
    }
	
	/**
	 * Must run before refresh() and before the fields are read: it sizes m_pCPUTable and
	 * m_iCoreFrequency from the CPU count that the parsers and refresh() index into.
	 */
	public void init() {
		m_iNbCPUs = countCpus();
		// Cores start equal to CPUs; only the x86 parser recounts them from logical ids.
		m_iNbCores = m_iNbCPUs;
		m_pCPUTable = new CPU[m_iNbCPUs];
		for (int i=0; i<m_iNbCPUs; i++)
			m_pCPUTable[i] = new CPU();
		m_iCoreFrequency = new int[m_iNbCPUs];
		Log.i(TAG, "init");
		
		if (CPUID.m_bDoCPULoad)
	    	m_CPULoad = new CPULoad();
		
		try {
			// An ABI string matching none of the three substrings runs no parser, leaving the
			// constructor defaults in place.
			String cpuArchi = Build.CPU_ABI;
			if (cpuArchi.contains("armeabi"))
		        parseArmCpuInfo();
			else if (cpuArchi.contains("x86"))
				parseX86CpuInfo();
			else if (cpuArchi.contains("mips"))
				parseMipsCpuInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Samples each counted CPU's current frequency; calling it before init() fails because
	 * m_iCoreFrequency is still null.
	 */
	public void refresh() {
        for (int i=0; i<m_iNbCPUs; i++)
        	m_iCoreFrequency[i] = getCPUCurrentFrequency(i);

		if (m_CPULoad != null)
			m_CPULoad.getUsage();
	}
}
