/*
 * Runtime-retained field annotation with per-column settings that reflection can read. Its length
 * setting defaults to 50, and fields take part in updates unless Update is set false.
 */
package com.welmenia.sclive.api.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataBaseTableColumn {
	// 是否作为主键
	boolean PrimaryKey() default false;
	
	// 主键 自增长
	boolean PrimaryKeyAutoincrement() default false ;
	
	boolean Binding() default false ;
	
	// 数据库字段长度
	int Length() default 50;
	
	// 是否参与更新
	boolean Update() default true ;
}
