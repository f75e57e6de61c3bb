package com.bradebex.cpimanager.util;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The number, distance and time rules the survey screens rest on. */
public class CommonUtilTest {

    @Test
    public void rulesForPricesDistancesAndTimes() {
        // Vietnamese input: '.' groups thousands, ',' is the decimal mark; anything else is no number.
        assertEquals(new BigDecimal("20000"), CommonUtil.string2BigDecimal(" 20.000 "));
        assertEquals(new BigDecimal("0.5"), CommonUtil.string2BigDecimal("0,5"));
        assertNull(CommonUtil.string2BigDecimal(" "));
        assertNull(CommonUtil.string2BigDecimal("1,2,3"));

        // Change of the unit price, up or down: 10.000 for 0,5 against 40.000 for 1 is 50 %; no quantity, no change.
        BigDecimal half = new BigDecimal("0.5");
        assertEquals(0, half.compareTo(CommonUtil.checkPrice(new BigDecimal(10000), half, new BigDecimal(40000), BigDecimal.ONE)));
        assertEquals(BigDecimal.ZERO, CommonUtil.checkPrice(new BigDecimal(11000), BigDecimal.ZERO, new BigDecimal(20000), BigDecimal.ONE));
        assertEquals(BigDecimal.ZERO, CommonUtil.checkPrice(new BigDecimal(11000), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ONE));

        // Chợ Hôm to Chợ Đồng Xuân is about 2,55 km; a point is next to itself.
        assertEquals(2548, CommonUtil.meterDistanceBetweenPoints(21.015312, 105.850753, 21.038232, 105.849886), 10);
        assertEquals(0, CommonUtil.meterDistanceBetweenPoints(21.015312, 105.850753, 21.015312, 105.850753), 1);

        // Server times are yyyyMMddHHmmss numbers.
        assertEquals("08h30 01/12/2026", CommonUtil.cpiTime2String(20261201083000L));
        assertEquals("", CommonUtil.cpiTime2String(202612L));
        assertEquals(Long.valueOf(20261201083000L), CommonUtil.date2CpiTimeLong(CommonUtil.cpiTime2Date(20261201083000L)));
    }
}
