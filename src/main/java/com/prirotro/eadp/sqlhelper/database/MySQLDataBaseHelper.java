/*
 * MySQL helper that builds the old-row XML fragment for the trigger templates.
 */
package com.prirotro.eadp.sqlhelper.database;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MySQLDataBaseHelper extends AbsDataBaseHelper {

    public MySQLDataBaseHelper(ResourceManager resourceManage) {
        super(resourceManage);
    }

    @Override
    protected String updateTriggerSql(List<String> columnNames) {
        List<String> results = new ArrayList<>();
        for (String columnName : columnNames) {
            // Each column becomes an attribute holding OLD.column, with null turned into '' and &,
            // ", <, > and ' escaped; & goes first so the added entities are not escaped again.
            results.add(" " + columnName + "=\"',replace(replace(replace(replace(replace(ifnull(OLD." + columnName +",''),'&','&amp;'),'\"','&quot;'),'<','&lt;'),'>','&gt;'),'''','&apos;'),'\"");
        }
        StringBuilder builder = new StringBuilder("'<deleted");
        // For columns A and B this gives '<deleted A="', exprA, '"',' B="', exprB, '"></deleted>'.
        builder.append(StringUtils.join(results.iterator(),"','"));
        builder.append("></deleted>'");
        return builder.toString();
    }
}
