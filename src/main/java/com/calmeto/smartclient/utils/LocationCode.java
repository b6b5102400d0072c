/*
 * Looks up a city key in a map that is filled once when the class loads. getCityCode trims the
 * name, drops one trailing 市 and returns the stored key, or an empty string.
 */
package com.calmeto.smartclient.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * City name to the weather service's city key (weather_mini?citykey=), for the municipalities and
 * provincial capitals. A trailing "市" is ignored; an unknown city gives "".
 */
public class LocationCode {

	private static final Map<String, String> CODES = new HashMap<String, String>();

	static {
		// Names and keys alternate: each name at an even index is followed by its key.
		String[] table = { "北京", "101010100", "上海", "101020100", "天津", "101030100", "重庆", "101040100",
				"哈尔滨", "101050101", "长春", "101060101", "沈阳", "101070101", "呼和浩特", "101080101",
				"石家庄", "101090101", "太原", "101100101", "西安", "101110101", "济南", "101120101",
				"乌鲁木齐", "101130101", "拉萨", "101140101", "西宁", "101150101", "兰州", "101160101",
				"银川", "101170101", "郑州", "101180101", "南京", "101190101", "武汉", "101200101",
				"杭州", "101210101", "合肥", "101220101", "福州", "101230101", "南昌", "101240101",
				"长沙", "101250101", "贵阳", "101260101", "成都", "101270101", "广州", "101280101",
				"深圳", "101280601", "昆明", "101290101", "南宁", "101300101", "海口", "101310101",
				"香港", "101320101", "澳门", "101330101", "台北", "101340101" };
		for (int i = 0; i < table.length; i += 2) {
			CODES.put(table[i], table[i + 1]);
		}
	}

	public static String getCityCode(String cityName) {
		if (cityName == null) {
			return "";
		}
		// For example, " 杭州市 " trims to "杭州市", loses 市 and finds 杭州. "苏州" is not in the table and
		// gives "".
		String name = cityName.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		String code = CODES.get(name);
		return code == null ? "" : code;
	}
}
