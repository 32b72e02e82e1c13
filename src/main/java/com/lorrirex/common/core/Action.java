package com.lorrirex.common.core;

/**
 * 回调动作
 */
public class Action {

	/**
	 * 带一个参数的回调
	 * 
	 * @param <T> 参数类型
	 */
	public abstract class One<T> {

		/**
		 * 执行回调
		 * 
		 * @param value 参数
		 */
		public abstract void invoke(T value);
	}
}
