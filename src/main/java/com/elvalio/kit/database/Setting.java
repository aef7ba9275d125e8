package com.elvalio.kit.database;

/**
 * One row of the settings table: a name and its value.
 */
public class Setting {

	private String name;
	private String value;

	/**
	 * Both values are fixed once built; the class has no setters.
	 */
	public Setting(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
