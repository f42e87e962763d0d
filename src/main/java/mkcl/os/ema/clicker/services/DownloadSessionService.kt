/*
 * Downloads one session archive in an Android service and unpacks it into app storage, reporting
 * progress through a notification and a static listener. A start intent carries a JSON QRModel:
 * onStartCommand passes it to downloadFile, which fetches the zip over HTTP with the shared
 * Retrofit client. FileDownloader then writes the zip to the temp folder and unpacks it on a
 * background thread, and its callbacks drive showNotification and stopDownloading. The static
 * runningService and the isDownloading flag let other code ask which model is downloading. The
 * notification's Cancel button sends ACTION_STOP back to this service, which runs
 * cancelDownloading.
 */
package mkcl.os.ema.clicker.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.format.Formatter
import android.util.Log

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.application.ProjectApplication
import mkcl.os.ema.clicker.rest.models.response.QRModel
import mkcl.os.ema.clicker.ui.activities.SessionListActivity
import mkcl.os.ema.clicker.utils.Decompress

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every notification uses id 1234, the same id passed to startForeground, so each progress update
 * replaces the foreground notification instead of adding a new one.
 */
class DownloadSessionService : Service() {
    /**
     * Set by ACTION_START before downloadFile runs, or by ACTION_STOP when a new instance has no
     * model yet; notifications, the cancel intent and every listener call read it.
     */
    private lateinit var currentModel: QRModel
    /**
     * Kept so cancelDownloading can reach the running task and call cancel(true) on it.
     */
    var downloader: FileDownloader? = null
    /**
     * Speed sampling state: showProgressAndDownloadSpeed compares the current byte count with
     * lastDownloadBytes at most once per second.
     */
    private var speed = "0 B/s"
    private var lastDownloadBytes = 0L
    private var lastSpeedTime = 0L
    /**
     * True from the moment downloadFile passes its path checks until a terminal callback or a
     * cancel; while it is false, late progress callbacks no longer repost the notification or
     * reach the static listener.
     */
    var isDownloading = false
    /**
     * Absolute paths of the files/sessions and files/temp folders, filled in by onCreate before
     * any command arrives.
     */
    private var mRootPath = ""
    private var mTempPath = ""

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    /**
     * mkdir returns false when the folder already exists, and that result is ignored, so a restart
     * reuses the existing folders.
     */
    override fun onCreate() {
        super.onCreate()

        // Published so the companion's isDownloadInProgress can read this instance's flag and
        // model.
        runningService = this
        val sessionsDir = File(filesDir, "sessions")
        sessionsDir.mkdir()

        mRootPath = sessionsDir.path

        val tempDir = File(filesDir, "temp")
        tempDir.mkdir()

        mTempPath = tempDir.path

        // On O and above the service goes to the foreground at once with a plain "Preparing"
        // notification; progress -1 means no progress bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mBuilder = getNotificationBuilder("Downloading...", "Preparing to download", -1, false)
            startForeground(1234, mBuilder.build())
        }
    }

    override fun onDestroy() {
        // Cleared first so isDownloadInProgress returns null once the service is gone.
        runningService = null

        super.onDestroy()
    }

    /**
     * Expects extras INTENT_ACTION and INTENT_DATA (a JSON QRModel). A null intent, missing extras
     * or an unknown action does nothing and falls through to the default return.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent ?: return super.onStartCommand(intent, flags, startId)

        intent.extras ?: return super.onStartCommand(intent, flags, startId)

        val model = Gson().fromJson(intent.extras!!.getString(INTENT_DATA), QRModel::class.java)
        when (intent.extras!!.getString(INTENT_ACTION)) {

            ACTION_START -> {
                currentModel = model
                downloadFile()
            }

            ACTION_STOP -> {
                // A fresh instance (the process was killed mid-download) takes the model from the stop.
                if (!this::currentModel.isInitialized) currentModel = model
                cancelDownloading()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The flag is cleared first so progress callbacks that are still queued do not repost the
     * notification. AsyncTask does not call onPostExecute for a cancelled task, so the inner
     * failure path never runs, and the static listener hears "canceled" only from this method.
     */
    private fun cancelDownloading() {
        isDownloading = false
        downloader?.let {task ->

            if(!task.isCancelled) {
                // The path is taken before cancelling so the partial zip can be removed
                // afterwards, and it is deleted only if it resolves inside the temp folder.
                val path = getDownloadPath(currentModel)

                task.cancel(true)

                val file = File(path)
                if(isInsideFolder(mTempPath, path) && file.exists()) {
                    file.delete()
                }
            }
        }

        try {
            fileDownloadProgressListener?.onDownloadFailed(currentModel, "canceled")
        } catch (ex: Exception) { ex.printStackTrace() }

        clearNotifications()

        stopDownloading()
    }

    /**
     * Example: aggregationId "42" gives "<files>/temp/42.zip".
     */
    private fun getDownloadPath(qrModel: QRModel) : String {
        return "${mTempPath}/${qrModel.aggregationId}.zip"
    }

    /**
     * Canonical paths resolve ".." and symlinks, so an id of "../x" maps to "<files>/x.zip" and is
     * rejected. The separator is appended so that "/a/temp2/f" does not count as inside "/a/temp".
     * An IOException counts as outside.
     */
    private fun isInsideFolder(base: String, path: String): Boolean {
        return try {
            val baseDir = File(base).canonicalFile
            val target = File(path).canonicalFile
            target == baseDir || target.path.startsWith(baseDir.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Runs only when at least 1000 ms have passed since the last sample. The speed is the number
     * of bytes since that sample, labelled per second. Example: 3,000,000 then 3,500,000 bytes
     * gives about 500 kB/s.
     */
    internal fun showProgressAndDownloadSpeed(title: String, progress: Int, downloadedBytes: Long, fileSize: Long) {
        val currentTime = Date().time
        if(currentTime - lastSpeedTime >= 1000) {
            val bytesDiff = downloadedBytes - lastDownloadBytes
            speed = "${Formatter.formatShortFileSize(this@DownloadSessionService, bytesDiff)}/s"
            val downloadedSize = Formatter.formatShortFileSize(this@DownloadSessionService, downloadedBytes)
            val totalSize = Formatter.formatShortFileSize(this@DownloadSessionService, fileSize)

            val msg = "%s / %s    %s".format(downloadedSize, totalSize, speed)
            val titleMsg = "Downloading $title"
            if(isDownloading) {
                // FileDownloader maps the download to 0..90 and the unzip to 90..100, so 90 or
                // more shows the "Unzipping" text with no Cancel action.
                if (progress >= 90) {
                    showNotification(currentModel.sessionTitle, "Unzipping (${Formatter.formatShortFileSize(this@DownloadSessionService, fileSize)})...", progress, false)
                } else {
                    showNotification(titleMsg, msg, progress, true)
                }
                // Listener exceptions are caught and printed so a failing UI callback cannot stop
                // the download.
                try {
                    fileDownloadProgressListener?.onProgressUpdate(currentModel, progress, downloadedBytes, fileSize, speed)
                } catch (ex: Exception) { ex.printStackTrace() }
            }

            // The baseline advances even when nothing was shown, so the next speed covers only the
            // following interval.
            lastDownloadBytes = downloadedBytes
            lastSpeedTime = currentTime
        }
    }

    /**
     * On O and above stopForeground(true) also removes the notification with id 1234. stopSelf
     * then ends the service, and onDestroy clears runningService.
     */
    internal fun stopDownloading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        stopSelf()
    }

    private fun downloadFile() {

        val path = getDownloadPath(currentModel)

        // Both the zip target (from aggregationId) and the unzip target (from learnerPin) must
        // resolve inside their folders. If either does not, no network call is made, the listener
        // gets the path as the error and the service stops.
        if (!isInsideFolder(mTempPath, path) || !isInsideFolder(mRootPath, getUnzipPath(currentModel))) {
            isDownloading = false
            try {
                fileDownloadProgressListener?.onDownloadFailed(currentModel, path)
            } catch (ex: Exception) { ex.printStackTrace() }

            stopDownloading()
            return
        }

        isDownloading = true

        // Notifications show the aggregation id from here on, because sessionTitle is overwritten
        // with it.
        currentModel.sessionTitle = currentModel.aggregationId

        // The host comes from the model's ipAddress, and the port and path prefix are fixed.
        val url = "http://${currentModel.ipAddress}:4337/o/eraimpfiles/${currentModel.downloadPath}"
        // The request is enqueued asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, which is where the AsyncTask below has to be started.
        ProjectApplication.getRetrofitClient()!!.interfaceObj
                .downloadUsingGet(url)
                .enqueue(object : Callback<ResponseBody> {

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        isDownloading = false
                        t!!.printStackTrace()

                        try {
                            fileDownloadProgressListener?.onDownloadFailed(currentModel, path)
                        } catch (ex: Exception) { ex.printStackTrace() }

                        stopDownloading()
                    }

                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        // Only status 200 counts as success, so any other 2xx code takes the
                        // failure branch.
                        if (response!!.isSuccessful && response.code() == 200) {
                            // Resets the speed baseline so the first sample measures from the
                            // moment the response arrived.
                            lastSpeedTime = Date().time
                            lastDownloadBytes = 0

                            // The inner listener turns FileDownloader events into notifications
                            // and stops the service, then forwards completion or failure to the
                            // static listener.
                            downloader = FileDownloader(currentModel, response.body()!!, path, getUnzipPath(currentModel),
                                    object : FileDownloadProgressListener {

                                        override fun onProgressUpdate(qrModel: QRModel, progress: Int, fileSizeDownloaded: Long, fileSize: Long, speed: String) {
                                            // The empty speed string from FileDownloader is
                                            // ignored, and the speed is recomputed from the byte
                                            // counts.
                                            showProgressAndDownloadSpeed(currentModel.sessionTitle, progress, fileSizeDownloaded, fileSize)
                                        }

                                        override fun onDownloadComplete(qrModel: QRModel, downloadedPath: String) {
                                            isDownloading = false

                                            showNotification(currentModel.sessionTitle, "Download completed.", -1, false)
                                            Log.d("SessionListActivity", "file download was a success? $downloadedPath")

                                            try {
                                                fileDownloadProgressListener?.onDownloadComplete(qrModel, downloadedPath)
                                            } catch (ex: Exception) { ex.printStackTrace() }

                                            stopDownloading()
                                        }

                                        override fun onDownloadFailed(qrModel: QRModel, error: String) {
                                            isDownloading = false

                                            // IOException messages are matched by text to pick the
                                            // out-of-space message.
                                            if(error.contains("No space left on device"))
                                                showNotification("Failed ${currentModel.sessionTitle}", getString(R.string.no_space_left_on_device), -1, false)
                                            else
                                                showNotification(currentModel.sessionTitle, "Download failed.", -1, false)

                                            Log.d("SessionListActivity", "file download error: $error")

                                            try {
                                                fileDownloadProgressListener?.onDownloadFailed(qrModel, error)
                                            } catch (ex: Exception) { ex.printStackTrace() }

                                            stopDownloading()
                                        }
                                    })
                            // AsyncTask.execute runs doInBackground on the shared serial executor.
                            downloader!!.execute()

                        } else {
                            isDownloading = false
                            println(response.errorBody()!!.string())

                            try {
                                fileDownloadProgressListener?.onDownloadFailed(currentModel, path)
                            } catch (ex: Exception) { ex.printStackTrace() }

                            stopDownloading()
                        }
                    }
                })
    }

    /**
     * Example: learnerPin "123" unpacks into "<files>/sessions/123".
     */
    internal fun getUnzipPath(qrModel: QRModel) : String {
        return "${mRootPath}/${qrModel.learnerPin}"
    }

    /**
     * The notification manager replaces any notification already shown with id 1234.
     */
    internal fun showNotification(title: String, msg: String, progress: Int, isCancellable: Boolean) {
        val mBuilder = getNotificationBuilder(title, msg, progress, isCancellable)

        val notificationManager = NotificationManagerCompat.from(this)

        notificationManager.notify(1234, mBuilder.build())
    }

    /**
     * Progress 0 or more builds an ongoing notification with a 0..100 bar and the download icon. A
     * negative value builds a finished, auto-cancelling notification with the done icon.
     */
    private fun getNotificationBuilder(title: String, msg: String, progress: Int, isCancellable: Boolean): NotificationCompat.Builder {

        val resultIntent = Intent(this, SessionListActivity::class.java)

        // Tapping the notification opens SessionListActivity, and FLAG_UPDATE_CURRENT reuses the
        // one PendingIntent with request code 1233.
        val resultPendingIntent = PendingIntent.getActivity(this, 1233, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val id = createNotificationChannel()

        val mBuilder = NotificationCompat.Builder(this, id)
                .setOnlyAlertOnce(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(BitmapFactory.decodeResource(resources, android.R.drawable.stat_sys_download_done))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(resultPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)


        if (progress >= 0) {
            mBuilder.setProgress(100, progress, false)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, android.R.drawable.stat_sys_download))
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setOngoing(true)
                    .setShowWhen(false)

            // Cancel sends ACTION_STOP together with the current model's JSON back to this
            // service. With a fixed request code and FLAG_UPDATE_CURRENT, only one such
            // PendingIntent exists, and its extras are refreshed on each build.
            if(isCancellable) {
                val cancelIntent = Intent(this, DownloadSessionService::class.java)
                val bundle = Bundle()
                bundle.putString(INTENT_ACTION, ACTION_STOP)
                bundle.putString(INTENT_DATA, Gson().toJson(currentModel))

                cancelIntent.putExtras(bundle)

                val cancelPendingIntent = PendingIntent.getService(this, 1234, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                mBuilder.addAction(R.drawable.ic_clear_black_24dp, "Cancel", cancelPendingIntent)
            }
        } else {
            mBuilder.setAutoCancel(true)
        }
        return mBuilder
    }

    private fun clearNotifications() {
        val notificationManager = NotificationManagerCompat.from(this@DownloadSessionService)
        notificationManager.cancel(1234)
    }

    /**** snippet code for Notification Channels for 8.0 and above */
    private fun createNotificationChannel(): String{
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every notification build keeps a single channel. Below O the channel id is passed to the
        // builder but no channel is created.
        var id = "era_clicker"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(id, "ch_era_clicker", NotificationManager.IMPORTANCE_LOW)
            notificationChannel.description = "downloading content"
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        return id
    }


    /**
     * Callers must put both INTENT_ACTION (ACTION_START or ACTION_STOP) and INTENT_DATA into the
     * extras, because onStartCommand parses INTENT_DATA for either action.
     */
    companion object {
        const val INTENT_ACTION = "action"
        const val INTENT_DATA = "data"
        const val ACTION_START = "action_start"
        const val ACTION_STOP = "action_stop"
        private var runningService: DownloadSessionService? = null

        /**
         * A single slot, so only the last listener assigned gets callbacks; every call to it is
         * wrapped in try/catch.
         */
        var fileDownloadProgressListener: FileDownloadProgressListener? = null

        /**
         * Returns the model only while an instance exists and its flag is set; otherwise it
         * returns null.
         */
        fun isDownloadInProgress() : QRModel? {
            if(runningService != null && runningService!!.isDownloading) {
                return runningService!!.currentModel
            }

            return null
        }
    }

    /**
     * Progress values are byte counts while the zip is being written and percentages while it is
     * unpacked; currentState tells the two apart. A null or empty result means success, and any
     * other text is the error.
     */
    class FileDownloader(private val qrModel: QRModel,
                         private val responseBody: ResponseBody,
                         private val downloadPath: String,
                         private val unzipPath: String,
                         private val onFileDownloadProgressListener: FileDownloadProgressListener) : AsyncTask<Void, Long, String>() {

        /**
         * Sentinel for currentState. doInBackground switches to it before unzipping so later
         * progress values are read as percentages.
         */
        private val UNZIP_STATE = -2
        private var currentState = 0
        /**
         * Taken from qrModel.fileSize, not from the response headers.
         */
        private var fileSize = 0L

        /**
         * On success the listener gets the unzip folder, not the zip path.
         */
        override fun onPostExecute(result: String?) {
            if (result == null || result.isEmpty()) {
                onFileDownloadProgressListener.onDownloadComplete(qrModel, unzipPath)
            } else {
                onFileDownloadProgressListener.onDownloadFailed(qrModel, result)
            }
        }

        override fun onProgressUpdate(vararg progress: Long?) {
            if (currentState == UNZIP_STATE) {
                val unzipProgress = progress[0]!!.toInt()
                onFileDownloadProgressListener.onProgressUpdate(qrModel, unzipProgress, fileSize, fileSize, "")
            } else {
                // Bytes scale to 0..90. Example: 5,000,000 of 10,000,000 gives 45. With fileSize 0
                // the double division gives Infinity, and toInt turns that into Int.MAX_VALUE.
                val percentage = progress[0]!!.toDouble() / fileSize * 90
                onFileDownloadProgressListener.onProgressUpdate(qrModel, percentage.toInt(), progress[0]!!, fileSize, "")
            }
        }

        /**
         * Steps run in order: write the zip, switch state, unzip, then delete the zip only if the
         * unzip succeeded. On any error the zip stays in temp and the message is returned.
         */
        override fun doInBackground(vararg params: Void): String? {
            var error = writeResponseBodyToDisk(responseBody, downloadPath)
            if (error == null || error.isEmpty()) {
                currentState = UNZIP_STATE
                error = unzipFile(downloadPath, unzipPath)
                if (error == null || error.isEmpty()) {
                    //delete zip file
                    val file = File(downloadPath)
                    file.delete()
                }
            }
            return error
        }

        /**
         * Copies the body in 4096-byte chunks and publishes the running total after each chunk;
         * the service throttles these to one update per second. Cancellation is checked before
         * each read, and a cancelled copy returns "canceled" without flushing. Success returns "",
         * and an IOException returns its message.
         */
        private fun writeResponseBodyToDisk(body: ResponseBody, path: String): String? {
            try {
                val targetFile = File(path)

                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null

                try {
                    val buffer = ByteArray(4096)


                    fileSize = qrModel.fileSize

                    var fileSizeDownloaded = 0L

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(targetFile)

                    while (true) {
                        if (isCancelled) {
                            break
                        }

                        val read = inputStream.read(buffer)

                        if (read == -1) {
                            break
                        }

                        outputStream.write(buffer, 0, read)

                        fileSizeDownloaded += read

                        publishProgress(fileSizeDownloaded)
                    }

                    if (isCancelled) {
                        return "canceled"
                    }

                    outputStream.flush()

                    return ""
                } catch (e: IOException) {
                    return e.message
                } finally {
                    if (inputStream != null) {
                        inputStream.close()
                    }

                    if (outputStream != null) {
                        outputStream.close()
                    }
                }
            } catch (e: IOException) {
                return e.message
            }
        }

        /**
         * Publishes 90 first so the notification switches to the unzip text straight away.
         * Decompress progress is throttled to one update per second and mapped into 90..100: for
         * example, 30 of 60 gives 95. Any exception is returned as its message, and success
         * returns "".
         */
        private fun unzipFile(srcPath: String, dstPath: String): String? {
            try {
                publishProgress(90L)
                var lastProgressShownTime = 0L
                Decompress(srcPath, dstPath, object : Decompress.OnZipProgressListener {
                    override fun onProgressChanged(max: Int, progress: Int) {
                        val currentTime = Date().time
                        if(currentTime - lastProgressShownTime >= 1000) {
                            val progressPercentage = 90 + (progress.toFloat() / max.toFloat() * 10).toInt()
                            publishProgress(progressPercentage.toLong())
                            lastProgressShownTime = currentTime
                        }
                    }
                }).start()
            } catch (e: Exception) {
                e.printStackTrace()
                return e.message
            }

            return ""

        }
    }

    /**
     * Implemented twice: by the inner listener that drives notifications, and by whatever is
     * assigned to the companion's static slot.
     */
    interface FileDownloadProgressListener {
        fun onDownloadComplete(qrModel: QRModel, downloadedPath: String)
        fun onDownloadFailed(qrModel: QRModel, error: String)
        fun onProgressUpdate(qrModel: QRModel, progress: Int, fileSizeDownloaded: Long, fileSize: Long, speed: String)
    }

}
