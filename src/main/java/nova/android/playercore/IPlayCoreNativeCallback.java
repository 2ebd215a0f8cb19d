/*
 * Host callbacks for the native player core. PlayerConfig sends spot and init states, play logs,
 * check errors, frame-buffer size and media queries through it, and the PlayCoreManager watchdog
 * calls processExit when heartbeats stop.
 */
package nova.android.playercore;

import android.os.RemoteException;

public interface IPlayCoreNativeCallback {
    public String getRTMedia() throws RemoteException;
    public void setSpotState(int state) throws RemoteException;

    public void setInitState(int state) throws RemoteException;

    public int getMediaSize(String path) throws RemoteException;

    public String getVideoWidthAndHeight(String path) throws RemoteException;

    public void setRkVideoFrameBufferSize(int size) throws RemoteException;

    public void updatePlayLog(String log) throws RemoteException;

    public void updateCheckError(int errorCode) throws RemoteException;

    public void processExit();
}
