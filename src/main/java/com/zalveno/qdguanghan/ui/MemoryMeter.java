package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.appbase.os.Memory;

public class MemoryMeter extends MeterView {
	long tickCount;
	Memory memory;

	public MemoryMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reloads the memory figures from the system.
	 */
	public void refreshMemory()
	{
		memory.update(getContext(), null);
	}

}
