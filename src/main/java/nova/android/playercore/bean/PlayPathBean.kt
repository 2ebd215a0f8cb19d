package nova.android.playercore.bean

/**
 * 播放的路径信息
 */
data class PlayPathBean(
    /**
     * 节目单的路径
     */
    private val planlistPath: String,
    /**
     * 播放的资源路径
     */
    private val mediaPath: List<String>,
    /**
     * 插件布局支持
     */
    private val pluginPath: String,
    /**
     * 额外信息的路径
     */
    private val extraInfoPath: String?,
    /**
     * 额外附件的播放路径
     */
    private val extraList: List<PlayPathBean>?
)
