/*
 * Hands each thread its own lazily created SimpleDateFormat for two-digit month/day.
 */
package com.eltario.dfnapp.util;

import java.text.SimpleDateFormat;

final class MonthDayFormat extends ThreadLocal {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("MM/dd");
    }
}
