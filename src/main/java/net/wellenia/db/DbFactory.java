/*
 * Hands out a new DBModel, which opens its database at once, as a DbOperator.
 */
package net.wellenia.db;

import android.content.Context;

public class DbFactory {
	public static DbOperator NewDbOperator(Context context) {
		return new DBModel(context);
	}

}
