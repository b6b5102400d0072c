/*
 * Compares two inverter beans only by getName, through a collator for Locale.CHINA, so equal names
 * compare as 0.
 */
package com.calmeto.smartclient.ui;

import com.calmeto.smartclient.bean.NibainqiBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders inverters by name, A to Z (Chinese names by their pinyin).
 */
public class PinyinComparator implements Comparator<NibainqiBean> {

	/**
	 * One collator is built per comparator and reused for every comparison.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(NibainqiBean a, NibainqiBean b) {
		return collator.compare(a.getName(), b.getName());
	}
}
