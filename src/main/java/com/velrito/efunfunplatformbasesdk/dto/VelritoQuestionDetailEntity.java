/*
 * One message in a question's thread, filled by toDto; a from value of "cs" marks a service
 * message.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoQuestionDetailEntity {
	private int id;
	private String content;
	private String time;
	private String from;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getFrom() {
		return from;
	}
}
