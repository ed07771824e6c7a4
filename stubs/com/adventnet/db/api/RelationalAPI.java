package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host's database access: a JDBC connection to the URL in system property
 * relational.url, by default an in-memory H2 database that lives as long as the JVM.
 */
public class RelationalAPI {
    private static final RelationalAPI relationalAPI = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return relationalAPI;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("relational.url", "jdbc:h2:mem:ndm;DB_CLOSE_DELAY=-1"));
    }
}
