/*
 * Runtime-retained class annotation carrying a table name; every entity below sets it, e.g.
 * "areas" on Area.
 */
package net.wellenia.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ITable {
	public String name() default "";
}
