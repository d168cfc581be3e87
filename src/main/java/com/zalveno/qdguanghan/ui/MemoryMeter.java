/*
 * Meter that shows used memory as a percentage, computed from a Memory snapshot that is re-read
 * only on every twentieth tick.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.appbase.os.Memory;

import java.util.TimerTask;

public class MemoryMeter extends MeterView {
	long tickCount;
	Memory memory = new Memory();

	public MemoryMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshMemory()
	{
		memory.update(getContext(), null);
	}

	static class RefreshTask extends TimerTask
	{
		MemoryMeter meter;

		public void run()
		{
			// A TimerTask runs on the timer's thread, so the view update is posted to the view's
			// UI thread.
			meter.post(new Runnable() {

				public void run()
				{
					long totalMemory = meter.memory.getSize(Memory.Type.MemTotal);
					// Used memory excludes free, cached and buffer memory. For example, total
					// 2000, free 300, cached 500 and buffers 200 give 1000 used, shown as 50.
					long usedMemory = totalMemory - (meter.memory.getSize(Memory.Type.MemFree) + meter.memory.getSize(Memory.Type.Cached) + meter.memory.getSize(Memory.Type.Buffers));
					meter.setValue((float)usedMemory / (float)totalMemory * 100F);
					// refresh the memory figures every 20 ticks
					if(0L == ++meter.tickCount % 20L)
						meter.refreshMemory();
				}
			});
		}

	}
}
