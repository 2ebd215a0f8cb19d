/*
 * Supplies the play core with settings through its callback interface. The sync flag and machine
 * type are read live from PlayerConfig's static state, so changes made there are seen on the next
 * call, while the start-up wait is a fixed constant.
 */
package org.qtproject.aodingplayer;

import android.os.RemoteException;

import nova.android.playercore.IPlayCoreAndroidCallback;

class PlayCoreAndroidCallbackImpl implements IPlayCoreAndroidCallback {

    //启动播放的等待延时时间
    private final long VIDEO_PREPARE_WAIT_TIME_MILLIS_312X = 2500; //RK312x默认等待时间
    private final long VIDEO_PREPARE_WAIT_TIME_MILLIS_3368 = 2500;//RK3368默认等待时间


    /**
     * Both board defaults are 2500 ms, so the wait is 2500 ms whichever one is chosen.
     */
    private final long VIDEO_PREPARE_WAIT_TIME_MILLIS = VIDEO_PREPARE_WAIT_TIME_MILLIS_312X; //启动播放的等待延时时间

    PlayCoreAndroidCallbackImpl() {

    }

    @Override
    public boolean getSyncPlay() throws RemoteException {
        return PlayerConfig.isIsSync();
    }


    @Override
    public String getMachineType() throws RemoteException{
        return PlayerConfig.getMachineType();
    }


    //获取启动播放的等待延时时间(注意：等待时间尽量放到新线程中去完成，此函数不应该造成ANR)
    @Override
    public long getWaitTime() {

        return VIDEO_PREPARE_WAIT_TIME_MILLIS;

    }

}
