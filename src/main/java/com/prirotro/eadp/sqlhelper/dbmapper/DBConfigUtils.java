/*
 * Builds and caches an entity class's table mapping from its JPA annotations: the @Table name, a
 * property-to-column map from getters, order-by entries and @Meaning texts from fields.
 * getTableConfig serves the cached EntityConfig and calls initTableConfig on the first request for
 * a class. initTableConfig stores its result in the static cache, keyed by class. The SQL builders
 * in SimpleDbImpl take every table and column name from this result.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import com.prirotro.eadp.sqlhelper.utils.MethodUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

public class DBConfigUtils {

    /**
     * Per-class mappings, written by initTableConfig and read by getTableConfig.
     */
    private static Map<Class, EntityConfig> tableConfigMap = new HashMap<>();

    /**
     * 初始化参数
     *
     * @param tClass
     * @param <T>
     * @return
     * @throws TableMapException
     */
    public static <T> EntityConfig initTableConfig(Class<T> tClass) throws TableMapException {
        // A class without @Table is rejected with TableMapException.
        Table tableName = tClass.getAnnotation(Table.class);
        if (tableName == null) {
            throw new TableMapException(tClass + "没有进行数据库表映射");
        }
        EntityConfig entityConfig = new EntityConfig();
        entityConfig.setTableName(tableName.name());
        // Walks from the given class up through its superclasses and stops before Object, so
        // inherited getters and fields are mapped too.
        for (Class clazz = tClass; clazz != Object.class; clazz = clazz.getSuperclass()) {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                // Only methods whose names start with get count as properties; those marked
                // @Transient are skipped.
                if (method.getName().startsWith("get")) {
                    Transient aTransient = method.getAnnotation(Transient.class);
                    if (aTransient != null) {
                        continue;
                    }
                    Column column = method.getAnnotation(Column.class);
                    String methodName = method.getName();
                    // The property name is the method name after its get prefix, passed through
                    // firstCharLowerCase; for example, getUserName yields the remainder UserName.
                    String fieldName = MethodUtil.firstCharLowerCase(methodName.substring(3, methodName.length()));
                    //进行属性配置文件初始化
                    if (entityConfig.getFieldColumnMap().get(fieldName) == null) {
                        // A property is mapped only once, and subclasses are visited first, so
                        // their getter wins over a superclass getter of the same name. Columns are
                        // stored upper-cased in both maps; without @Column the upper-cased
                        // property name is used, e.g. userName maps to USERNAME.
                        if (column != null) {
                            entityConfig.getFieldColumnMap().put(fieldName, column.name().toUpperCase());
                            entityConfig.getColumnFieldMap().put(column.name().toUpperCase(), fieldName);
                        } else {
                            entityConfig.getFieldColumnMap().put(fieldName, fieldName.toUpperCase());
                            entityConfig.getColumnFieldMap().put(fieldName.toUpperCase(), fieldName);
                        }
                    }
                    //配置排序
                    OrderBy orderBy = method.getAnnotation(OrderBy.class);
                    // Order entries are keyed by the @Column name as written (not upper-cased), or
                    // else by the property name, with the @OrderBy value as the direction text; a
                    // later put for the same key replaces the value.
                    if (orderBy != null) {
                        if (column != null) {
                            entityConfig.getOrderColumn().put(column.name(), orderBy.value());
                        } else {
                            entityConfig.getOrderColumn().put(fieldName, orderBy.value());
                        }
                    }
                }
            }
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                Transient aTransient = field.getAnnotation(Transient.class);
                if (aTransient != null) {
                    continue;
                }
                // Only field-level @Meaning annotations are read, keyed by the Java field name.
                Meaning meaning = field.getAnnotation(Meaning.class);
                if (meaning != null) {
                    entityConfig.getColumnMeaning().put(field.getName(), meaning.value());
                }
            }
        }
        // A repeated call rebuilds the mapping and replaces the cached entry.
        tableConfigMap.put(tClass, entityConfig);
        return entityConfig;
    }

    /**
     * 取出配置参数
     *
     * @param tClass
     * @return
     */
    public static EntityConfig getTableConfig(Class tClass) throws TableMapException {
        // A miss runs a full build through initTableConfig, which also caches the result.
        EntityConfig entityConfig = tableConfigMap.get(tClass);
        if (entityConfig == null) {
            entityConfig = initTableConfig(tClass);
        }
        return entityConfig;
    }
}
