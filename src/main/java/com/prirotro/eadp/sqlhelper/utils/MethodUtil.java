/*
 * Reflection helpers that reach bean properties through their get and set methods. The method name
 * is formed by capitalising the first letter of the property name. Reads and writes log any
 * failure and carry on, and a failed read returns null. listToMapByPro uses getProperty to group
 * objects by the joined values of several properties.
 */
package com.prirotro.eadp.sqlhelper.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(MethodUtil.class);

	/**
	 * Finds only a public no-argument method with the "get" prefix, so a boolean "is" getter gives
	 * null here.
	 */
	public static Method getterMethod(String fieldName, Class clazz) {
		String methodName = "get" + MethodUtil.firstCharUpperCase(fieldName);
		return MethodUtils.getAccessibleMethod(clazz, methodName, new Class[] {});
	}

	public static Method setterMethod(String fieldName, Class clazz, Class paramType) {
		String methodName = "set" + MethodUtil.firstCharUpperCase(fieldName);
		return MethodUtils.getMatchingAccessibleMethod(clazz, methodName, new Class[] { paramType });
	}

	/**
	 * The setter is matched against the value's runtime class, so value must be non-null. A
	 * missing setter causes an exception inside the try, which is only logged.
	 */
	public static void setProperty(Object object, String fieldName, Object value) {
		Method method = setterMethod(fieldName, object.getClass(), value.getClass());
		try {
			method.invoke(object, value);
		} catch (Exception e) {
			LOGGER.error("设置属性失败,对象{},属性{},错误信息:{}", object.getClass(), fieldName, e.getMessage());
		}
	}

	public static Object getProperty(Object object, String fieldName) {
		try {
			Method method = getterMethod(fieldName, object.getClass());
			return method.invoke(object);
		} catch (Exception e) {
			LOGGER.error("执行方法失败,对象{},属性{},错误信息:{}", object.getClass(), fieldName, e.getMessage());
		}
		return null;
	}

	public static Class getPropertyType(Object object, String propertyName) {
		Method method = getterMethod(propertyName, object.getClass());
		return method == null ? null : method.getReturnType();
	}

	/**
	 * 字符串首字母大写
	 */
	public static String firstCharUpperCase(String str) {
		// "userName" becomes "UserName"; an empty string throws.
		return str.toUpperCase().charAt(0) + str.substring(1);
	}

	public static String firstCharLowerCase(String str) {
		return str.toLowerCase().charAt(0) + str.substring(1);
	}

	/**
	 * Groups objects in first-seen key order. With properties {"type","code"} and appendChar "-",
	 * an object with type A and code 1 goes under key "A-1". Null values are joined as empty text.
	 */
	public static <T> Map<String, List<T>> listToMapByPro(List<T> sourceList, String[] properties, String appendChar) {
		Map<String, List<T>> listMap = new LinkedHashMap<>();
		for (T object : sourceList) {
			Object[] keyValues = new Object[properties.length];
			for (int i = 0; i < properties.length; i++) {
				String property = properties[i];
				Object value = MethodUtil.getProperty(object, property);
				keyValues[i] = value;
			}
			String key = StringUtils.join(keyValues, appendChar);
			if (listMap.get(key) == null) {
				listMap.put(key, new ArrayList<>());
			}
			listMap.get(key).add(object);
		}
		return listMap;
	}

}
