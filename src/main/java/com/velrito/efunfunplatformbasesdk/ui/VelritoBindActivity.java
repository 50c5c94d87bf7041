package com.velrito.efunfunplatformbasesdk.ui;

public class VelritoBindActivity extends VelritoBaseView {
}
