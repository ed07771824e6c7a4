package com.me.itom.ndm.conf;

import java.util.logging.Logger;

/**
 * Loggers shared by the conf module: LOGOUT for the normal course of data collection, LOGERR for
 * failures.
 */
public class ConfConstants {
    public static final Logger LOGOUT = Logger.getLogger("com.me.itom.ndm.conf.out");
    public static final Logger LOGERR = Logger.getLogger("com.me.itom.ndm.conf.err");
}
