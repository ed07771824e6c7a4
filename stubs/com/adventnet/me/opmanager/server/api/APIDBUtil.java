package com.adventnet.me.opmanager.server.api;

/**
 * Stand-in for the host's query check: a valid query is one SELECT statement, with no statement
 * separator and no comment.
 */
public class APIDBUtil {
    private static final APIDBUtil apiDBUtil = new APIDBUtil();

    public static APIDBUtil getInstance() {
        return apiDBUtil;
    }

    public boolean isValidQuery(String query) {
        return query.trim().toUpperCase().startsWith("SELECT ") && !query.contains(";") && !query.contains("--") && !query.contains("/*");
    }
}
