package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AVOS Cloud's push installation: records the fields put on it (get) and, at each
 * saveInBackground, a copy of them in savedFields (null until saved). Nothing leaves the device.
 */
public class AVInstallation {
	static AVInstallation current = new AVInstallation();

	private final Map<String, Object> fields = new HashMap<String, Object>();
	public Map<String, Object> savedFields;

	public static AVInstallation getCurrentInstallation() {
		return current;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public void saveInBackground() {
		savedFields = new HashMap<String, Object>(fields);
	}
}
