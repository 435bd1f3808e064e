package com.miraria.mobiletool;

/**
 * Sizes in readable units.
 */
public class MemoryStatus {

	/** bytes as B, KB, MB or GB with up to digits decimals, e.g. formatSize(1536, 3) = "1.5KB". */
	public static String formatSize(long bytes, int digits) {
		String[] units = { "B", "KB", "MB", "GB" };
		double v = bytes;
		int u = 0;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		java.math.BigDecimal d = new java.math.BigDecimal(v).setScale(digits, java.math.BigDecimal.ROUND_HALF_UP);
		return d.stripTrailingZeros().toPlainString() + units[u];
	}
}
