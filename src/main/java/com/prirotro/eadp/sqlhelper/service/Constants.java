/*
 * Names of the config files the plugin watches and the product version that each one maps to.
 */
package com.prirotro.eadp.sqlhelper.service;

public class Constants {
    public static final String WATCH_FILENAME_V8 = "app.properties";
    public static final String WATCH_FILENAME_V7 = "hibernate.cfg.xml";

    public static final String PRODUCT_V8 = "V8";
    public static final String PRODUCT_V7 = "V7";


}
