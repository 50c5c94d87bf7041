/*
 * Base adapter for a game SDK: every hook is an empty default, so a concrete SDK class such as
 * GameSDKBeimei overrides only what it supports. GameSDKManager creates one subclass by name and
 * forwards the game's calls to it. The only default that does anything is quitGame, which asks
 * Unity to show its quit view. The three getters return an empty string, which GameSDKManager
 * treats as "use the default value".
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

//游戏SDK 适配器
public class GameSDKInterface {


    //初始化SDK
    public void init() {

    }


    /**
     * @param bundle
     */
    public void init2(Bundle bundle) {
    }

    //登陆SDK
    public void login() {
    }


    /**
     * 用SDK验证登陆
     *
     * @param args
     */
    public void auth(String args) {
    }

    //登出SDK
    public void logout() {
    }

    //切换账号
    public void switchAccount() {
    }

    //支付
    public void pay(String msg) {
    }

    //退出游戏
    public void quitGame( ) {
        // Tells the Unity "driver" object to open its own quit dialog instead of closing the app
        // here.
        UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
    }

    //用户中心
    public void userCenter() {
    }

    public void pause() {
    }

    //onResume
    public void resume() {
    }


    public void stop() {

    }

    public void start() {
    }

    public void restart() {
    }

    public void finish() {
    }

    public void destroy() {

    }

    //configurationChanged
    public void configurationChanged(Configuration newConfig) {
    }

    //保存instanceState
    public void saveInstanceState(Bundle outState) {

    }

    public void realNameRegister() {
    }

    //进入场景
    public void enterScene(String config) {
    }

    //设置商品码
    public void setGoodsCode(String goodcode) {
    }

    public void payFeedback(String config) {
    }

    //创建角色
    public void createRole(String config) {
    }

    //登录统计
    public void loginStastic(String msg) {
    }

    //玩家等级升级
    public void roleUpgrade(String config) {
    }

    public void uploadScore(String topnid, String score) {
    }

    /**
     * @param hasFocus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * @param uid
     */
    public void setUid(String uid) {
    }

    /**
     * SDK类型，空字符串表示沿用默认值
     *
     * @return
     */
    public String getSdkType() {
        // GameSDKManager.setSDKType keeps its padded code when this is empty; a non-empty value
        // replaces that code.
        return "";
    }

    /**
     * push的app_id
     *
     * @return
     */
    public String getPushAppId() {
        // When this is empty, GameSDKManager.getPushAppId falls back to the "mipush_appid"
        // meta-data.
        return "";
    }

    /**
     * push的app key
     *
     * @return
     */
    public String getPushKey() {
        // When this is empty, GameSDKManager.getPushKey falls back to the "mipush_appkey"
        // meta-data.
        return "";
    }

    /**
     * 扩展功能
     *
     * @param name
     */
    public void extFunc(String name, String args) {
    }

    /**
     * Called by GameSDKManager only after it has created an instance.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {

    }


    public void backPressed() {

    }


}
