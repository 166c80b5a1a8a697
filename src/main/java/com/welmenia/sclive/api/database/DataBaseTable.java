/*
 * Runtime-retained class annotation holding one int, ColumnPick. Its value is one of the constants
 * below and defaults to ColumnPick_All. Runtime retention lets reflection read it from the
 * annotated class.
 */
package com.welmenia.sclive.api.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataBaseTable {
	
	// 忽略父类字段
	public  static final int ColumnPick_All = 0;
	
	// 按注解过滤
	public  static final int ColumnPick_Annotations = 1;
	
	// 忽略所有修改类型
	public  static final int ColumnPick_None_Modified = 10;
	
	// 所有public字段
	public  static final int ColumnPick_Only_Public = 11;
	
	// 所有private字段
	public  static final int ColumnPick_Only_Private = 12;
	
	// 所有protected字段
	public  static final int ColumnPick_Only_Protected = 14;
	
	// 所有修改类型
	public  static final int ColumnPick_All_None_Modified = 110;
	
	// 所有public字段
	public  static final int ColumnPick_All_Public = 111;
	
	// 所有private字段
	public  static final int ColumnPick_All_Private = 112;
	
	// 所有protected字段
	public  static final int ColumnPick_All_Protected = 114;
	
	/**
	 * Each All_ constant equals its shorter counterpart plus 100. For example,
	 * ColumnPick_All_Public is 111 and ColumnPick_Only_Public is 11.
	 */
	int ColumnPick() default ColumnPick_All;
}
