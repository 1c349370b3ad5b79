/*
 * Caps an input at maxLength and reports through a Callback instead of editing the Editable.
 * onTextChanged records where the latest change began and how many characters it inserted, and
 * afterTextChanged uses this to choose the cut text and the remaining count. A maxLength of zero
 * or less disables it.
 */
package com.obrabex.apps.guimiquan.common;

import android.text.Editable;
import android.text.TextWatcher;

public class EditTextWatcher implements TextWatcher{

	private int maxLength = 0;
	private Callback callback = null;
	
	private int inputStartIndex = 0;
	private int inputCount = 0;
	
	public EditTextWatcher(int maxLength, Callback callback){
		this.maxLength = maxLength;
		this.callback = callback;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		inputStartIndex = start;
		inputCount = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(maxLength > 0){
			String msg = s.toString();
			int msgLength = msg.length();
			
			if(msgLength > maxLength){
				
				// An insertion that starts at the last allowed slot is dropped whole. For example,
				// with maxLength 10 and 9 characters, pasting 3 at index 9 gives the first 9
				// characters and 1 remaining; other overflows are cut to maxLength with 0
				// remaining.
				if((inputStartIndex+inputCount > maxLength) && (inputStartIndex == maxLength-1)){
					msg = msg.substring(0, inputStartIndex);
					if(callback != null){
						int tempNum = maxLength - msg.length();
						tempNum = tempNum < 0 ? 0 : tempNum;
						callback.onMaxLength(msg, tempNum);
					}
					
				}else{
					msg = msg.substring(0, maxLength);
					if(callback != null){
						callback.onMaxLength(msg, 0);
					}
				}
				
			}else{
				// The remaining count ignores leading and trailing spaces, but msg is passed on
				// untrimmed.
				int num = maxLength - msg.trim().length();
				if(num < 0){
					return;
				}
				if(callback != null){
					callback.onInput(msg, num);
				}
			}
			
		}
	}
	
	public interface Callback {
		/**
		 * 输入
		 * @param msg 输入的内容 不含trim
		 * @param num trim后剩余字数
		 */
		public void onInput(String msg, int num);
		
		/**
		 * 到达最大长度
		 * @param msg 截断后的内容
		 * @param num 剩余字数
		 */
		public void onMaxLength(String msg, int num);
	}

}
