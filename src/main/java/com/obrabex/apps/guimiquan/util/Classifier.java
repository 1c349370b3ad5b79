/*
 * Hands each list item to the first filter, in list order, whose rule it matches, and returns the
 * items that no filter took.
 */
package com.obrabex.apps.guimiquan.util;

import java.util.ArrayList;
import java.util.List;

class Classifier {

	public interface ClassifyFilter<T>{
		boolean isInRule(T t);
		void addData(T t);
	}
	
	public static <T> List<T> classify(List<T> dataList,
			List<? extends ClassifyFilter<T>> rulers) {
		List<T> dataLess = new ArrayList<T>();
		for(int i=0; i<dataList.size(); i++){
			T data = dataList.get(i);
			for(int j=0; j<rulers.size(); j++){
				ClassifyFilter<? super T> classifyRuller = rulers.get(j);
				if(classifyRuller.isInRule(data)){
					classifyRuller.addData(data);
					break;
				}
				// This is reached only after the last rule fails, because a match breaks out of
				// the loop first; with an empty rule list the loop never runs, so no item is
				// returned.
				if(j == rulers.size()-1){
					dataLess.add(data);
				}
			}
		}
		return dataLess;
	}
	
	public static <T> List<T> classifyWithSortData(List<T> dataList,
			List<? extends ClassifyFilter<T>> rulers){
		List<T> dataLess = new ArrayList<T>();
		boolean isFilter;
		// The rule index is shared across items, so for sorted input each search resumes at the
		// last matched rule, and once the rules run out every remaining item counts as unmatched.
		int j = 0;
		for(int i=0; i<dataList.size(); i++){
			T data = dataList.get(i);
			isFilter = false;
			for(; j<rulers.size(); j++){
				ClassifyFilter<? super T> classifyRuller = rulers.get(j);
				if(classifyRuller.isInRule(data)){
					classifyRuller.addData(data);
					isFilter = true;
					break;
				}
			}
			if(!isFilter){
				dataLess.add(data);
			}
		}
		return dataLess;
	}
}
