package com.velrito.efunfunplatformbasesdk.ui;

public class VelritoWebPayActivity extends VelritoBaseView {
}
