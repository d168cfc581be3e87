package com.zalveno.qdguanghan.ui;

import com.zalveno.appbase.os.Memory;

public class MemoryMeter extends MeterView {
	long tickCount;
	Memory memory;

	/**
	 * Reloads the memory figures from the system.
	 */
	public void refreshMemory()
	{
		memory.update(getContext(), null);
	}

}
