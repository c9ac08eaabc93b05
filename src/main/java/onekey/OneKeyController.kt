package onekey

/**
 * 一键登录授权页控制器：LoginActivity 在拉起授权页前 reset，页面销毁时 release。
 */
interface OneKeyController {
    /** 清除上一次授权页的状态。 */
    fun reset()

    /** 释放持有的页面与号码认证实例。 */
    fun release()
}
