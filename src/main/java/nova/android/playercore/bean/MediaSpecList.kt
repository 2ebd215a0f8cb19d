/*
 * Wraps a list of integer media specs in a value-compared data class; the list reference can be
 * reassigned.
 */
package nova.android.playercore.bean

data class MediaSpecList(var mediaSpec:List<Int>)
