/*
 * Shows one offline learning session as an expandable tree of modules next to a content pane that
 * plays or opens the chosen leaf. initSession builds the tree from the session JSON in the
 * launching intent, flattens every leaf into a colon-joined index path, then selects the saved
 * leaf or the first one. Selection runs through setSelectedNode, which walks the tree, saves the
 * position in ClickerDB and calls onNodeClicked; that method classifies the node and routes it to
 * ExoPlayer, YouTube extraction or the no-media panel (PDF, HTML, image, exam, missing). Previous,
 * next and autoplay move by index through playingNodePaths via navigateNode. The static
 * TreeItemHolder.currentPlayingNode and treeViewEventListener are shared with the tree's item
 * holders, while isInFullScreen and currentMediaType steer orientation, system bars and
 * picture-in-picture.
 */
package mkcl.os.ema.clicker.ui.activities

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YouTubeExtractor
import at.huber.youtubeExtractor.YtFile

import com.bumptech.glide.Glide
import com.github.pelvivik.PDFView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.stfalcon.frescoimageviewer.ImageViewer
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import java.io.File
import java.util.regex.Pattern

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.adapters.TreeItemHolder
import mkcl.os.ema.clicker.config.MediaTypes
import mkcl.os.ema.clicker.offline.models.SessionModel
import mkcl.os.ema.clicker.rest.RetrofitClient
import mkcl.os.ema.clicker.rest.models.response.VisitedNode
import mkcl.os.ema.clicker.utils.ClickerDB
import mkcl.os.ema.clicker.utils.TaskManager

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class OfflineSessionActivity : AppCompatActivity() {

    /**
     * Static members outlive any one activity. instance is set in onCreate and cleared in
     * onDestroy only while it still refers to the activity being destroyed, so a reference to a
     * later-created activity is kept.
     */
    companion object {
        /**
         * Lateinit, so any use before initTree assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var treeViewEventListener: TreeViewEventListener
        var instance: OfflineSessionActivity? = null
    }

    /**
     * Callbacks through which tree code drives the AndroidTreeView. setPlayingNode takes a
     * colon-joined list of 1-based child positions in leaf-first order, the same form as the
     * entries of playingNodePaths.
     */
    interface TreeViewEventListener {
        fun collapseAll()
        fun expandAll()
        fun collapseNode(node: TreeNode)
        fun expandNode(node: TreeNode)
        fun setPlayingNode(path: String, isSelected: Boolean)
    }

    /**
     * Null until the first audio or video item. Each new item releases the previous player and
     * builds a fresh one.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var androidTreeView: AndroidTreeView
    private lateinit var treeRoot: TreeNode
    /**
     * Passed to setAudioAttributes with true as the second argument, so ExoPlayer also handles
     * audio focus for media playback.
     */
    private val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()
    /**
     * Set by onNodeClicked for each selected node. It is overwritten with MEDIA_VIDEO for YouTube
     * items and with MEDIA_MISSING when a file is absent, and it decides PiP, full-screen handling
     * and the no-media panel.
     */
    private var currentMediaType = MediaTypes.MEDIA_IMAGE
    /**
     * Flipped by toggleFullScreen and by onConfigurationChanged, and cleared by
     * checkFullScreenSupport.
     */
    private var isInFullScreen = false
    /**
     * True only while the player reports STATE_READY with playWhenReady set. enterToPIPMode needs
     * it to be true.
     */
    var isMediaPlaying: Boolean = false
    /**
     * The session's direct children, in the same order as they are added under treeRoot, so
     * position i here is tree child i + 1.
     */
    private var topLevelModules = ArrayList<SessionModel>()
    /**
     * Every leaf in depth-first order, stored leaf-first. For modules A (children a1, a2) and B
     * (no children), the built paths 1:1, 1:2 and 2 are stored as 1:1, 2:1 and 2. A leaf's
     * position in this list is what previous, next and autoplay move through.
     */
    private val playingNodePaths = ArrayList<String>()
    /**
     * Session folder from the intent. Content files are resolved under its content subfolder, and
     * exam nodes receive it as their root path.
     */
    private lateinit var parentPath: String
    /**
     * An empty string means no saved position, so initSession falls back to the first leaf.
     */
    private var lastPlayingNodePath = ""
    private var learnerPin = ""
    /**
     * Never null once initTree has run, either the stored record or a new one with no path and an
     * expiration of 0. updateLastPlayingNode depends on this.
     */
    private var lastVisitedNode: VisitedNode? = null
    /**
     * Only ever set to true. From then on, a back press that cannot enter PiP moves to the
     * launcher task instead of finishing normally.
     */
    private var isEnteredInPIP = false
    /**
     * Set first thing in onDestroy so that a countdown finishing later cannot navigate a destroyed
     * tree.
     */
    private var isSessionDestroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_session)
        instance = this
        // treeRoot must exist before initSession, because initTree adds the modules to it.
        treeRoot = TreeNode.root()
        initSession()
    }

    /**
     * The order matters. initTree assigns treeViewEventListener and fills topLevelModules.
     * extractAllPlayingNodePaths needs those modules. Selecting a leaf then needs both the
     * listener and the path list.
     */
    private fun initSession() {
        initTree()
        extractAllPlayingNodePaths()
        if(lastPlayingNodePath.isEmpty()) {
            // With no saved position, starts at the first leaf. A session with no leaf at all opens
            // with nothing playing.
            playingNodePaths.firstOrNull()?.let { treeViewEventListener.setPlayingNode(it, true) }
        } else {
            // The saved path is walked as stored, so its positions must still match the session's
            // current structure.
            treeViewEventListener.setPlayingNode(lastPlayingNodePath, true)
        }
    }

    /**
     * Called when the user leaves by pressing Home or switching apps. The return value is ignored
     * here.
     */
    override fun onUserLeaveHint() {
        enterToPIPMode()
    }

    /**
     * Returns true only when a PiP request was actually made. That needs a playable media type,
     * API 24 or later, the PiP system feature, media currently playing and no full screen.
     * onBackPressed uses the result to choose between staying in PiP and leaving.
     */
    private fun enterToPIPMode(): Boolean {
        when(currentMediaType) {
            MediaTypes.MEDIA_AUDIO, MediaTypes.MEDIA_VIDEO, MediaTypes.MEDIA_YOUTUBE -> {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                        && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                        && isMediaPlaying && !isInFullScreen) {
                    // API 26 and later take a PictureInPictureParams. API 24–25 use the older call
                    // with no arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        enterPictureInPictureMode(PictureInPictureParams.Builder().build())
                    } else {
                        @Suppress("DEPRECATION")
                        enterPictureInPictureMode()
                    }
                    isEnteredInPIP = true
                    return true
                } else {
                    return false
                }
            }
            else -> return false
        }
    }

    /**
     * For video, the controller is disabled inside the small window. For audio, the custom control
     * view is hidden. On leaving PiP, either type is paused.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        when(currentMediaType) {
            MediaTypes.MEDIA_VIDEO -> {
                val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
                player.setUseController(!isInPictureInPictureMode)
                if (!isInPictureInPictureMode) {
                    exoPlayer!!.playWhenReady = false
                }
            }
            MediaTypes.MEDIA_AUDIO -> {
                if (!isInPictureInPictureMode) {
                    val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
                    val controllerView = player.findViewById<RelativeLayout>(R.id.rlControlView)
                    controllerView.visibility = View.VISIBLE
                    exoPlayer!!.playWhenReady = false
                } else {
                    val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
                    val controllerView = player.findViewById<RelativeLayout>(R.id.rlControlView)
                    controllerView.visibility = View.GONE
                }
            }
            else -> {}
        }
        // On any exit from PiP, the activity is started with REORDER_TO_FRONT. This brings the
        // existing instance forward within its task rather than stacking a second copy.
        if (!isInPictureInPictureMode) {
            val intent = Intent(this, OfflineSessionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
        }
    }

    /**
     * The toolbar's home arrow goes through the same back logic: full screen first, then PiP, then
     * leave.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }

    /**
     * Extraction is asynchronous. When it completes, the SparseArray keeps keys in ascending
     * order, so keyAt(0) picks the stream with the smallest itag, and that URL is played. A null
     * result leaves the screen unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    private fun extractYoutubeUrl(youtubeLink: String) {
        val ytEx = object : YouTubeExtractor(this) {
            override fun onExtractionComplete(ytFiles: SparseArray<YtFile>?, video: VideoMeta) {
                if (ytFiles != null) {
                    val itag = ytFiles.keyAt(0)
                    val url = ytFiles.get(itag).url
                    prepareAudioVideoPlayer(url)
                }
            }
        }

        ytEx.extract(youtubeLink, true, true)
    }

    /**
     * Builds a standard watch URL from the 11-character id produced by getYoutubeID.
     */
    private fun playYoutubeVideo(videoId: String) {
        val youtubeLink = "https://www.youtube.com/watch?v=$videoId"
        extractYoutubeUrl(youtubeLink)
    }

    /**
     * Sets the type to MEDIA_VIDEO before extraction, so prepareAudioVideoPlayer later shows the
     * video controls and full-screen buttons. The connectivity check runs alongside the
     * extraction.
     */
    private fun prepareYoutubePlayer(videoId: String) {
        if (videoId.isNotEmpty()) {
            currentMediaType = MediaTypes.MEDIA_VIDEO
            playYoutubeVideo(videoId)
            checkInternet()
        }
    }

    /**
     * Pings with a 500 ms timeout. Only a failure has an effect: the no-network label fades in
     * from alpha 0 to 1. A response of any kind is ignored. Tapping the label hides it, and
     * onNodeClicked hides it again for every new node.
     */
    private fun checkInternet() {
        RetrofitClient.withTimeout(500).ping("https://www.google.com")
                .enqueue(object : retrofit2.Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {

                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        findViewById<TextView>(R.id.tvNoNetworkLabel).alpha = 0f
                        findViewById<TextView>(R.id.tvNoNetworkLabel).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvNoNetworkLabel).animate().alpha(1f)
                    }
                })
        findViewById<TextView>(R.id.tvNoNetworkLabel).setOnClickListener {
            hideNoNetworkLabel()
        }
    }

    /**
     * Fades the label out and sets it GONE once the fade ends, so the hidden label no longer takes
     * taps or layout space.
     */
    private fun hideNoNetworkLabel() {
        findViewById<TextView>(R.id.tvNoNetworkLabel).animate().alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<TextView>(R.id.tvNoNetworkLabel).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                })
    }

    /**
     * Every control icon is drawn white at 36 dp.
     */
    private fun setDrawable(context: Context, imageView: ImageView, icon: MaterialDrawableBuilder.IconValue) {
        imageView.setImageDrawable(
                getMaterialDrawable(context, icon, 36)
        )
    }

    private fun getMaterialDrawable(context: Context, icon: MaterialDrawableBuilder.IconValue, size: Int): Drawable? {
        return MaterialDrawableBuilder.with(context)
                .setIcon(icon)
                .setColor(Color.WHITE)
                .setSizeDp(size)
                .build()
    }

    /**
     * Fills the player's custom controller with icons. Its PiP button calls onBackPressed, so it
     * leaves full screen when in full screen and otherwise tries PiP.
     */
    private fun setDrawablesToPlayer(context: Context, player: View) {
        setDrawable(context, player.findViewById(R.id.exo_full_screen_enter), MaterialDrawableBuilder.IconValue.UNFOLD_MORE_VERTICAL)
        setDrawable(context, player.findViewById(R.id.exo_full_screen_exit), MaterialDrawableBuilder.IconValue.UNFOLD_LESS_VERTICAL)
        setDrawable(context, player.findViewById(R.id.exo_play), MaterialDrawableBuilder.IconValue.PLAY)
        setDrawable(context, player.findViewById(R.id.exo_pause), MaterialDrawableBuilder.IconValue.PAUSE)
        setDrawable(context, player.findViewById(R.id.exo_rew), MaterialDrawableBuilder.IconValue.CHEVRON_DOUBLE_LEFT)
        setDrawable(context, player.findViewById(R.id.exo_ffwd), MaterialDrawableBuilder.IconValue.CHEVRON_DOUBLE_RIGHT)
        setDrawable(context, player.findViewById(R.id.exo_custom_prev), MaterialDrawableBuilder.IconValue.PAGE_FIRST)
        setDrawable(context, player.findViewById(R.id.exo_custom_next), MaterialDrawableBuilder.IconValue.PAGE_LAST)
        setDrawable(context, player.findViewById<RelativeLayout>(R.id.exoAutoPlayView).findViewById(R.id.exoAutoPlayIcon), MaterialDrawableBuilder.IconValue.PAGE_LAST)
        // The PiP button shows a left chevron in full screen and a down chevron otherwise.
        if (isInFullScreen) {
            setDrawable(context, player.findViewById(R.id.exoSetPIPMode), MaterialDrawableBuilder.IconValue.CHEVRON_LEFT)
        } else {
            setDrawable(context, player.findViewById(R.id.exoSetPIPMode), MaterialDrawableBuilder.IconValue.CHEVRON_DOWN)
        }
        player.findViewById<ImageView>(R.id.exoSetPIPMode).setOnClickListener {
            (context as Activity).onBackPressed()
        }
    }

    /**
     * Called for local audio and video files and for extracted YouTube URLs. It releases any old
     * player, shows the player view, configures controls for video or audio, wires previous and
     * next to neighbouring leaves, picks an HLS or extractor source and starts playback right
     * away.
     */
    private fun prepareAudioVideoPlayer(mediaPath: String) {
        exoPlayer?.release()
        findViewById<RelativeLayout>(R.id.rlNoMediaContent).visibility = View.GONE
        val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
        player.visibility = View.VISIBLE
        // A new instance for each item, since the previous one was released just above.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        exoPlayer!!.setAudioAttributes(audioAttributes, true)
        player.findViewById<RelativeLayout>(R.id.exoNormalView).visibility = View.VISIBLE
        player.findViewById<RelativeLayout>(R.id.exoAutoPlayView).visibility = View.GONE
        setDrawablesToPlayer(this, player)
        player.controllerAutoShow = true
        // Video controls auto-hide after 3000 ms and hide on touch. Audio uses a timeout of 0, so
        // its controls stay on screen, with the background panel shown and no full-screen buttons.
        if (currentMediaType == MediaTypes.MEDIA_VIDEO) {
            player.controllerShowTimeoutMs = 3000
            player.controllerHideOnTouch = true
            player.findViewById<RelativeLayout>(R.id.rlControlBackground).visibility = View.GONE
            player.findViewById<RelativeLayout>(R.id.rlControlView).visibility = View.VISIBLE
            val fScreenEnter = player.findViewById<ImageButton>(R.id.exo_full_screen_enter)
            val fScreenExit = player.findViewById<ImageButton>(R.id.exo_full_screen_exit)
            if (!isInFullScreen) {
                fScreenEnter.visibility = View.VISIBLE
                fScreenExit.visibility = View.GONE
            } else {
                fScreenEnter.visibility = View.GONE
                fScreenExit.visibility = View.VISIBLE
            }
            player.findViewById<ImageButton>(R.id.exo_full_screen_enter).setOnClickListener {
                toggleFullScreen()
            }
            player.findViewById<ImageButton>(R.id.exo_full_screen_exit).setOnClickListener {
                toggleFullScreen()
            }
        } else {
            player.controllerShowTimeoutMs = 0
            player.controllerHideOnTouch = false
            player.findViewById<RelativeLayout>(R.id.rlControlBackground).visibility = View.VISIBLE
            player.findViewById<RelativeLayout>(R.id.rlControlView).visibility = View.VISIBLE
            player.findViewById<ImageButton>(R.id.exo_full_screen_enter).visibility = View.GONE
            player.findViewById<ImageButton>(R.id.exo_full_screen_exit).visibility = View.GONE
        }
        // Captured once, so the button and autoplay closures below refer to this item's position.
        // At index 2 of 5, previous goes to 1 and next to 3. At index -1 (no current node),
        // previous is disabled and next goes to 0.
        val currentIndex = getPlayingNodeIndex()
        // Set up the previous and next control buttons
        player.findViewById<ImageButton>(R.id.exo_custom_prev).let {
            it.isEnabled = currentIndex > 0
            it.setColorFilter(if (it.isEnabled) Color.WHITE else resources.getColor(R.color.player_control_disabled))
        }
        player.findViewById<ImageButton>(R.id.exo_custom_next).let {
            // At the last item, for example index 4 of 5, 4 < 4 is false, so next is disabled.
            // That also stops autoplay, which checks this button's enabled state.
            it.isEnabled = currentIndex < playingNodePaths.size - 1
            it.setColorFilter(if (it.isEnabled) Color.WHITE else resources.getColor(R.color.player_control_disabled))
        }
        // Set navigations
        player.findViewById<ImageButton>(R.id.exo_custom_prev).setOnClickListener {
            navigateNode(currentIndex - 1)
        }
        player.findViewById<ImageButton>(R.id.exo_custom_next).setOnClickListener {
            navigateNode(currentIndex + 1)
        }
        player.player = exoPlayer
        val dataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "ERAClicker"))
            //create media source
        val mediaSource: MediaSource = if (mediaPath.toUpperCase().contains("M3U8")) {
            HlsMediaSource(Uri.parse(mediaPath), dataSourceFactory, null, null)

        } else {
            val extractorsFactory = DefaultExtractorsFactory()
            ExtractorMediaSource(Uri.parse(mediaPath), dataSourceFactory, extractorsFactory, null, null)
        }
        exoPlayer!!.prepare(mediaSource)
        exoPlayer!!.playWhenReady = true
        // A listener is attached to each new player. STATE_ENDED with the next button enabled
        // starts the autoplay countdown. Every other non-playing state only clears isMediaPlaying.
        exoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    isMediaPlaying = true
                } else {
                    if (playbackState == Player.STATE_ENDED) {
                        val nextButton = player.findViewById<ImageButton>(R.id.exo_custom_next)
                        if (nextButton.isEnabled) {
                            isMediaPlaying = false
                            handleAutoPlay(currentIndex)
                            return
                        }
                    }
                    isMediaPlaying = false
                }
            }
        })
    }

    /**
     * Does nothing while in PiP. Otherwise it swaps the normal controls for the autoplay overlay
     * and runs a 5000 ms countdown with 100 ms ticks. When the countdown ends, it moves to the
     * following leaf unless the user has already picked another one.
     */
    private fun handleAutoPlay(currentIndex: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
            return
        }
        val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
        player.findViewById<RelativeLayout>(R.id.exoNormalView).visibility = View.GONE
        val autoPlayView = player.findViewById<RelativeLayout>(R.id.exoAutoPlayView)
        autoPlayView.visibility = View.VISIBLE
        val progressView = autoPlayView.findViewById<ProgressBar>(R.id.exoAutoPlayProgress).apply {
            isIndeterminate = false
            max = 100
            progress = 0
        }
        val timer = object: CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is 100 minus the share of time remaining. With 3500 ms left, that is
                // 100 - 70 = 30.
                progressView.progress = progressView.max - (millisUntilFinished.toDouble() / 5000 * 100).toInt()
            }

            // If the activity entered PiP during the countdown, clicking the cancel button
            // restores the normal controls instead of switching items.
            override fun onFinish() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
                    val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
                    val autoPlayView = player.findViewById<RelativeLayout>(R.id.exoAutoPlayView)
                    autoPlayView.findViewById<TextView>(R.id.exoAutoPlayCancelButton).performClick()
                } else {
                    val playingIndex = getPlayingNodeIndex()
                    if (playingIndex == currentIndex) {     // If User don't play another media content
                        navigateNode(currentIndex + 1)
                    }
                }
            }
        }
        // The timer is cancelled only here. If another node is chosen during the countdown,
        // onFinish still runs, and its index check then keeps it from navigating.
        autoPlayView.findViewById<TextView>(R.id.exoAutoPlayCancelButton).setOnClickListener {
            timer.cancel()
            val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
            player.findViewById<RelativeLayout>(R.id.exoNormalView).visibility = View.VISIBLE
            player.findViewById<RelativeLayout>(R.id.exoAutoPlayView).visibility = View.GONE
        }
        timer.start()
    }

    /**
     * Hides the player and shows the panel used for everything not played by ExoPlayer. Its
     * previous and next buttons follow the same index rules as the player controls.
     * checkIsMediaExists calls back into this method with a message, so a missing file re-renders
     * the panel as missing content.
     */
    private fun prepareNoMediaContent(sessionModel: SessionModel, mediaPath: String, message: String?) {
        exoPlayer?.release()
        val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
        player.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlNoMediaContent).visibility = View.VISIBLE
        val currentIndex = getPlayingNodeIndex()
        findViewById<Button>(R.id.btNoMediaContentNext).apply {
            visibility = if (currentIndex < playingNodePaths.size - 1) View.VISIBLE else View.GONE
        }
        findViewById<Button>(R.id.btNoMediaContentNext).setOnClickListener {
            navigateNode(currentIndex + 1)
        }

        findViewById<Button>(R.id.btNoMediaContentPrevious).apply {
            visibility = if (currentIndex > 0) View.VISIBLE else View.GONE
        }
        findViewById<Button>(R.id.btNoMediaContentPrevious).setOnClickListener {
            navigateNode(currentIndex - 1)
        }
        // Any non-null message switches the type to MEDIA_MISSING. The branch below then draws the
        // missing-content image, and the type stays MEDIA_MISSING for later PiP and full-screen
        // checks.
        if (message != null) {
            currentMediaType = MediaTypes.MEDIA_MISSING
        }
        // These views are reused across nodes, so the exam icon and button text are reset here.
        // handleExamNode changes them again for exam nodes.
        findViewById<ImageView>(R.id.ivExamIcon).visibility = View.GONE
        val button = findViewById<Button>(R.id.btNoMediaContentOpen).apply {
            text = getString(R.string.open)
        }
        when(currentMediaType) {
            MediaTypes.EXAM_SET -> {
                handleExamNode(sessionModel)
            }
            MediaTypes.EXAM_EAO_SINGLE -> {
                handleExamNode(sessionModel)
            }
            MediaTypes.EXAM_EAO_MULTIPLE -> {
                handleExamNode(sessionModel)
            }

            MediaTypes.MEDIA_PDF -> {
                // If the file is absent, this call has already redrawn the panel as missing
                // content, and the branch is skipped.
                if (checkIsMediaExists(mediaPath, sessionModel)) {
                    findViewById<TextView>(R.id.tvNoMediaContentLabel).apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.pdf_document)
                    }
                    findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.GONE
                    button.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            // Opens the local PDF in the PDFView viewer with swipe orientation 1.
                            PDFView.with(this@OfflineSessionActivity)
                                    .setFilePath(mediaPath)
                                    .setSwipeOrientation(1)
                                    .start()
                        }
                    }
                }
            }
            MediaTypes.MEDIA_HTML -> {
                if (checkIsMediaExists(mediaPath, sessionModel)) {
                    findViewById<TextView>(R.id.tvNoMediaContentLabel).apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.web_content)
                    }
                    findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.GONE
                    button.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            val intent = Intent(this@OfflineSessionActivity, WebViewActivity::class.java)
                            intent.putExtra("url", "file://$mediaPath")
                            startActivity(intent)
                        }
                    }
                }
            }
            MediaTypes.MEDIA_IMAGE -> {
                if (checkIsMediaExists(mediaPath, sessionModel)) {
                    findViewById<TextView>(R.id.tvNoMediaContentLabel).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.VISIBLE
                    button.visibility = View.GONE
                    // Glide loads the local file into the panel. Tapping it opens a full-screen
                    // viewer over a one-item list built from the same path.
                    Glide.with(this).load(mediaPath).into(findViewById(R.id.ivMediaImageContent))
                    findViewById<ImageView>(R.id.ivMediaImageContent).setOnClickListener {
                        val images = arrayOf("file://$mediaPath")
                        ImageViewer.Builder<String>(this@OfflineSessionActivity, images)
                                .setStartPosition(0)
                                .setOnDismissListener(ImageViewer.OnDismissListener { })
                                .hideStatusBar(false)
                                .show()
                    }
                }
            }
            // Shows the missing-content drawable with a blank label. The open button is hidden.
            MediaTypes.MEDIA_MISSING -> {
                findViewById<TextView>(R.id.tvNoMediaContentLabel).text = ""
                findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivMediaImageContent).setImageDrawable(resources.getDrawable(R.drawable.missing_content))
                button.visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tvNoMediaContentLabel).text = ""
                findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivMediaImageContent).setImageDrawable(resources.getDrawable(R.drawable.unsupported_content))
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Turns the panel into an exam entry with an icon and a solve button. On tap, the session root
     * path is stored on the model, which is then sent as JSON under "examData" to
     * QuestionProcessorActivity.
     */
    private fun handleExamNode(sessionModel: SessionModel) {
        findViewById<ImageView>(R.id.ivExamIcon).visibility = View.VISIBLE
        val button = findViewById<Button>(R.id.btNoMediaContentOpen).apply {
            text = getString(R.string.solve_test)
        }
        findViewById<TextView>(R.id.tvNoMediaContentLabel).apply {
            visibility = View.GONE
            text = getString(R.string.exam_exercise)
        }
        findViewById<ImageView>(R.id.ivMediaImageContent).visibility = View.GONE
        button.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                val intent = Intent(this@OfflineSessionActivity, QuestionProcessorActivity::class.java)
                // Mutates the model before serializing it, so the exam screen receives parentPath
                // inside the same JSON.
                sessionModel.setSessionRootPath(parentPath)
                intent.putExtra("examData", Gson().toJson(sessionModel))
                startActivity(intent)
            }
        }
    }

    /**
     * Returns -1 when no node is playing, or when its path is not in playingNodePaths, since
     * indexOf returns -1 on a miss.
     */
    private fun getPlayingNodeIndex(): Int {
        return if (TreeItemHolder.currentPlayingNode == null) {
            -1
        } else {
            playingNodePaths.indexOf(TreeItemHolder.currentPlayingNode!!.path)
        }
    }

    /**
     * Switches between landscape full screen and portrait. It swaps the enter and exit buttons and
     * the PiP button icon, then requests sensor landscape or portrait. Layout size and system bars
     * are changed in onConfigurationChanged, not here. The flag flips last, after the orientation
     * request.
     */
    private fun toggleFullScreen() {
        val player = findViewById<SimpleExoPlayerView>(R.id.videoPlayer)
        val fScreenEnter = player.findViewById<ImageButton>(R.id.exo_full_screen_enter)
        val fScreenExit = player.findViewById<ImageButton>(R.id.exo_full_screen_exit)
        val orientation = if (!isInFullScreen) {
            setDrawable(this, player.findViewById(R.id.exoSetPIPMode), MaterialDrawableBuilder.IconValue.CHEVRON_LEFT)
            fScreenEnter.visibility = View.GONE
            fScreenExit.visibility = View.VISIBLE
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            setDrawable(this, player.findViewById(R.id.exoSetPIPMode), MaterialDrawableBuilder.IconValue.CHEVRON_DOWN)
            fScreenEnter.visibility = View.VISIBLE
            fScreenExit.visibility = View.GONE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        requestedOrientation = orientation
        isInFullScreen = !isInFullScreen
    }

    /**
     * Full screen is left first. Otherwise the activity tries PiP. For example, playing video on
     * API 26 outside full screen enters PiP and the activity stays. If PiP is not possible but was
     * entered earlier, TaskManager moves to the launcher task. Otherwise the normal back behaviour
     * runs.
     */
    override fun onBackPressed() {
        if (isInFullScreen) toggleFullScreen()
        else {
            if (!enterToPIPMode()) {
                if(isEnteredInPIP) {
                    TaskManager().navToLauncherTask(this)
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Reapplies immersive mode when returning while full screen with playable media.
     */
    override fun onResume() {
        super.onResume()
        if (isInFullScreen &&
                (currentMediaType == MediaTypes.MEDIA_AUDIO ||
                        currentMediaType == MediaTypes.MEDIA_VIDEO ||
                        currentMediaType == MediaTypes.MEDIA_YOUTUBE)) {
            hideSystemUI()
        }
    }

    /**
     * Runs after each selection. Full screen is kept for audio, video and YouTube. Any other type
     * that arrives while in full screen returns the screen to portrait, shows the bars, restores
     * the content box size and clears the flag.
     */
    private fun checkFullScreenSupport() {
        if (isInFullScreen &&
                (currentMediaType == MediaTypes.MEDIA_AUDIO ||
                        currentMediaType == MediaTypes.MEDIA_VIDEO || currentMediaType == MediaTypes.MEDIA_YOUTUBE)) {
            return
        }
        if (isInFullScreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showSystemUI()
            setLayoutParams()
            isInFullScreen = false
        }
    }

    /**
     * Gives the content box the fixed player height, with a top margin equal to the action bar
     * height plus the status bar dimension. The cast requires rlContentViewer to sit inside a
     * LinearLayout.
     */
    private fun setLayoutParams() {
        val mediaBoxView = findViewById<RelativeLayout>(R.id.rlContentViewer)
        val params = mediaBoxView.layoutParams as LinearLayout.LayoutParams
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = resources.getDimensionPixelSize(R.dimen.media_player_height)
        params.topMargin = getActionBarHeight() + resources.getDimensionPixelSize(R.dimen.status_bar_height)
        mediaBoxView.layoutParams = params
    }

    /**
     * Lets the content box fill its parent with no top margin, for landscape playback.
     */
    private fun removeLayoutParams() {
        val mediaBoxView = findViewById<RelativeLayout>(R.id.rlContentViewer)
        val params = mediaBoxView.layoutParams as LinearLayout.LayoutParams
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.topMargin = 0
        mediaBoxView.layoutParams = params
    }

    /**
     * Applies only to audio, video, SWF and YouTube types. Landscape hides the bars and fills the
     * screen. Portrait restores the box and gives the tree the remaining height: screen 1920,
     * player 600 and status bar 72 leave 1920 - (600 + 0 + 72) = 1248.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (currentMediaType == MediaTypes.MEDIA_AUDIO ||
                currentMediaType == MediaTypes.MEDIA_VIDEO ||
                currentMediaType == MediaTypes.MEDIA_SWF || currentMediaType == MediaTypes.MEDIA_YOUTUBE) {
            if (newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideSystemUI()
                removeLayoutParams()
                isInFullScreen = true
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showSystemUI()
                setLayoutParams()
                findViewById<RelativeLayout>(R.id.viewTreeRoot).layoutParams.let {
                    it.height = getScreenHeight() - (
                            resources.getDimensionPixelSize(R.dimen.media_player_height) +
                                    getActionBarHeight() +
                                    resources.getDimensionPixelSize(R.dimen.status_bar_height))
                    findViewById<RelativeLayout>(R.id.viewTreeRoot).layoutParams = it
                }
                isInFullScreen = false
            }
        }
    }

    /**
     * The flag is set before releasing the player, so a countdown finishing afterwards finds
     * navigateNode returning early.
     */
    override fun onDestroy() {
        isSessionDestroyed = true
        if (exoPlayer != null) {
            exoPlayer!!.release()
        }
        if (instance === this) instance = null
        super.onDestroy()
    }

    /**
     * Reads the learner pin, session folder and session JSON from the intent. It loads the last
     * visited record keyed by pin and aggregationId, defaulting to no path with an expiration of
     * 0. Only the session's direct children are added under treeRoot, each with a TreeItemHolder,
     * before the tree view is built with auto-toggle.
     */
    private fun initTree() {
        learnerPin = intent.getStringExtra("learnerPin")
        parentPath = intent.getStringExtra("parent")
        val sessionNode = Gson().fromJson(intent.getStringExtra("session"), SessionModel::class.java)
        lastVisitedNode = ClickerDB.getInstance(this).getVisitedDetails(learnerPin, sessionNode.aggregationId)
        if (lastVisitedNode == null || lastVisitedNode!!.lastVisitedPath == null) {
            lastVisitedNode = VisitedNode(sessionNode.aggregationId, null, 0L)
        } else {
            lastPlayingNodePath = lastVisitedNode!!.lastVisitedPath!!
        }
        title = sessionNode.aggregationName
        if (sessionNode.childrens != null && sessionNode.childrens!!.isNotEmpty()) {
            for (module in sessionNode.childrens!!) {
                treeRoot.addChild(TreeNode(module).setViewHolder(TreeItemHolder(this)))
                topLevelModules.add(module)
            }
        }
        // Shared static state. Clearing it keeps navigateNode from trying to deselect a node
        // belonging to an earlier tree.
        TreeItemHolder.currentPlayingNode = null
        androidTreeView = AndroidTreeView(this, treeRoot)
        androidTreeView.setUseAutoToggle(true)
        // Stored statically so TreeItemHolder can call back. It must be assigned before
        // initSession calls setPlayingNode.
        treeViewEventListener = object: TreeViewEventListener {
            override fun collapseAll() {
                androidTreeView.collapseAll()
            }

            override fun expandAll() {
                androidTreeView.expandAll()
            }

            override fun collapseNode(node: TreeNode) {
                androidTreeView.collapseNode(node)
            }

            override fun expandNode(node: TreeNode) {
                androidTreeView.expandNode(node)
            }

            override fun setPlayingNode(path: String, isSelected: Boolean) {
                // The path arrives leaf-first and is reversed to root-first before walking. A
                // stored 2:1 becomes 1, 2: child 1 of the root, then its child 2.
                val listOfPath = ArrayList<String>(path.split(":").reversed())
                setSelectedNode(treeRoot, isSelected, listOfPath)
            }
        }
        // The tree view is attached only after the listener exists, so item holders can call it
        // from the start.
        findViewById<RelativeLayout>(R.id.viewTreeRoot).addView(androidTreeView.view)
    }

    /**
     * Callers pass an index worked out from enabled buttons or an enabled autoplay, so it is
     * expected to lie within playingNodePaths. The target node is looked up first, which expands
     * its ancestors, so the old node can be collapsed by the right number of levels and deselected
     * before the new path is selected.
     */
    private fun navigateNode(index: Int) {
        if (isSessionDestroyed) return
        val path = playingNodePaths[index]
        val listOfPath = ArrayList<String>(path.split(":").reversed())
        val nextNode = getNodeFromViewPath(treeRoot, listOfPath)
        if (TreeItemHolder.currentPlayingNode != null) {
            val noOfLevelsToCollapse = TreeItemHolder.getNoOfLevelsToCollapse(nextNode)
            TreeItemHolder.collapsePreviousNode(TreeItemHolder.currentPlayingNode, noOfLevelsToCollapse)
            treeViewEventListener.setPlayingNode(TreeItemHolder.currentPlayingNode!!.path, false)
        }
        treeViewEventListener.setPlayingNode(path, true)
    }

    /**
     * Entry point for playing a selected leaf. It resets isMediaPlaying, classifies the node,
     * hides the network label and routes to a player or panel. Exceptions in the YouTube and panel
     * branches are printed and swallowed, and the full-screen state is checked afterwards.
     */
    private fun onNodeClicked(currentNode: TreeNode) {
        isMediaPlaying = false
        val sessionModel = currentNode.value as SessionModel
        currentMediaType = getNodeType(sessionModel, sessionModel.aggregationPath)
        findViewById<TextView>(R.id.tvNoNetworkLabel).visibility = View.GONE
        when (currentMediaType) {
            MediaTypes.MEDIA_AUDIO -> {
                val mediaPath = prepareFinalPath(sessionModel)
                if (checkIsMediaExists(mediaPath, sessionModel)) {
                    prepareAudioVideoPlayer(mediaPath)
                }
            }
            MediaTypes.MEDIA_VIDEO -> {
                val mediaPath = prepareFinalPath(sessionModel)
                if (checkIsMediaExists(mediaPath, sessionModel)) {
                    prepareAudioVideoPlayer(mediaPath) }
            }
            MediaTypes.MEDIA_YOUTUBE -> try {
                    // A null aggregationPath, or an id shorter than 11 characters, throws here and
                    // lands in the catch below.
                    val videoId = getYoutubeID(sessionModel.aggregationPath!!)
                    if (videoId.isNotEmpty()) {
                        prepareYoutubePlayer(videoId)
                    } else {
                        Toast.makeText(this, getString(R.string.failed_to_load_content_d), Toast.LENGTH_SHORT).show()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            else -> try {
                val mediaPath = prepareFinalPath(sessionModel)
                prepareNoMediaContent(sessionModel, mediaPath, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        checkFullScreenSupport()
    }

    /**
     * Returns whether the file exists. When it returns false, it has already drawn the
     * missing-content panel.
     */
    private fun checkIsMediaExists(mediaPath: String, nodeValue: SessionModel): Boolean {
        return if (File(mediaPath).exists()) {
            true
        } else {
            prepareNoMediaContent(nodeValue, mediaPath, "content-missing")
            false
        }
    }

    /**
     * The pattern needs a slash before one of the known URL forms and ends right where the id
     * begins. The 11 characters after the match are returned. For .../watch?v=abcdefghijk&t=5, the
     * result is abcdefghijk. No match gives an empty string, and onNodeClicked then shows a toast.
     */
    private fun getYoutubeID(url: String): String {
        val pattern = Pattern.compile("/.*(?:youtu.be\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)")
        val matcher = pattern.matcher(url)
        return if (matcher.find()) url.substring(matcher.end(), matcher.end() + 11)
        else
            ""
    }

    /**
     * Joins parentPath, the content folder and the node's relative path. With parent /sdcard/s1
     * and m1/v.mp4, the result is /sdcard/s1/content/m1/v.mp4. A null relative path appears as the
     * text null.
     */
    private fun prepareFinalPath(nodeValue: SessionModel): String {
        val absPath = "$parentPath/content/${nodeValue.aggregationPath}"
        println("Node Path: $absPath")
        return absPath
    }

    private fun getNodeType(sessionModel: SessionModel, path: String?): MediaTypes {
        var nodeType = MediaTypes.MEDIA_UNSUPPORTED
        val youtubeHost = Regex("www.youtube.com")
        val ext = getExtension(path ?: "")
        when (ext.toLowerCase()) {
            "jpg", "png", "gif" -> nodeType =
                    MediaTypes.MEDIA_IMAGE
            "mp4", "wmv" -> nodeType =
                    MediaTypes.MEDIA_VIDEO
            "mp3" -> nodeType =
                    MediaTypes.MEDIA_AUDIO
            "swf" -> nodeType =
                    MediaTypes.MEDIA_SWF
            "html" -> nodeType =
                    MediaTypes.MEDIA_HTML
            "pdf" -> nodeType =
                    MediaTypes.MEDIA_PDF
            else -> if ((path ?: "").contains(youtubeHost)) {
                nodeType = MediaTypes.MEDIA_YOUTUBE
            } else if(sessionModel.typeCode == "EAO" && !sessionModel.getIsMultipleQuestions()) {
                nodeType = MediaTypes.EXAM_EAO_SINGLE
            } else if(sessionModel.typeCode == "EAO" && sessionModel.getIsMultipleQuestions()) {
                nodeType = MediaTypes.EXAM_EAO_MULTIPLE
            } else if(sessionModel.typeCode == "SET") {
                nodeType = MediaTypes.EXAM_SET
            }
        }
        return nodeType
    }

    /**
     * Returns the text after the last dot, in lower case. A path without a dot comes back whole.
     */
    private fun getExtension(filePath: String): String {
        return filePath.split(".").last().toLowerCase()
    }

    /**
     * Top-level modules get 1-based prefixes, matching their positions under treeRoot.
     */
    private fun extractAllPlayingNodePaths() {
        topLevelModules.forEachIndexed { index, sessionModel ->
            extractPlayingNodePaths(sessionModel, "${index + 1}")
        }
    }

    /**
     * Depth-first walk that records only leaves. A node whose children list is null or empty
     * counts as a leaf.
     */
    private fun extractPlayingNodePaths(node: SessionModel, path: String) {
        if (!node.childrens.isNullOrEmpty()) {
            if (node.childrens!!.size > 1) {
                // Sorts the model's own child list in place, so the indexes below follow
                // ordinality order, as the tree does.
                node.childrens!!.sortBy { it.ordinality }
            }
            node.childrens!!.forEachIndexed { index, sessionModel ->
                extractPlayingNodePaths(sessionModel, "$path:${index + 1}")
            }
        } else {
            // Reverse the path then join as string because tree node return reversed path
            playingNodePaths.add(path.split(":")
                    .reversed().joinToString(separator = ":"))
        }
    }

    /**
     * Consumes listOfPath from the front, turning each 1-based entry into a child index, and
     * leaves the list empty. Every node with children on the way is expanded. The node at the end
     * of the path is returned.
     */
    private fun getNodeFromViewPath(node: TreeNode, listOfPath: ArrayList<String>): TreeNode {
        val childIndex = listOfPath.removeAt(0).toInt() - 1
        val nextNode = node.children[childIndex]
        if (!nextNode.children.isNullOrEmpty()) {
            treeViewEventListener.expandNode(nextNode)
        }
        return if (listOfPath.isNotEmpty()) {
            getNodeFromViewPath(nextNode, listOfPath)
        } else {
            nextNode
        }
    }

    /**
     * Marks the playing state on every node along the path, not only on the leaf. Nodes are
     * expanded only when selecting. When the end of a selecting walk is reached, the leaf becomes
     * current, its path is saved, it is played, and it takes focus.
     */
    private fun setSelectedNode(node: TreeNode, isSelected: Boolean, listOfPath: ArrayList<String>) {
        val childIndex = listOfPath.removeAt(0).toInt() - 1
        val nextNode = node.children[childIndex]
        (nextNode.value as SessionModel).setPlaying(isSelected)
        if (isSelected) {
            if (!nextNode.children.isNullOrEmpty()) {
                treeViewEventListener.expandNode(nextNode)
            }
        }
        nextNode.viewHolder.toggle(true)
        if (listOfPath.isNotEmpty()) {
            setSelectedNode(nextNode, isSelected, listOfPath)
        } else {
            if (isSelected) {
                // Must be set before onNodeClicked, because the player and the panel compute their
                // position from getPlayingNodeIndex, which reads this field.
                TreeItemHolder.currentPlayingNode = nextNode
                lastPlayingNodePath = nextNode.path
                updateLastPlayingNode(lastPlayingNodePath)
                onNodeClicked(nextNode)
                // Focus is requested 200 ms later through a Handler on the calling thread's
                // looper, rather than immediately.
                Handler().postDelayed({ nextNode.viewHolder.view.requestFocus() }, 200)
            }
        }
    }

    /**
     * Writes a new record for this learner that keeps the session id and expiration time and
     * replaces only the last visited path.
     */
    private fun updateLastPlayingNode(path: String) {
        ClickerDB.getInstance(this).addOrUpdateVisitedNode(
                learnerPin, VisitedNode(lastVisitedNode!!.aggregationId!!, path, lastVisitedNode!!.expirationTime))
    }

    /**
     * Used in landscape and on resume while in full screen.
     */
    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    // Shows the system bars by removing all the flags
    // except for the ones that make the content appear under the system bars.
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Full display height in pixels, used to size the tree in portrait.
     */
    private fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Returns 0, so the top margin and the tree height count only the status bar and player
     * dimensions.
     */
    private fun getActionBarHeight(): Int {
        return 0
    }
}
