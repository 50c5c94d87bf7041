/*
 * Version check result filled by toDto. Every field, isForce included, holds text, because toDto
 * gives non-int fields the string form of the JSON value.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoVersionInfo {
	private String version;
	private String realVersion;
	private String isForce;
	private String updateContent;
	private String addContent;
	private String gameParkage;

	public String getVersion() {
		return version;
	}

	public String getRealVersion() {
		return realVersion;
	}

	public String getIsForce() {
		return isForce;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public String getAddContent() {
		return addContent;
	}

	public String getGameParkage() {
		return gameParkage;
	}
}
