/*
 * Orders push messages by their time field, so sorting puts the earliest first.
 */
package com.velvato.game.push;

public class PushItem implements Comparable<PushItem> {
	public long Id;
	public String title;
	public String content;
	public long time;

	@Override
	public int compareTo(PushItem other) {
		return Long.compare(time, other.time);
	}
}
