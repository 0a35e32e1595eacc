/*
 * Snapshot of progress: percent, progress and total, all stored as given.
 */
package com.fenritix.ringtones.wallpapers.classes;

public class str_progress
{
	private float percent;
	private long progress;
	private long total;

	/**
	 * The percent is taken as given, not worked out from progress and total, so the three values
	 * may disagree.
	 */
	public str_progress(float percent, long progress, long total)
	{
		this.percent = percent;
		this.total = total;
		this.progress = progress;
	}

	public float getPercent()
	{
		return percent;
	}

	public long getProgress()
	{
		return progress;
	}

	public long getTotal()
	{
		return total;
	}
}
