/*
 * Runtime-retained field annotation that the entities below use to attach column metadata through
 * reflection. Every element has a default, so a bare @IField is valid.
 */
package net.wellenia.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface IField {
	
	/**
	 * 数据库字段名
	 */
	public String value() default "";
	
	// The entities here set title rather than value, e.g. title = "_id" on AppItem.id.
	public String title() default "";
	
	/**
	 * 是否不包含字段
	 */
	public boolean notInclude() default false;
	
	/**
	 * 是否不为空
	 */
	public boolean notNull() default false;
	
	/**
	 * 是否区分大小写(默认区分)
	 */
	public boolean isCaseNotSensitive() default false;
	
	public boolean update() default true;//保存的时候是否要update该字段
}
