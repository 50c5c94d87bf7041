package com.velrito.efunfunplatformbasesdk.ui;

public class VelritoOnlineCSActivity extends VelritoBaseView {
}
