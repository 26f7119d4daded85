/*
 * Loads .properties resources into string maps, cached by resource name, and builds beans from the
 * entries that share a key prefix. For each matching entry, getObject finds the target type from
 * the bean's getter through MethodUtil, converts the text to that type, and sets it with the
 * matching setter. The field helpers walk a class and its superclasses to read a field directly,
 * with access checks turned off.
 */
package com.prirotro.eadp.sqlhelper.utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyUtils.class);

	/**
	 * Shared by all callers for as long as the class is loaded. Only resources that load
	 * successfully are stored, so a missing resource is looked up again on every call.
	 */
	private static Map<String, Map<String, String>> CACHE = new HashMap<String, Map<String, String>>();

	public static <T> T getObject(Class<T> tClass, String keyPrefixes, Map<String, String> propertyMap) {
		T object = null;
		try {
			// Needs a public no-argument constructor; if creation fails, the method returns null.
			object = tClass.newInstance();
			for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
				if (!entry.getKey().startsWith(keyPrefixes + ".")) {
					continue;
				}
				String value = entry.getValue();
				if (value == null) {
					continue;
				}
				// With keyPrefixes "jdbc", the key "jdbc.url" gives property "url".
				// "jdbc.pool.size" gives "pool.size", which has no getter and is skipped.
				String propertyName = entry.getKey().substring(keyPrefixes.length() + 1, entry.getKey().length());
				Class typeClass = MethodUtil.getPropertyType(object, propertyName);
				if (typeClass == null) {
					continue;
				}
				// Only these boxed types are converted. Any other getter type, including
				// primitives such as int, is given the raw string.
				if (typeClass.equals(String.class)) {
					MethodUtil.setProperty(object, propertyName, value);
				}  else if (typeClass.equals(Double.class)) {
					MethodUtil.setProperty(object, propertyName, Double.valueOf(value));
				}  else if (typeClass.equals(Float.class)) {
					MethodUtil.setProperty(object, propertyName, Float.valueOf(value));
				}  else if (typeClass.equals(Integer.class)) {
					MethodUtil.setProperty(object, propertyName, Integer.valueOf(value));
				}  else if (typeClass.equals(Date.class)) {
					// java.sql.Date.valueOf expects text in yyyy-mm-dd form.
					MethodUtil.setProperty(object, propertyName, Date.valueOf(value));
				} else if (typeClass.equals(Boolean.class)) {
					MethodUtil.setProperty(object, propertyName, Boolean.valueOf(value));
				} else {
					MethodUtil.setProperty(object, propertyName, value);
				}
			}
		} catch (Exception e) {
			// A conversion error such as NumberFormatException ends the loop, so the bean is
			// returned with only the properties set before it.
			LOGGER.error("创建对象失败:{},错误信息:{}", tClass, e.getMessage());
		}
		return object;
	}

	public static Map<String, String> build(InputStream resourceAsStream) throws IOException {
		Properties prop = new Properties();
		Map<String, String> cacheMap = new Hashtable<>();
		// A null stream gives an empty map rather than an error.
		if (resourceAsStream != null) {
			try {
				prop.load(resourceAsStream);
			} finally {
				resourceAsStream.close();
			}
		}
		for (Object key : prop.keySet()) {
			Object value = prop.getProperty(key.toString());
			if (value != null) {
				cacheMap.put(key.toString(), value.toString());
			}
		}
		return cacheMap;
	}

	public static Map<String, String> build(String fileName) {
		if (CACHE.get(fileName) != null) {
			return CACHE.get(fileName);
		}
		// A name without a leading slash is resolved relative to this class's package.
		URL fileURL = PropertyUtils.class.getResource(fileName);
		if (fileURL != null) {
			try {
				InputStream inputStream = PropertyUtils.class.getResourceAsStream(fileName);
				Map<String, String> result = build(inputStream);
				CACHE.put(fileName, result);
				return result;
			} catch (IOException e) {
				LOGGER.error("解析配置文件错误:{},错误信息:{}", fileName, e.getMessage());
			}
		}
		return new HashMap<>(0);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getPropertyVal(Object object, String propertyName) throws IllegalAccessException {
		// The named field must exist somewhere in the class hierarchy, because a null Field from
		// getField throws here.
		Field field = getField(object.getClass(), propertyName);
		return (T) field.get(object);
	}

	/**
	 * 获取指定名称的字段对象
	 *
	 * @param beanClass 需要查找的属性字段对应的类
	 * @param name      需要查找的字段名称
	 * @return 返回找到的字段对象, 如果没找到, 则返回 null
	 * @throws SecurityException 由 {@link Class#getDeclaredFields} 抛出的安全验证异常
	 */
	public static Field getField(Class<?> beanClass, String name) throws SecurityException {
		// Fields are ordered subclass first, so a subclass field hides a parent field with the
		// same name.
		final Field[] fields = getFieldsDirectly(beanClass, true);
		if (fields != null) {
			for (Field field : fields) {
				if (name.equals(field.getName())) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * 获得一个类中所有字段列表，包括其父类中的字段<br>
	 * 如果子类与父类中存在同名字段，则这两个字段同时存在，子类字段在前，父类字段在后。
	 *
	 * @param beanClass          类
	 * @param withSuperClassFields 是否包括父类的字段列表
	 * @return 字段列表
	 * @throws SecurityException 安全异常
	 */
	public static Field[] getFieldsDirectly(Class<?> beanClass, boolean withSuperClassFields) throws SecurityException {
		if (beanClass == null) {
			return null;
		}

		List<Field> allFields = new ArrayList<>();
		Class<?> searchType = beanClass;
		Field[] declaredFields;
		while (searchType != null) {
			declaredFields = searchType.getDeclaredFields();

			if (null == allFields) {
				allFields = Arrays.asList(declaredFields);
			} else {
				allFields.addAll(Arrays.asList(declaredFields));
			}

			// Walks up through every superclass to Object, collecting static fields as well as
			// instance fields.
			searchType = withSuperClassFields ? searchType.getSuperclass() : null;
		}

		final Field[] fields = new Field[allFields.size()];
		return allFields.toArray(fields);
	}
}
