/*
 * Hands each thread its own lazily created SimpleDateFormat for dash-separated year-month-day.
 */
package com.eltario.dfnapp.util;

import java.text.SimpleDateFormat;

final class DashDateFormat extends ThreadLocal {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
