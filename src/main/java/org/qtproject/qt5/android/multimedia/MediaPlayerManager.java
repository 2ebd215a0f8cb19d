/*
 * Keeps two process-wide registries: ids of Qt-side players stored as decimal strings, and Android
 * player objects. Each insert ignores and logs a duplicate, and each remove drops the first match.
 * Removing an absent Android player is logged as an error, while an absent Qt id is ignored
 * without logging.
 */
package org.qtproject.qt5.android.multimedia;

import java.util.ArrayList;

import nova.android.playercore.PlayCoreManager;

public class MediaPlayerManager {
	/**
	 * Ids are stored as strings (42 becomes "42"), so contains and indexOf match by string
	 * equality.
	 */
	private static ArrayList<String> g_QtMediaPlayers = new ArrayList<String>();
	private static ArrayList<AbstractMediaPlayer> g_AndroidMediaPlayers = new ArrayList<AbstractMediaPlayer>();
	public static void insertQtMediaPlayer(int id){
		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"addQtMediaPlayer:"+id);
		String sid = Integer.toString(id);
		if (g_QtMediaPlayers.contains(sid)) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"addQtMediaPlayer repeatID:"+id);
			return;
		}
		g_QtMediaPlayers.add(sid);
	}
	
	public static void removeQtMediaPlayer(int id){
		PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_DEBUG,"removeQtMediaPlayer:"+id);
		String sid = Integer.toString(id);
		if(g_QtMediaPlayers.contains(sid)){
			int index = g_QtMediaPlayers.indexOf(sid);
			g_QtMediaPlayers.remove(index);
		}
	}
	
	/**
	 * Membership uses the player's equals; Android4KMediaPlayer does not override it, so
	 * duplicates are detected by identity.
	 */
	public static void insertAndroidMediaPlayer(AbstractMediaPlayer player){
		if (g_AndroidMediaPlayers.contains(player)) {
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"insertAndroidMediaPlayer repeatplayer");
			return;
		}
		g_AndroidMediaPlayers.add(player);
	}
	
	public static void removeAndroidMediaPlayer(AbstractMediaPlayer player){
		if(!g_AndroidMediaPlayers.contains(player)){
			PlayCoreManager.getInstance().getPlayCoreNative().writeNativeLog(PlayCoreManager.LEVEL_ERROR,"removeAndroidMediaPlayer cant find player");
			return;
		}
		g_AndroidMediaPlayers.remove(player);
	}
	
}
