/*
 * Three column type names that match SQLite's INTEGER, REAL and TEXT storage types.
 */
package net.wellenia.db;

public enum ZLEnums {
	
	INTEGER, REAL, TEXT;
	
}
