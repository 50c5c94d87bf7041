package com.velrito.efunfunplatformbasesdk.ui;

public class VelritoLoginActivity extends VelritoBaseView {
}
