/*
 * Runs a fixed-rate loop on its own thread that calls Game.handler about 60 times per second and
 * measures the frame rate actually reached. The constructor starts the thread at once. pause and
 * resume toggle a volatile flag that the loop polls. stop interrupts the thread, which ends the
 * loop either at its next check or inside a sleep.
 */
package com.beldetix.screenlight;

import com.beldetix.screenlight.util.LogUtil;

import java.util.concurrent.TimeUnit;

public class GameThread implements Runnable {

    public static final int FRAMES_PER_SECOND = 60;

    // ゲームスレッド
    private Thread thread;
    private volatile boolean threadRunFlg;

    // 本体
    private Game game;

    // フレーム処理計測
    long frequency = (long) (TimeUnit.SECONDS.toNanos(1) / (double) FRAMES_PER_SECOND);
    private long lastFrameTimeNano = 0;
    private long frameRateBaseTimeNano = 0;
    private double frameRate = 0;
    private long frameCount = 0;

    public GameThread(Game game) {
        this.game = game;
        lastFrameTimeNano = System.nanoTime();
        //スレッドの呼び出し
        thread = new Thread(this);
        // The field is set and the flag raised before start, since run reads both as soon as it
        // begins.
        threadRunFlg=true;
        thread.start();
    }

    public void pause(){
        threadRunFlg=false;
    }
    public void resume(){
        threadRunFlg=true;
    }
    public void stop(){
        thread.interrupt();
    }

    @Override
	public void run() {
        LogUtil.d("GameThread", "#run start");
        // スレッド優先度の設定
        android.os.Process.setThreadPriority(-3);

        game.threadFirstProcess();
        while(true) {
            if (thread.isInterrupted()) {
                break;
            }
            if (threadRunFlg) {
                final long now = System.nanoTime();
                long elapsedNano = now - lastFrameTimeNano;

                //指定間隔待ち
                if (elapsedNano >= frequency) {
                    // A frame that is late by less than one interval keeps the schedule by
                    // advancing one interval, so 20 ms elapsed leaves about 3.3 ms of credit.
                    // Anything later restarts the schedule from now, dropping the missed frames
                    // instead of replaying them.
                    if (elapsedNano < frequency * 2) {//処理が遅すぎても1回に抑える
                        lastFrameTimeNano += frequency;
                    }else {
                        lastFrameTimeNano = now;
                    }
                } else {//ウェイト
                    try {
                        // Sleeps only the remaining time, then loops back to recheck instead of
                        // running a frame.
                        TimeUnit.NANOSECONDS.sleep(frequency - elapsedNano);
                    } catch (InterruptedException e) {
                        LogUtil.d("GameThread", 	"Thread#sleep" + e);
                        break;
                    }
                    continue;
                }

                game.handler();

                frameCount++;

                //FPS
                if (now - frameRateBaseTimeNano >= TimeUnit.SECONDS.toNanos(1)) {
                    // Averages over a window of at least one second; for example, 60 frames in
                    // 1.002 s give about 59.9.
                    double nanoPerFrame = (double)(now - frameRateBaseTimeNano) / frameCount;
                    frameRate = TimeUnit.SECONDS.toNanos(1) / nanoPerFrame;
                    frameRateBaseTimeNano = now;
                    frameCount = 0;
                }
            }else{
                try {
                    // While paused, the loop polls every ten frame intervals, about 167 ms.
                    TimeUnit.NANOSECONDS.sleep(frequency*10);
                } catch (InterruptedException e) {
                    LogUtil.d("GameThread", 	"Thread#sleep" + e);
                    break;
                }
            }
        }

		LogUtil.d("GameThread", "#run end");
        thread = null;
    }

    public double getFrameRate(){ return frameRate; }
}
