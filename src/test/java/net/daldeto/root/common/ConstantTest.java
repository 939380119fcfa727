/*
 * Constant.round rounds to one decimal away from zero and reads a float as its printed decimal:
 * 1.2f stays 1.2, while 1.21f becomes 1.3.
 */
package net.daldeto.root.common;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class ConstantTest {

	@Test
	public void roundsTheDecimalTheNumberStandsForAwayFromZero() {
		assertEquals(1.2f, Constant.round(1.2f), 0f);
		assertEquals(1.3f, Constant.round(1.21f), 0f);
		assertEquals(-1.3f, Constant.round(-1.21f), 0f);
		assertEquals(0.1, Constant.round(0.1, 1, BigDecimal.ROUND_UP), 0d);
	}
}
