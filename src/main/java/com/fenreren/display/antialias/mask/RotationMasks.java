package com.fenreren.display.antialias.mask;

/**
 * Builds and reads the rotation masks used to draw arcs.<br>
 * The circle is divided in eight octants of 45 degrees. Each octant is stored
 * on three bits in the mask. The following table lists the contribution of
 * each bit of an octant:
 * <table border="1">
 * <tr><th>Bit Number</th><th>Meaning</th></tr>
 * <tr><td>0</td><td>the start angle lies inside the octant</td></tr>
 * <tr><td>1</td><td>the end angle lies inside the octant</td></tr>
 * <tr><td>2</td><td>the octant is fully covered</td></tr>
 * </table>
 */
public class RotationMasks {
	private static final int THREE = 3;
	private static final int SEVEN = 7;
	private static final int FULLY_COVERED = 4;
	private static final int TWO = 2;
	private static final int ONE = 1;
	private static final int ZERO = 0;

	private RotationMasks() {
		// Prevent instantiation
	}

	/**
	 * Build and return a mask for the arc going from the given start angle to
	 * the given end angle.
	 * @param startAngle The start angle, in degrees.
	 * @param angleOrZero The end angle, in degrees; 0 stands for 360.
	 * @return A mask resulting from the draw parameters.
	 */
	public static final int rotationMask(int startAngle, int angleOrZero) {
		// Low octant: initial start angle in a given octant
		final int lowOctant = startAngle / 45;
		// An end angle of 0 stands for 360, so a zero end angle gives a full turn and hiOctant
		// becomes 7.
		final int endAngle = (angleOrZero == 0) ? 360 : angleOrZero;
		// Octant containing the end angle
		final int hiOctant = (endAngle + 44) / 45 - 1;

		// See if the end and start lines are in the same octant
		final boolean sn = (lowOctant == hiOctant);

		// Start/End pixel flag
		final boolean begin = isInSector(lowOctant, startAngle, endAngle, true, sn);
		// An angle exactly on an octant edge belongs to the lower octant: an end of 90 gives (90 +
		// 44) / 45 - 1 = 1.
		final boolean end = isInSector(hiOctant, startAngle, endAngle, false, sn);

		// mask value
		int mask = 0;
		// Basic octant filling: from start to end octant
		if (lowOctant < hiOctant) {
			// Octants belongs to the same 360deg borders
			for (int i = lowOctant; i <= hiOctant; i++) {
				// Octant i keeps its "fully covered" flag at bit i * 3 + 2, so octant 7 uses bit
				// 23 and the whole mask fits in 24 bits.
				mask += (1 << (i * 3 + 2));
			}

		} else if (lowOctant > hiOctant) {
			// Octants spread between two 360deg index
			for (int i = lowOctant; i <= (hiOctant + 8); i++) {
				// The arc wraps past 360. For example, start 300 (octant 6) and end 60 (octant 1)
				// give i = 6..9, which covers octants 6, 7, 0 and 1.
				mask += (1 << ((i % 8) * 3 + 2));
			}
		} else {
			// Start and end in the same octant: the mask is full when the arc
			// wraps around
			if (startAngle >= endAngle) {
				// Start and end share one octant with start >= end (for example 30 to 20), so the
				// arc covers almost the whole turn and every octant is marked full.
				for (int i = 0; i < 8; i++) {
					mask += (1 << (i * 3 + 2));
				}
			} else {
				mask += (1 << (lowOctant * 3 + 2));
			}
		}

		if (begin) {
			final int ii = lowOctant * 3;
			// The full bit of lowOctant was always set by the filling above, so this subtraction
			// never borrows from another octant. Here the full bit is swapped for the start bit.
			mask = mask - (1 << (ii + 2)) + (1 << (ii + 0));
		}

		if (end) {
			final int ii = hiOctant * 3;
			if (!sn) {
				// When start and end share an octant, only the begin branch removes that octant's
				// full bit, so it is never removed twice.
				mask -= (1 << (ii + 2));
			}
			mask += (1 << (ii + 1));
		}

		return mask;
	}

	/**
	 * Indicates whether the given octant bits mark the octant as fully covered.
	 * @param sector The three bits of an octant.
	 * @return true if the given 'sector' is '4', false otherwise.
	 */
	public static final boolean isFullyCovered(int sector) {
		return (sector == FULLY_COVERED);
	}

	/**
	 * Indicates if the first flag of the given flags is set.
	 * @param flags The flags.
	 * @return true if the first flag is set, false otherwise.
	 */
	public static final boolean isFlagOneSet(int flags) {
		return (flags & 1) != 0;
	}

	/**
	 * Indicates if the second flag of the given flags is set.
	 * @param flags The flags.
	 * @return true if the second flag is set, false otherwise.
	 */
	public static final boolean isFlagTwoSet(int flags) {
		return (flags & 2) != 0;
	}

	/**
	 * Indicates if the given value is zero.
	 * @param value The value.
	 * @return true if the given value is zero, false otherwise.
	 */
	public static final boolean isZero(int value) {
		return (value == 0);
	}

	/**
	 * Extract the three bits of the given octant from the rotation mask.
	 * @param rotationMask The rotation mask.
	 * @param currentSector The octant to extract.
	 * @return the three bits of the given octant.
	 */
	public static final int extractSector(int rotationMask, int currentSector) {
		int shift = (currentSector * 3);
		// The result is in 0..7. For octants 0..7 the shift never reaches the sign bit, so the
		// right shift keeps no sign bits.
		return (rotationMask & (0x7 << shift)) >> shift;
	}

	/**
	 * Indicates if the given angle belongs to the given sector
	 * @param sector The sector to check.
	 * @param startAngle The start angle.
	 * @param endAngle The end angle.
	 * @param isStartingSector Indicates that the given sector is the sector
	 * containing startAngle.
	 * @param sectorEqualsEndingSector Indicates that start and end angle belongs
	 * to the same sector
	 * @return true if the given angle belongs to the given sector,
	 * false otherwise.
	 */
	private static final boolean isInSector(int sector, int startAngle, int endAngle,
			boolean isStartingSector, boolean sectorEqualsEndingSector) {
		boolean result = false;
		int sectorStart = 45 * sector;
		int sectorEnd = 45 * (sector + 1);
		if (sectorEqualsEndingSector) {
			// Within one octant, a start on the octant's lower edge, or an end on its upper edge,
			// counts as inside, but not both at once.
			result = ((startAngle > sectorStart) && (endAngle <= sectorEnd))
					|| ((startAngle <= sectorStart) && (endAngle < sectorEnd));
		} else if (isStartingSector) {
			result = (startAngle > sectorStart);
		} else {
			// Ending sector
			result = (endAngle < sectorEnd);
		}
		return result;
	}
}
