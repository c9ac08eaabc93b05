/*
 * Plays audio from a URL through one shared MediaPlayer that is kept here with the URL it was
 * loaded for. playUrl runs on the IO dispatcher, releases any earlier player, then opens and
 * prepares the new one asynchronously. stop and release both leave the shared fields null.
 */
package app.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

object AudioPlayer {
    private var currentUrl: String? = null
    private var player: MediaPlayer? = null

    /**
     * 播放URL音频
     */
    suspend fun playUrl(context: Context, url: String):Boolean {

        return withContext(Dispatchers.IO) {

            try {
                // A request for the URL that is already playing returns true without restarting
                // it. Before preparation finishes, or after playback ends, isPlaying is false, so
                // the same URL is loaded again.
                if (player?.isPlaying ==true ) {
                    if(currentUrl ==url){
                        return@withContext  true
                    }
                }
                release()


                val mediaPlayerInstance = MediaPlayer()
                // Stored before the data source is opened, so stop() in the catch releases it.
                this@AudioPlayer.player = mediaPlayerInstance

                mediaPlayerInstance.apply {
                    setDataSource(context, Uri.parse(url))

                    // 异步准备
                    prepareAsync()

                    // 准备完成后开始播放
                    setOnPreparedListener { mediaPlayerInstance.start() }
                    // 播放完成后停止
                    setOnCompletionListener { mediaPlayerInstance.stop() }
                    // 出错时停止
                    setOnErrorListener { _, _, _ ->
                        mediaPlayerInstance.stop()
                        false
                    }

                }

                // True means loading has started, not that sound is playing, because preparation
                // completes later.
                this@AudioPlayer.currentUrl = url
                true

            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions propagate out of withContext
                // to the caller.
                e.printStackTrace()
                stop()
                false
            }

        }
    }
    /**
     * 停止播放并释放资源
     */
    fun release() {
        player?.apply {
            reset()
            release()
        }
        player = null
        currentUrl = null
    }

    /**
     * 停止播放
     */
    fun stop() {
        player?.apply {
            if (isPlaying) {
                stop()
            }
            // The label is required: inside apply, an unqualified release() would call
            // MediaPlayer.release and leave player and currentUrl set.
            this@AudioPlayer.release()
        }
    }

    /**
     * 检查是否正在播放
     */
    fun isPlaying(): Boolean  = player?.isPlaying == true

}
