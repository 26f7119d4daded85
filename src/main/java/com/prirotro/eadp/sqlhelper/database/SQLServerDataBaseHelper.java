/*
 * SQL Server helper that sets up the client IP function along with the history table and uses a
 * plain column list for <XML>.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.ui.MessageCallBack;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SQLServerDataBaseHelper extends AbsDataBaseHelper {

    public SQLServerDataBaseHelper(ResourceManager resourceManager) {
        super(resourceManager);
    }

    @Override
    public void createTable(MessageCallBack callBack) throws SQLException {
        Boolean tableInitFlag = tableIsInit();
        if (!tableInitFlag) {
            // Runs only when the table is absent: it drops the function, recreates it and then
            // creates the table on one Statement, so the create never meets an older function.
            try (Statement newStatement = simpleSqlDao.getConnection().createStatement()) {
                newStatement.executeUpdate(resourceManager.dropFunction());
                newStatement.executeUpdate(resourceManager.clientIp());
                newStatement.executeUpdate(resourceManager.createTable());
            }
        }
    }

    @Override
    protected String updateTriggerSql(List<String> columnNames) {
        // No columns gives *, otherwise the names are joined by commas, so A and B give A,B.
        if (columnNames.size() == 0) {
            return "*";
        }
        return StringUtils.join(columnNames,",");
    }
}
