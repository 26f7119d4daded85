/*
 * Oracle helper that shortens long trigger names and builds the old-row XML as one concatenated
 * string expression.
 */
package com.prirotro.eadp.sqlhelper.database;

import java.util.List;

public class OracleDataBaseHelper extends AbsDataBaseHelper {

    public OracleDataBaseHelper(ResourceManager resourceManager) {
        super(resourceManager);
    }

    @Override
    public String generateTriggerName(String tableName) {
        String triggerName = super.generateTriggerName(tableName);
        // A name of 30 or more characters keeps the prefix, the table's first part and its last
        // part, and cuts each middle part to its first letter; PLUGIN_ABC_DEF_GHI_JKL_MNO_PQR (30
        // characters) becomes PLUGIN_ABC_D_G_J_M_PQR.
        if (triggerName.length() >= 30) {
            String splitChar = "_";
            String[] triggerNamePart = triggerName.split(splitChar);
            StringBuilder newTriggerName = new StringBuilder(ResourceManager.TRIGGER_PREFIX).append(splitChar);
            newTriggerName.append(triggerNamePart[1]).append(splitChar);
            for (int i = 2; i < triggerNamePart.length - 1; i++) {
                newTriggerName.append(triggerNamePart[i].charAt(0)).append(splitChar);
            }
            newTriggerName.append(triggerNamePart[triggerNamePart.length - 1]);
            triggerName = newTriggerName.toString();
        }
        return triggerName;
    }

    @Override
    protected String updateTriggerSql(List<String> columnNames) {
        StringBuilder xmlStr = new StringBuilder("'<deleted");
        for (String columnName : columnNames) {
            // The escaping of & runs first, as in the MySQL helper; for columns A and B the result
            // is '<deleted A="'|| exprA || '" B="'|| exprB || '"></deleted>'.
            xmlStr.append(" " + columnName + "=\"'|| replace(replace(replace(replace(replace(:OLD." + columnName + ",'&','&amp;'),'\"','&quot;'),'<','&lt;'),'>','&gt;'),'''','&apos;') || '\"");
        }
        xmlStr.append("></deleted>'");
        return xmlStr.toString();
    }
}
