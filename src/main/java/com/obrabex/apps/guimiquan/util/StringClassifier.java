/*
 * Groups objects into index sections by the first character of their filter string. Digits go to
 * '#'. Latin letters go to their own letter from A to Z, and other characters go to the letter
 * whose collation range holds them. Everything else goes to '*'. classifyWithLocalRule splits and
 * sorts the input, builds the filters, runs Classifier.classify over them and appends the
 * catch-all group.
 */
package com.obrabex.apps.guimiquan.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StringClassifier {
	
	/**
	 * For each letter, lowLimits holds the lowest character that sorts into it, and highLimits
	 * holds the first character of the following letter's range. I, U and V map to null in both
	 * tables, so those letters get no range for non-Latin characters.
	 */
	private static HashMap<Character, Character> lowLimits = new HashMap<Character, Character>();
	private static HashMap<Character, Character> highLimits = new HashMap<Character, Character>();
	
	static {
		lowLimits.put('A', '阿');
		lowLimits.put('B', '八');
		lowLimits.put('C', '嚓');
		lowLimits.put('D', '咑');
		lowLimits.put('E', '妸');
		lowLimits.put('F', '发');
		lowLimits.put('G', '旮');
		lowLimits.put('H', '哈');
		lowLimits.put('I', null);
		lowLimits.put('J', '讥');
		lowLimits.put('K', '咔');
		lowLimits.put('L', '垃');
		lowLimits.put('M', '妈');
		lowLimits.put('N', '拏');
		lowLimits.put('O', '噢');
		lowLimits.put('P', '妑');
		lowLimits.put('Q', '七');
		lowLimits.put('R', '呥');
		lowLimits.put('S', '仨');
		lowLimits.put('T', '他');
		lowLimits.put('U', null);
		lowLimits.put('V', null);
		lowLimits.put('W', '屲');
		lowLimits.put('X', '夕');
		lowLimits.put('Y', '丫');
		lowLimits.put('Z', '帀');
		
		highLimits.put('A', '八');
		highLimits.put('B', '嚓');
		highLimits.put('C', '咑');
		highLimits.put('D', '妸');
		highLimits.put('E', '发');
		highLimits.put('F', '旮');
		highLimits.put('G', '哈');
		highLimits.put('H', '讥');
		highLimits.put('I', null);
		highLimits.put('J', '咔');
		highLimits.put('K', '垃');
		highLimits.put('L', '妈');
		highLimits.put('M', '拏');
		highLimits.put('N', '噢');
		highLimits.put('O', '妑');
		highLimits.put('P', '七');
		highLimits.put('Q', '呥');
		highLimits.put('R', '仨');
		highLimits.put('S', '他');
		highLimits.put('T', '屲');
		highLimits.put('U', null);
		highLimits.put('V', null);
		highLimits.put('W', '夕');
		highLimits.put('X', '丫');
		highLimits.put('Y', '帀');
		highLimits.put('Z', '糳');
	}
	
	public static class StringClassifyFilter<T extends ClassifyObject> implements Classifier.ClassifyFilter<T>{
		private String mHighLimit = null;
		private String mLowLimit = null;
		private String mTag = null;
		private List<T> dataList;
		
		private StringClassifyFilter(String tag, String highLimit, String lowLimit){
			mHighLimit = highLimit;
			mLowLimit = lowLimit;
			mTag = tag;
			dataList = new ArrayList<T>();
		}

		@Override
		public boolean isInRule(T str) {
			boolean flag = false;
			String data = str.getFilterString();
			char tag = data.charAt(0);
			if(tag <= 'Z' && tag >= 'A' || tag <= 'z' && tag >= 'a'){
				if(String.valueOf(tag).toLowerCase().equals(mTag) || String.valueOf(tag).toUpperCase().equals(mTag)){
					flag = true;
				}
			}else{
				String tagString = String.valueOf(tag);
				if(mLowLimit != null){
					if(compare(tagString, mLowLimit) >= 0){
						if(mHighLimit != null){
							if(compare(tagString, mHighLimit) < 0){
								flag = true;
							}
						}else{
							flag = true;
						}
					}
				}else if(mHighLimit != null && compare(tagString, mHighLimit) < 0){
					flag = true;
				}
			}
			
			return flag;
		}

		@Override
		public void addData(T str) {
			dataList.add(str);
		}
		
		public void addData(List<T> data) {
			dataList.addAll(data);
		}
		
		public String getTag(){
			return mTag;
		}
		
		public List<T> getData(){
			return dataList;
		}
	}

	/**
	 * 中文排序
	 */
	public static int compare(String str1, String str2){
		// Orders the strings by the collation rules of Locale.CHINA rather than by char code,
		// returning a negative, zero or positive value like compareTo.
		Collator collator = Collator.getInstance(Locale.CHINA);
		CollationKey key1 = collator.getCollationKey(str1);
        CollationKey key2 = collator.getCollationKey(str2);

        return key1.compareTo(key2);
	}
	
	public interface ClassifyObject{
		String getFilterString();
	}
	
	/**
	 * 按首字符分组，返回分组List，无法归类的放入最后的"*"组
	 */
	public static <E extends ClassifyObject> List<StringClassifyFilter<E>> classifyWithLocalRule(List<E> dataList){
		List<E> chinaList = new ArrayList<E>();
		List<E> alphabetList = new ArrayList<E>();
		List<E> otherList = new ArrayList<E>();
		
		for(int i=0; i<dataList.size(); i++){
			String filterString = dataList.get(i).getFilterString();
			// A null or empty filter string never reaches the rule checks, which read the first
			// char; it goes straight to the '*' group.
			if(filterString != null && filterString.length() > 0){
				char sortTag = filterString.charAt(0);
				if(sortTag <= 'Z' && sortTag >= 'A' || sortTag <= 'z' && sortTag >= 'a'){
					alphabetList.add(dataList.get(i));
				}else{
					chinaList.add(dataList.get(i));
				}
			}else{
				otherList.add(dataList.get(i));
			}
		}
		
		Comparator<E> comparator = new Comparator<E>() {
			@Override
			public int compare(E lhs, E rhs) {
				return StringClassifier.compare(lhs.getFilterString(), rhs.getFilterString());
			}
		};
		// Both lists are sorted before classification, so each letter group gets its items in
		// collation order, with Latin-initial items ahead of the others because alphabetList is
		// classified first.
		Collections.sort(alphabetList, comparator);
		Collections.sort(chinaList, comparator);
		
		List<StringClassifyFilter<E>> stringClassifyFilters = getStringClassifyFilters();
		List<E> alphabetSuffixList = Classifier.classify(alphabetList, stringClassifyFilters);
		List<E> chinaSuffixList = Classifier.classify(chinaList, stringClassifyFilters);
		
		// The catch-all gets empty limits and is added only after classification, so it never
		// takes part in rule matching. It collects empty or null strings first, then unmatched
		// Latin items, then the other unmatched items.
		StringClassifyFilter<E> suffFilter = new StringClassifyFilter<E>("*", "", "");
		suffFilter.addData(otherList);
		suffFilter.addData(alphabetSuffixList);
		suffFilter.addData(chinaSuffixList);
		stringClassifyFilters.add(suffFilter);
		
		return stringClassifyFilters;
	}
	
	private static <E extends ClassifyObject> List<StringClassifyFilter<E>> getStringClassifyFilters(){
		List<StringClassifyFilter<E>> stringClassifyFilers = new ArrayList<StringClassifyFilter<E>>();
		// The filter order is '#' followed by A to Z, 27 filters in all. Classifier gives each
		// item to the first filter that matches, so this order decides ties.
		stringClassifyFilers.add(new StringClassifyFilter<E>("#", "9", "0"));
		for(char ca='A'; ca<='Z'; ca++){
			Character lowlimit = lowLimits.get(ca);
			Character highLimit = highLimits.get(ca);
			stringClassifyFilers.add(new StringClassifyFilter<E>(String.valueOf(ca), highLimit == null ? null:highLimit+"", lowlimit== null?null:lowlimit+""));
		}
		return stringClassifyFilers;
	}
}
