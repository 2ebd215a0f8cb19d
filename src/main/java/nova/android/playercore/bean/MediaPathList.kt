/*
 * Wraps a list of media path strings in a value-compared data class; the list reference can be
 * reassigned.
 */
package nova.android.playercore.bean

data class MediaPathList(var mediaPath: List<String>)
