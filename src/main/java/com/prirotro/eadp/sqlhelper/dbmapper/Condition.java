/*
 * Holds one filter for generated SQL: a property name, an operator string and a value. The
 * SimpleDb builders read these through the getters and pick each where fragment by comparing the
 * operator with the constants below.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

public class Condition {

	public final static String EQ = "="; //等于

	public final static String NE = "!="; //不等于

	public final static String NOT = "is not"; //不为空

	public final static String IN = "in"; //某个值为

	public final static String NOTIN = "not in"; //不包含某个值为

	public final static String LIKE = "like"; //类似

	public final static String GE = ">=";  //大于等于

	public final static String LE = "<=";  //小于等于

	public final static String NULL = "null";

	public final static String CUSSQL = ""; //自己定义sql

	public final static String LENGTH = "len"; //长度


	private String key;

	private String condition;

	private Object value;

	public Condition(String key, String condition, Object value) {
		this.key = key;
		this.condition = condition;
		this.value = value;
	}

	public Condition(String key, Object value) {
		this.key = key;
		this.condition = EQ;
		this.value = value;
	}

	//自定义参数
	public Condition(String value) {
		// Builds a condition with no key; conditionCusSql writes its value into the where clause
		// as its own predicate.
		this.condition = CUSSQL;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Returns the value with single quotes doubled (see securityValue); the stored field is not
	 * modified.
	 */
	public Object getValue() {
		return securityValue(value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	private Object securityValue(Object object) {
		// A String has each ' doubled, e.g. it's becomes it''s, except under the custom-SQL and IN
		// operators, whose text is emitted as given. A String[] is escaped element by element on a
		// clone under any operator, and a null element becomes the text null.
		if (object instanceof String && !(condition.equals(CUSSQL) || condition.equals(IN))) {
			String tempValue = String.valueOf(object);
			tempValue = tempValue.replace("'", "''");
			object = tempValue;
		} else if (object instanceof String[]) {
			String[] tempValues = ((String[]) object).clone();
			for (int i = 0; i < tempValues.length; i++) {
				String tempValue = String.valueOf(tempValues[i]);
				tempValue = tempValue.replace("'", "''");
				tempValues[i] = tempValue;
			}
			object = tempValues;
		}
		return object;
	}
}
