/*
 * Question summary filled by toDto; a mark of 1 makes the question list show it as marked.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoQuestionListEntity {
	private int id;
	private String title;
	private String content;
	private String time;
	private int mark;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}
}
