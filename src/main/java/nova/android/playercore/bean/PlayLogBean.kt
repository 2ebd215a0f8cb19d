package nova.android.playercore.bean

/**
 * 日志
 */
data class PlayLogBean(private val playLogPath: String)
