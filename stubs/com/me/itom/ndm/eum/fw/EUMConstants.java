package com.me.itom.ndm.eum.fw;

/**
 * Stand-in for the host framework's constants: the protocols the conf module serves.
 */
public class EUMConstants {
    public enum PROTOCOL {
        RESTAPI, SPOLL
    }
}
