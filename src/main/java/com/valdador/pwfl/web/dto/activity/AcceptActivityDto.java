package com.valdador.pwfl.web.dto.activity;

/**
 * Akceptacja zadania akcją actionName z podanym kontekstem
 */
public class AcceptActivityDto extends ActivityContextDto {

	private String actionName;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
}
