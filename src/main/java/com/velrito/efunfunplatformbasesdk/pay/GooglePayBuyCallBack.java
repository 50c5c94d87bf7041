package com.velrito.efunfunplatformbasesdk.pay;

/**
 * Callback raised by the pay flow; buyType is passed through as the kind of purchase to start.
 */
public interface GooglePayBuyCallBack {
    
    /**
     * Buy pay callback interface
     */
    public void buy(int buyType);
}
