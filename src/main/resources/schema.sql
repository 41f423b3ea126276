-- Tables of the jurisdiction form. Run against the database that db.properties names.
CREATE TABLE IF NOT EXISTS country (
    country_id INT PRIMARY KEY,
    country_name VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS jurisdiction (
    jurisdiction_id INT PRIMARY KEY,
    jurisdiction_name VARCHAR(100) NOT NULL,
    ifa_jurisdiction VARCHAR(100) NOT NULL,
    country_id INT NOT NULL,
    road_tax DECIMAL(12, 2) NOT NULL,
    FOREIGN KEY (country_id) REFERENCES country (country_id)
);
