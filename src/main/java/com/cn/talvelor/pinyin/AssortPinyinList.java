/*
 * Groups strings under the uppercase initial of their first character, using a HashList whose
 * KeySort computes each key with getFirstChar. Chinese characters are keyed by the first letter of
 * their pinyin, and ASCII letters by themselves in upper case.
 */
package com.cn.talvelor.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

import utils.map.sort.HashList;
import utils.map.sort.KeySort;

public class AssortPinyinList {

	private HashList<String,String> hashList = new HashList<String,String>(new KeySort<String,String>() {

		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});

	public String getFirstChar(String  valuestr){
		String pinyiName = null;

		try {
			char value = valuestr.charAt(0);
			String[] pinyins = null;
			String firststring= valuestr.substring(0,1);
			//多音姓氏用韦氏拼音
			if (firststring.equals("重")||firststring.equals("长")) {
				pinyins = PinyinHelper.toWadeGilesPinyinStringArray(value);
			}else {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(value);
			}
			//非汉字的处理
			if (pinyins == null) {
				// ASCII lowercase a–z (97–122) is shifted down by 32 to uppercase; for example 'b'
				// (98) becomes 'B' (66). Digits and other symbols fall through and give null.
				if (value >= 97 && value <= 122) {
					value -= 32;
				}		
				if (value >= 65 && value <= 90) {				
					return String.valueOf(value);
				}
			}else {	
				// For example, a reading starting with 'z' (122) becomes 'Z' (90).
				char pinyin = (char)(pinyins[0].charAt(0) - 32);
				return String.valueOf(pinyin);
			}
		} catch (NullPointerException | StringIndexOutOfBoundsException e) {
		}
      return pinyiName;
	}

	public HashList<String, String> getHashList() {
		return hashList;
	}

}
