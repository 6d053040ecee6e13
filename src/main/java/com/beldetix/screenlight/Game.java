package com.beldetix.screenlight;

import java.io.Serializable;

public class Game implements Serializable {
    private static final long serialVersionUID = 226753582343036212L;
    /**
     * Both fields are static, so the most recent Game replaces the context and thread for all
     * instances, and onPause/onResume act on that latest thread.
     */
    private static MainActivity context;
    //ゲームの動きを司るスレッド
    private static GameThread thread;

    /**
     * インスタンス化
     */
    public Game() {
        // Leaves context as set by an earlier constructor; handler() needs it to be set.
        if (thread != null) thread.stop();
        thread = new GameThread(this);
    }

    public Game(MainActivity aActivity) {
        context=aActivity;
        // A recreated activity makes a new Game, so the thread of the previous one ends here.
        if (thread != null) thread.stop();
        thread = new GameThread(this);
    }

    //Activityのポーズ・リジュームメソッドを受け取る
    public static void onPause() {
        thread.pause();
    }

    public static void onResume() {
        thread.resume();
    }

    //1フレームごとの処理を書く
    public void handler() {
        context.frameWork();
    }

    //スレッド開始時の処理を書く
    public void threadFirstProcess() {
        context.firstWork();
    }

    //以下ゲッター
    public double getFrameRate() {
        return thread.getFrameRate();
    }
}
