/*
 * Loads the SQL templates for one database type from /META-INF/<dbProductName>.xml at construction
 * and returns SQL text by tag. Each method reads one tag and fills its ${...} placeholders from
 * the constants or the schema name. It also reads per-product property files listing the business
 * tables to track and the columns to exclude. The helpers take every statement they run from here.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.service.Constants;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.utils.PropertyUtils;
import com.prirotro.eadp.sqlhelper.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManager.class);
    // 插件历史表名称
    public static final String PLUGIN_CFG_HISTORY = "PLUGIN_CFG_HISTORY";
    // 插件TRIGGER前缀
    public static final String TRIGGER_PREFIX = "PLUGIN";
    // 底层函数名称
    public static final String GET_CLIENT_IP = "GET_CLIENT_IP";

    /**
     * Tag names in the XML resource; each SQL method below reads one of them.
     */
    public static final String TAG_CREATE_TABLE = "createTable";
    public static final String TAG_DROP_TABLE = "dropTable";
    public static final String TAG_TABLE_IS_INIT = "tableIsInit";
    public static final String TAG_SELECT_TRIGGER = "selectTrigger";
    public static final String TAG_TRIGGER_STATE = "triggerState";
    public static final String TAG_TABLE_COLUMNS = "tableColumns";
    public static final String TAG_MAKE_TRIGGER = "makeTrigger";
    public static final String TAG_CLIENT_IP = "clientIp";
    public static final String TAG_DROP_FUNCTION = "dropFunction";

    private String dbProductName;
    private String productName;
    private String schemaName;

    /**
     * Root of the parsed template document; it is set once in the constructor and read by every
     * SQL method.
     */
    private Element rootElement;

    public ResourceManager(String dbProductName, String schemaName, String productName) throws Exception {
        this.dbProductName = dbProductName;
        this.schemaName = schemaName;
        this.productName = productName;
        // The path is built from dbProductName, so a null type fails here with a DataBaseException
        // before any template is read.
        rootElement = XmlUtils.getRootElement(getXmlPath());
    }

    public ResourceManager(ProjectConfig projectConfig) throws Exception {
        this(projectConfig.getDbProductName(), projectConfig.getSchemaName(), projectConfig.getProductName());
    }

    /**
     * 创建PLUGIN_CFG_HISTORY表
     *
     * @return
     */
    public String createTable() {
        String sqlContent = XmlUtils.getElement(TAG_CREATE_TABLE, rootElement);
        // Placeholder and value are the same text, so ${PLUGIN_CFG_HISTORY} becomes
        // PLUGIN_CFG_HISTORY; the same holds for GET_CLIENT_IP.
        return sqlContent.replace("${" + PLUGIN_CFG_HISTORY + "}", PLUGIN_CFG_HISTORY).
                replace("${" + GET_CLIENT_IP + "}", GET_CLIENT_IP);
    }

    /**
     * 判断表是否存在
     *
     * @return
     */
    public String tableIsInit() {
        String sqlContent = XmlUtils.getElement(TAG_TABLE_IS_INIT, rootElement);
        // ${TABLE_SCHEMA} takes the schema name passed at construction.
        return sqlContent.replace("${" + PLUGIN_CFG_HISTORY + "}", PLUGIN_CFG_HISTORY).replace("${TABLE_SCHEMA}", schemaName);
    }

    /**
     * 求出现有触发器清单
     *
     * @return
     */
    public String selectTrigger() {
        String sqlContent = XmlUtils.getElement(TAG_SELECT_TRIGGER, rootElement);
        // Fills the same two placeholders as triggerState, so both queries use the same prefix and
        // schema.
        return sqlContent.replace("${TRIGGER_PREFIX}", TRIGGER_PREFIX)
                .replace("${TABLE_SCHEMA}", schemaName);
    }

    public String triggerState() {
        String sqlContent = XmlUtils.getElement(TAG_TRIGGER_STATE, rootElement);
        return sqlContent.replace("${TRIGGER_PREFIX}", TRIGGER_PREFIX)
                .replace("${TABLE_SCHEMA}", schemaName);
    }

    public String tableColumns() {
        // Only the schema is filled here; initTrigger passes the table name and id column as query
        // parameters.
        String sqlContent = XmlUtils.getElement(TAG_TABLE_COLUMNS, rootElement).
                replace("${TABLE_SCHEMA}", schemaName);
        return sqlContent;
    }

    public String[] makeTriggers() {
        // Returns every makeTrigger element, so each table gets one trigger per template.
        String[] sqlContents = XmlUtils.getElements(TAG_MAKE_TRIGGER, rootElement);
        return sqlContents;
    }

    public String clientIp() {
        String sqlContent = XmlUtils.getElement(TAG_CLIENT_IP, rootElement);
        return sqlContent.replace("${" + GET_CLIENT_IP + "}", GET_CLIENT_IP);
    }

    public String dropFunction() {
        String sqlContent = XmlUtils.getElement(TAG_DROP_FUNCTION, rootElement);
        return sqlContent.replace("${" + GET_CLIENT_IP + "}", GET_CLIENT_IP);
    }

    /**
     * 获取业务表和ID
     *
     * @return
     */
    public Map<String, String> buildTables() {
        // Uses the v8 file unless the product name equals PRODUCT_V7; any other name, null
        // included, keeps v8.
        String tablesFile = "/META-INF/tables_v8.properties";
        if (Constants.PRODUCT_V7.equals(productName)) {
            tablesFile = "/META-INF/tables_v7.properties";
        }
        // Keys are table names and values their id column names, as initTrigger reads them.
        return PropertyUtils.build(tablesFile);
    }

    /**
     * 不需要记录到历史表的字段
     *
     * @return
     */
    public List<String> excludeColumns() {
        String excludeFile = "/META-INF/exclude_v8.properties";
        if (Constants.PRODUCT_V7.equals(productName)) {
            excludeFile = "/META-INF/exclude_v7.properties";
        }
        Map<String, String> excludeColumnMap = PropertyUtils.build(excludeFile);
        List<String> excludeColumns = new ArrayList<>();
        for (String columnName : excludeColumnMap.keySet()) {
            // Only the value "true" counts, so a key order_no set to true yields ORDER_NO, while a
            // key set to TRUE is skipped.
            if ("true".equals(excludeColumnMap.get(columnName))) {
                excludeColumns.add(columnName.toUpperCase());
            }
        }
        return excludeColumns;
    }

    private String getXmlPath() throws DataBaseException {
        if (dbProductName == null) {
            throw new DataBaseException("未支持您的数据库类型");
        }
        return "/META-INF/" + dbProductName + ".xml";
    }
}
