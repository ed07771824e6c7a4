package com.me.itom.ndm.eum.fw;

/**
 * Stand-in for the host framework's data collection status codes.
 */
public enum DCStatusCode {
    DATA_COLLECTION_SUCCESS("200"), CREDENTIAL_FAILURE("401"), SESSION_FAILURE("503");

    private final String code;

    DCStatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
