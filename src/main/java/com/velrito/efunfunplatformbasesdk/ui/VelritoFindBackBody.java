package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;

public class VelritoFindBackBody {
	private View official, tryPlay;

	public VelritoFindBackBody(VelritoFindBackAccountActivity activity) {
		official = new View(activity);
		tryPlay = new View(activity);
	}

	public View getOfficial() {
		return official;
	}

	public View getTryPlay() {
		return tryPlay;
	}

	public void setOfficialAction(VelritoForgetPassAction action) {
	}

	public void setTryPlayAction(VelritoTryPlayFindbackAction action) {
	}

	public void holdSubmit() {
	}

	public void setVertical(boolean official) {
	}

	public void setLandScape(boolean official) {
	}
}
