#!/usr/bin/env bash
# Builds SQLHelper and runs all its tests against a local MariaDB, which plays the MySQL server:
# installs MariaDB from Debian's packages when it is missing, starts it, creates the test database
# and user, then runs `mvn -B verify`. Run as root (apt-get, and MariaDB's root login by socket).
set -euo pipefail
cd "$(dirname "$0")"
DB_NAME=${SQLHELPER_DB_NAME:-sqlhelper_test}
DB_USER=${SQLHELPER_DB_USER:-sqlhelper}
DB_PASSWORD=${SQLHELPER_DB_PASSWORD:-sqlhelper}

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost';
SQL

mvn -B verify -Dsqlhelper.db.required=true \
    -Dsqlhelper.db.url="jdbc:mysql://localhost:3306/$DB_NAME" \
    -Dsqlhelper.db.user="$DB_USER" -Dsqlhelper.db.password="$DB_PASSWORD"
