/*
 * Queries the player core sends to its Android host; PlayerConfig.getMachineType reads the machine
 * type through it.
 */
package nova.android.playercore;

import android.os.RemoteException;

public interface IPlayCoreAndroidCallback {
    public String getMachineType() throws RemoteException;
    public boolean getSyncPlay() throws RemoteException;
    public long getWaitTime();
}
