/*
 * Writes error messages at SEVERE level to the java.util.logging logger named gansu.
 */
package com.solmelio.gansu.common.util;

/**
 * Logs through java.util.logging: android.util.Log is native and fails off a device.
 */
public class Logger {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("gansu");

    public static void error(String message) {
        LOGGER.severe(message);
    }
}
