/*
 * Memberless marker type under which MediaPlayerManager stores players.
 */
package org.qtproject.qt5.android.multimedia;

public interface AbstractMediaPlayer
{
}
