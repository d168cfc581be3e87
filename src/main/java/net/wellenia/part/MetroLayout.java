/*
 * Arranges items in nested rows: each direct child is a LinearLayout holding items, and
 * getItemCount sums their children; a data source can be attached through setMetroDataSource.
 */
package net.wellenia.part;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Random;

public class MetroLayout extends LinearLayout {
	private static int columnCount = 2;
	private static int rowCount = 6;
	
	private DataSource dataSource;
	private int selectedIndex = 0;
	
	private Random random = new Random();
	
	public MetroLayout( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	public int getItemCount () {
		int count = 0;
		for ( int index = 0 ; index < this.getChildCount() ; index++ ) {
			// Every direct child must be a LinearLayout or the cast throws; rows holding 3 and 2
			// items give a count of 5.
			count += ((LinearLayout)getChildAt( index )).getChildCount() ;
		}
		return count;
	}
	
	public void setMetroDataSource( DataSource ds ) {
		dataSource = ds;
	}
}
