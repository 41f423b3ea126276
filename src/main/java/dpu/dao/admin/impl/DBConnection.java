/*
 * Reads db.properties afresh on every call, then opens a new connection from its db.url, db.user
 * and db.password keys. The caller owns the connection and must close it.
 */
package dpu.dao.admin.impl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections with the settings in db.properties on the classpath.
 */
class DBConnection {

    static Connection getConnection() throws SQLException {
        Properties settings = new Properties();
        try (InputStream in = DBConnection.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // An unreadable file is raised as an SQLException, so callers handle it like any
            // database error.
            throw new SQLException("db.properties not readable", e);
        }
        return DriverManager.getConnection(settings.getProperty("db.url"),
                settings.getProperty("db.user"), settings.getProperty("db.password"));
    }
}
