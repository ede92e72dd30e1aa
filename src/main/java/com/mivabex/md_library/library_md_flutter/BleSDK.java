/*
 * Process-wide singleton that holds the application context and a listener for token-expiry
 * events; onTokenExpired relays to whichever listener was set last.
 */
package com.mivabex.md_library.library_md_flutter;

import android.content.Context;

public class BleSDK {

    protected OpmSDKStatusListener opmSDKStatusListener;
    public Context applicationContext;

    private BleSDK() {
    }

    /**
     * The holder class loads on the first call, so the instance is built lazily and exactly once.
     */
    public static BleSDK getInstance() {
        return BleSDK.SingletonHolder.INSTANCE;
    }

    /**
     * 初始化BleSDK,设置ApplicationContext
     */
    public void init(Context applicationContext) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold an Activity; a null argument throws.
        this.applicationContext = applicationContext.getApplicationContext();  //Application Context
    }

    /**
     * 设置Token，不用做特殊的Token编辑，保证传入的String可用即可
     */
    public void setToken(String token, int userid) {
    }

    /**
     * 更新Token，不用做特殊的Token编辑，保证传入的String可用即可
     */
    public void updateToken(String token, int userid) {
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onTokenExpired() {
        if (opmSDKStatusListener != null) {
            opmSDKStatusListener.onTokenExpired();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops relaying.
     */
    public void setOnSDKStatusListener(OpmSDKStatusListener listener) {
        this.opmSDKStatusListener = listener;
    }

    private static class SingletonHolder {
        private static final BleSDK INSTANCE = new BleSDK();
    }

    public interface OpmSDKStatusListener {
        void onTokenExpired();
    }
}
