/*
 * Checks the small helpers of the utils package in a single test: placeholder lookup, range and
 * length of random values, UUID format, emptiness checks, two-decimal scaling, resolution of
 * generic superclass types, and that a log object is available.
 */
package com.galleto.loan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HelperUtilTest {

    static class Base<A, B> {
    }

    static class Typed extends Base<String, Integer> {
    }

    @Test
    public void helperRules() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "Zhang San");
        // getValue replaces only a string that is one whole placeholder. "${missing}" gives "",
        // while "Dear ${name}" comes back unchanged.
        assertEquals("Zhang San", StringFormatUtil.getValue("${name}", params));
        assertEquals("", StringFormatUtil.getValue("${missing}", params));
        assertEquals("Dear ${name}", StringFormatUtil.getValue("Dear ${name}", params));
        // The extra arguments give other start and end delimiters, so "#name#" is looked up like
        // "${name}".
        assertEquals("Zhang San", StringFormatUtil.getValue("#name#", params, "#", "#"));
        // getBlankValue gives "" even though the key is present.
        assertEquals("", StringFormatUtil.getBlankValue("${name}", params));

        for (int i = 0; i < 50; i++) {
            // The argument is a digit count, not a bound: nextInt(4) stays within 1000–9999. Fifty
            // rounds sample the range.
            int four = RandomUtil.nextInt(4);
            assertTrue(four >= 1000 && four <= 9999);
            assertEquals(6, RandomUtil.nextString(6).length());
        }
        // Thirty-two lowercase hex digits with no hyphens.
        assertTrue(UUIDUtil.nextUUID().matches("[0-9a-f]{32}"));

        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // Whitespace alone does not count as empty, and neither does the number zero.
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(DigitUtil.isEmpty(null));
        assertFalse(DigitUtil.isEmpty(0));
        assertFalse(ComplexListUtil.isNotNullList(null));
        assertFalse(ComplexListUtil.isNotNullList(new ArrayList<String>()));
        // A list holding only null counts as empty, but one non-null element is enough for true.
        assertFalse(ComplexListUtil.isNotNullList(Collections.singletonList((String) null)));
        assertTrue(ComplexListUtil.isNotNullList(Arrays.asList("a", null)));

        assertEquals(0, BigDecimalUtil.zero().signum());
        assertEquals(new BigDecimal("0.00"), BigDecimalUtil.scale2DecimalPlaces(null));
        // 1.235 scales to 1.24, null becomes 0.00, and 3 is padded to 3.00.
        assertEquals(new BigDecimal("1.24"), BigDecimalUtil.scale2DecimalPlaces(new BigDecimal("1.235")));
        assertEquals(new BigDecimal("3.00"), BigDecimalUtil.scale2DecimalPlaces(new BigDecimal("3")));

        // The superclass's type arguments come back in declaration order; a non-generic superclass
        // gives just Object.class.
        assertEquals(Arrays.<Class<?>>asList(String.class, Integer.class), GenericUtil.getSuperClassGenricType(Typed.class));
        assertEquals(Collections.<Class<?>>singletonList(Object.class), GenericUtil.getSuperClassGenricType(String.class));

        assertNotNull(BatchLogUtil.getLog());
    }
}
