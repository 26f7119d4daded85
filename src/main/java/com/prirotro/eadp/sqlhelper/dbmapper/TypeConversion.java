/*
 * Default methods that render Java values as SQL literal text. Strings are quoted with embedded
 * single quotes doubled, so it's becomes 'it''s'. Dates are quoted without escaping, and booleans
 * become 1 or 0, with null giving 0.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

/**
 * 类型转换
 **/
public interface TypeConversion {

    default String stringToString(Object value) {
        if (value == null) {
            return null;
        }
        value = value.toString().replace("'", "''");
        return "'" + value + "'";
    }

    default String stringToDate(Object date) {
        return "'" + date + "'";
    }

    default String stringToDateTime(Object dateTime) {
        return stringToDate(dateTime);
    }

    default String stringToBoolean(Object value) {
        if (value == null) {
            return "0";
        }
        return Boolean.valueOf(value.toString()) ? "1" : "0";
    }
}
