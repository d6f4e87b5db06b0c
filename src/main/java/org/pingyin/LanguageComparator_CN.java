package org.pingyin;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Orders names by pinyin, character by character; other characters compare as themselves,
 * ignoring case.
 */
public class LanguageComparator_CN implements Comparator<String> {

	@Override
	public int compare(String one, String two) {
		int length = Math.min(one.length(), two.length());
		for (int i = 0; i < length; i++) {
			int result = sortKey(one.charAt(i)).compareTo(sortKey(two.charAt(i)));
			if (result != 0) {
				return result;
			}
		}
		return one.length() - two.length();
	}

	private String sortKey(char c) {
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins == null || pinyins.length == 0) {
			return String.valueOf(c).toLowerCase();
		}
		// AssortPinyinList files 长 and 重 under C, so they sort by their ch- reading (chang2, chong2)
		if (c == '长' || c == '重') {
			return pinyins[1];
		}
		return pinyins[0];
	}

}
