/*
 * Hands each thread its own lazily created SimpleDateFormat for dash-separated dates with seconds.
 */
package com.eltario.dfnapp.util;

import java.text.SimpleDateFormat;

final class DashDateTimeFormat extends ThreadLocal {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
