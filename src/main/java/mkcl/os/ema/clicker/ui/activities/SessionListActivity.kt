/*
 * Lists the sessions a learner has downloaded into the app's private "sessions" directory, and
 * downloads new ones from a scanned QR code. On create it opens PinValidationActivity, and the PIN
 * it returns decides whose sessions initData loads from sessions/<pin>. A scanned code is
 * decrypted, parsed into a QRModel by Gson and checked against the current PIN, the root directory
 * and the existing sessions before it goes to DownloadSessionService. The service reports back
 * through a static listener that drives an animated progress card. The flags isDownloading,
 * listOfSessions and progressCardHeight tie these steps together, and initView must run before
 * anything touches sessionListAdapter.
 */
package mkcl.os.ema.clicker.ui.activities

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.TypefaceSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.gnzlt.AndroidVisionQRReader.QRActivity
import com.google.gson.Gson

import java.io.File
import java.io.FilenameFilter

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.adapters.SessionListAdapter
import mkcl.os.ema.clicker.interfaces.IConfirmDialogListener
import mkcl.os.ema.clicker.offline.models.CourseModel
import mkcl.os.ema.clicker.offline.models.SessionModel
import mkcl.os.ema.clicker.rest.models.response.QRModel
import mkcl.os.ema.clicker.services.DownloadSessionService
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog
import mkcl.os.ema.clicker.utils.ClickerDB
import mkcl.os.ema.clicker.utils.CommonUtils
import mkcl.os.ema.clicker.utils.EncryptionDecryption
import mkcl.os.ema.clicker.utils.FontUtils
import mkcl.os.ema.clicker.utils.Network

import net.steamcrafted.materialiconlib.MaterialIconView
import net.steamcrafted.materialiconlib.MaterialMenuInflater

class SessionListActivity : AppCompatActivity(), SessionListAdapter.OnItemClickListener {

    /**
     * Set in initData from DownloadSessionService.isDownloadInProgress(); a non-null value means a
     * download started earlier is still running, and its card is restored.
     */
    private var currentQRModel: QRModel? = null
    /**
     * Blocks the QR menu item and startDownloading so only one download starts at a time; the
     * listener's complete and failed callbacks clear it.
     */
    internal var isDownloading = false
    /**
     * The last decoded QR code, kept so that a later successful PIN validation can resume the
     * download with it.
     */
    private var mTempQRModel: QRModel? = null
    /**
     * Assigned only in initView, which runs after the PIN result arrives; calling
     * triggerListDataChanged before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var sessionListAdapter: SessionListAdapter
    /**
     * Shared by reference with the adapter, so an index here is the same as the adapter position;
     * deleteSession relies on that when it removes by position.
     */
    internal val listOfSessions = ArrayList<SessionModel>()
    /**
     * Fallback full height of the download card until calculateViewDimensions measures the real
     * one; both card animations use it as the expanded height.
     */
    private var progressCardHeight = 150

    /**
     * Absolute path of filesDir/sessions; each session lives at mRootPath/<learner pin>/<folder>.
     */
    private var mRootPath = ""
    private var mTempPath = ""
    internal var currentLearnerPin = ""

    /**
     * Both folders are created on every launch; mkdir returns false when a folder already exists
     * and that result is ignored, so repeat launches are harmless.
     */
    @Override
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_list)
        val rootDirectory = File(getFilesDir(), "sessions")
        rootDirectory.mkdir()
        mRootPath = rootDirectory.path
        val tempDirectory = File(getFilesDir(), "temp")
        tempDirectory.mkdir()
        mTempPath = tempDirectory.path
        dumpOperations()
        // An empty PIN opens the PIN screen in non-validator mode; the session list stays empty
        // until its result reaches onActivityResult.
        getLearnerPin("")
        // Must be registered before the first layout pass so the card's real height can be
        // captured.
        calculateViewDimensions()
        val actionBar = getSupportActionBar()
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        getPermissions()
        setTitle("Sessions")
    }

    /**
     * Any non-empty PIN asks the screen to check input against that PIN (INTENT_IS_VALIDATOR
     * true); an empty one asks the user to enter a new PIN.
     */
    private fun getLearnerPin(learnerPin: String) {
        val i = Intent(this@SessionListActivity, PinValidationActivity::class.java)
        i.putExtra(PinValidationActivity.INTENT_IS_VALIDATOR, learnerPin.length > 0)
        i.putExtra(PinValidationActivity.INTENT_PIN, learnerPin)
        startActivityForResult(i, PinValidationActivity.REQUEST_CODE)
    }

    /**
     * Deletes each direct child of the temp folder on a background thread, using the filter
     * callback only for its side effect; File.delete cannot remove a subfolder that still has
     * content.
     */
    private fun cleanTempDirectory(tempDirectory: File) {
        Thread(Runnable { tempDirectory.list(FilenameFilter { dir, name -> File(tempDirectory, name).delete() }) }).start()
    }

    /**
     * Every title set on this activity passes through here, so onCreate's "Sessions" gets a span
     * over its whole text.
     */
    @Override
    override fun setTitle(title: CharSequence?) {
        val s = SpannableString(title)
        s.setSpan(TypefaceSpan("open_sans_bold.ttf"), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setTitle(s)
    }

    /**
     * Applies the custom fonts to the empty-list label and the three text views of the download
     * card.
     */
    private fun assignFonts() {
        val tvNoSessionLabel = findViewById(R.id.tvNoSessionLabel) as TextView
        FontUtils.setTypeFace(tvNoSessionLabel, FontUtils.CustomFont.OPEN_SANS_REGULAR)
        val tvDownloadingLabel = findViewById(R.id.tvDownloadingLabel) as TextView
        FontUtils.setTypeFace(tvDownloadingLabel, FontUtils.CustomFont.OPEN_SANS_LIGHT)
        val tvDownloadingSpeed = findViewById(R.id.tvDownloadingSpeed) as TextView
        FontUtils.setTypeFace(tvDownloadingSpeed, FontUtils.CustomFont.OPEN_SANS_BOLD)
        val tvDownloadProgress = findViewById(R.id.tvDownloadProgress) as TextView
        FontUtils.setTypeFace(tvDownloadProgress, FontUtils.CustomFont.OPEN_SANS_REGULAR)
    }

    /**
     * Asks only when storage permission is not yet granted; the answer arrives in
     * onRequestPermissionsResult under REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    private fun getPermissions() {
        if (ContextCompat.checkSelfPermission(this@SessionListActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * A denied or dismissed request shows a toast and closes the activity; a grant needs no
     * further action.
     */
    @Override
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_WRITE_EXTERNAL_STORAGE -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    Toast.makeText(this@SessionListActivity, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
                    finish()
                }
                return
            }
        }
    }

    private fun dumpOperations() {
        val qrModel = QRModel()
        qrModel.setLearnerPin("1234")
        qrModel.setSessionTitle("998664")
        qrModel.setAggregationId("998664")
        qrModel.setDownloadPath("http://203.0.113.10:9090/ppfiles/998664.zip")
        // Encrypting the Gson JSON of a QRModel is the inverse of what validateQRResponse does to
        // a scanned code (decrypt, then fromJson).
        Log.d("EncryptedData: ", EncryptionDecryption.encrypt(Gson().toJson(qrModel)))
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Inflates the menu with its Material icons tinted white.
        val inflater = MaterialMenuInflater.with(this).setDefaultColor(Color.WHITE)
        inflater.inflate(R.menu.menu_offline_session, menu)
        return true
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.getItemId()) {
            android.R.id.home -> onBackPressed()
            // Scanning is refused while a download runs; without Wi-Fi this method starts nothing
            // and still reports the item handled.
            R.id.menu_session_qr -> {
                if (isDownloading) {
                    val msg = getString(R.string.downloading_is_in_progress_ddd)
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                } else {
                    val isWifiEnabled = Network.checkNetworkConnectionWifi(this@SessionListActivity)
                    if (isWifiEnabled) {
                        val intent = Intent(this@SessionListActivity, QRActivity::class.java)
                        startActivityForResult(intent, QR_REQUEST)
                    }
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Handles both the QR scanner result and the PIN screen result; the two checks are independent
     * ifs keyed on different request codes.
     */
    @Override
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == QR_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            validateQRResponse(data)
        }
        if (requestCode == PinValidationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing validator flag defaults to true, so such a result is taken as a
            // validation.
            val isValidator = data!!.getBooleanExtra(PinValidationActivity.INTENT_IS_VALIDATOR, true)
            val isValid = data.getBooleanExtra(PinValidationActivity.INTENT_IS_VALID, false)
            val pin = data.getStringExtra(PinValidationActivity.INTENT_PIN)
            System.out.println(
                    "Result: " + isValidator + "," + isValid + "," + pin)
            // A successful validation resumes the download held in mTempQRModel.
            if (isValidator && isValid) {
                validateAndDownload(mTempQRModel)
            } else {
                // Otherwise the returned PIN becomes the current learner and their sessions load;
                // an empty PIN closes the activity.
                if (pin!!.length > 0) {
                    initData(pin)
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Only QR-format results go on. Any exception from decrypting or parsing, including a missing
     * result string, ends in the invalid-QR toast. For example, a code whose JSON carries
     * learnerPin "1234" while currentLearnerPin is "5678" gets the not-yours toast and downloads
     * nothing.
     */
    private fun validateQRResponse(data: Intent) {
        val result = data.getStringExtra("EXTRA_QR_RESULT")
        // 256 is the QR code barcode format
        val formatType = data.getIntExtra("EXTRA_FORMAT_RESULT", 256)
        Log.d("XML Data", "XML Data == $result")
        if (formatType == 256) {
            try {
                val qrData = EncryptionDecryption.decrypt(result)
                System.out.println("qrData: " + qrData)
                // Stored in mTempQRModel even when the PIN check below fails.
                mTempQRModel = Gson().fromJson(qrData, QRModel::class.java)
                if (mTempQRModel!!.getLearnerPin() != this@SessionListActivity.currentLearnerPin) {
                    Toast.makeText(this@SessionListActivity, getString(R.string.this_session_is_not_yours_d),
                            Toast.LENGTH_SHORT).show()
                } else {
                    validateAndDownload(mTempQRModel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@SessionListActivity, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(this@SessionListActivity, getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the target folder from the QR fields. With pin "1234" and aggregation id "42" it is
     * <root>/1234/42. That folder must resolve inside the root directory and the URL must end in
     * ".zip", so an id such as "../x" is refused. A session whose root path is already that folder
     * is also refused.
     */
    private fun validateAndDownload(qrModel: QRModel?) {
        val downloadPath = qrModel!!.getDownloadPath()
        val filePath = mRootPath + "/" + qrModel.getLearnerPin() + "/" + qrModel.getAggregationId()
        if (!downloadPath.endsWith(".zip") || !isInsideRootPath(filePath)) {
            Toast.makeText(
                    this@SessionListActivity, getString(R.string.invalid_file_to_download),
                    Toast.LENGTH_SHORT).show()
        } else {
            System.out.println("filePath: $filePath")
            System.out.println("listOfSessions: " + Gson().toJson(listOfSessions))
            var existingSession: SessionModel? = null
            // A match depends on addNewSession storing the folder path as the session root, so the
            // folder must be named by the aggregation id for a duplicate to be found.
            for (session in listOfSessions) {
                if (session.getSessionRootPath() == filePath) {
                    existingSession = session
                    break
                }
            }
            if (existingSession != null) {
                Toast.makeText(this@SessionListActivity, getString(R.string.session_already_exists_d),
                        Toast.LENGTH_SHORT).show()
            } else {
                startDownloading(qrModel)
            }
        }
    }

    /**
     * canonicalPath resolves ".", ".." and symbolic links before the prefix check. The appended
     * separator stops a sibling such as "sessions2" from matching "sessions", and it also rejects
     * the root itself. Any exception counts as outside.
     */
    private fun isInsideRootPath(path: String): Boolean {
        return try {
            val rootPath = File(mRootPath).canonicalPath
            File(path).canonicalPath.startsWith(rootPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Resets the card to a zero state. One second later it expands the card, and only when that
     * expansion ends does downloadingFile wire up the stop icon.
     */
    private fun setupDownloading(qrModel: QRModel?) {
        val tvDownloadingLabel = findViewById(R.id.tvDownloadingLabel) as TextView
        tvDownloadingLabel.setText(getString(R.string.downloading))
        val tvDownloadProgress = findViewById(R.id.tvDownloadProgress) as TextView
        tvDownloadProgress.setText("0%")
        val tvDownloadingSpeed = findViewById(R.id.tvDownloadingSpeed) as TextView
        tvDownloadingSpeed.setText("0 B / S")
        val ivStopDownloading = findViewById(R.id.ivStopDownloading) as MaterialIconView
        ivStopDownloading.setVisibility(View.VISIBLE)
        val progressDownloading = findViewById(R.id.progressDownloading) as ProgressBar
        progressDownloading.setProgress(0)

        Handler().postDelayed({
            showCardDownload(object : CommonUtils.OnAnimCompleteListener {
                override fun onAnimCompleted() {
                    downloadingFile(qrModel)
                }
            })
        }, 1000)
    }

    /**
     * Reads the card's real height on the first layout pass. It then removes the listener so this
     * runs only once, and hides the card until a download shows it.
     */
    private fun calculateViewDimensions() {
        val cardDownload = findViewById(R.id.cardDownload) as CardView
        cardDownload.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                progressCardHeight = (findViewById(R.id.cardDownload) as CardView).height
                (findViewById(R.id.cardDownload) as CardView).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                (findViewById(R.id.cardDownload) as CardView).setVisibility(View.GONE)
            }
        })
    }

    private fun initView() {
        (findViewById(R.id.recyclerViewOfflineSessions) as RecyclerView).setLayoutManager(LinearLayoutManager(this))
        (findViewById(R.id.recyclerViewOfflineSessions) as RecyclerView).setItemAnimator(DefaultItemAnimator())
        // The adapter gets the same list instance and this activity as its click listener.
        sessionListAdapter = SessionListAdapter(currentLearnerPin, listOfSessions, this)
        (findViewById(R.id.recyclerViewOfflineSessions) as RecyclerView).setAdapter(sessionListAdapter)
    }

    /**
     * initView must come first because triggerListDataChanged and the download callbacks use the
     * adapter. The listener is attached before the service is checked, so a running download keeps
     * updating the restored card.
     */
    private fun initData(learnerPin: String) {
        currentLearnerPin = learnerPin
        this@SessionListActivity.initView()
        attachDownloadListener()
        currentQRModel = DownloadSessionService.isDownloadInProgress()
        if (currentQRModel != null) {
            isDownloading = true
            setupDownloading(currentQRModel)
        }
        println("LearnerPin:$learnerPin")
        val sessionsDir = File(mRootPath + "/" + learnerPin)
        if (sessionsDir.exists()) {
            // list is used only to visit each folder name; the lambda's true and the returned
            // array are ignored.
            sessionsDir.list { dir, name ->
                addNewSession(sessionsDir, name)
                true
            }
        }
        triggerListDataChanged()
    }

    /**
     * For sessionsDir .../sessions/1234 and name "42" it reads .../1234/42/42_0.json. Only the
     * first child of the course is added, with the course name, the folder's lastModified as the
     * download time and the folder path as its root. A missing file is skipped, and a parse error,
     * null children or empty children are caught, so a broken folder just doesn't appear.
     */
    internal fun addNewSession(sessionsDir: File, name: String) {
        val sessionJsonFile = File(sessionsDir, "$name/${name}_0.json")
        if (sessionJsonFile.exists()) {
            try {
                val json = sessionJsonFile.readText()
                val courseModel = Gson().fromJson(json, CourseModel::class.java)
                courseModel.childrens!![0].setCourseName(courseModel.courseName)
                courseModel.childrens!![0].setIsDownloadedOn(sessionJsonFile.getParentFile().lastModified())
                courseModel.childrens!![0].setSessionRootPath(sessionJsonFile.getParent())
                listOfSessions.add(courseModel.childrens!![0])
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        }
    }

    /**
     * Any running OfflineSessionActivity is closed first so only one is open, and a failure there
     * is ignored. The new one gets the PIN, the session folder and the session as JSON.
     */
    @Override
    override fun onItemClicked(position: Int, session: SessionModel) {
        if (OfflineSessionActivity.instance != null) {
            try {
                OfflineSessionActivity.instance!!.finishAndRemoveTask()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        val intent = Intent(this@SessionListActivity, OfflineSessionActivity::class.java)
        intent.putExtra("learnerPin", currentLearnerPin)
        intent.putExtra("parent", session.getSessionRootPath())
        intent.putExtra("session", Gson().toJson(session))
        startActivity(intent)
    }

    /**
     * Deletion happens only when the confirm dialog's positive button is pressed.
     */
    @Override
    override fun onItemDeleteClicked(position: Int, session: SessionModel) {
        var msg = getString(R.string.delete_inp)
        msg = String.format(msg, session.getAggregationName())
        ProjectDialog.showDialogWithNoTitle(this, msg, getString(
                R.string.are_sure_you_want_to_delete_session_q), getString(R.string.delete), getString(
                R.string.cancel), object : IConfirmDialogListener {
            override fun onClicked(isPositiveBtn: Boolean) {
                if (isPositiveBtn) {
                    deleteSession(position, session)
                }
            }
        })
    }

    private fun deleteSession(position: Int, session: SessionModel?) {
        val mainHandler = Handler()
        // The dialog cannot be dismissed, so the list cannot change while the delete thread runs;
        // the position captured at click time is still valid when it is removed.
        val pd = ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT)
        pd.setCanceledOnTouchOutside(false)
        pd.setCancelable(false)
        var msg = getString(R.string.deleting_inp_ddd)
        msg = String.format(msg, session!!.getAggregationName())
        pd.setMessage(msg)
        // Files are deleted off the main thread. The list, adapter and database are updated
        // through mainHandler, which was created on the main thread. That posted block cannot run
        // before pd.show() below, because show() finishes first on the same thread.
        Thread(Runnable {
            val filePath = session.getSessionRootPath()
            deleteFilesRecursively(filePath, true)
            mainHandler.post {
                listOfSessions.removeAt(position)
                sessionListAdapter.notifyItemRemoved(position)
                if (listOfSessions.isEmpty()) (findViewById(R.id.tvNoSessionLabel) as TextView).setVisibility(View.VISIBLE)
                ClickerDB.getInstance(this@SessionListActivity).deleteVisitedNode(currentLearnerPin,
                        session.getAggregationId())
                pd.dismiss()
            }
        }).start()
        pd.show()
    }

    /**
     * Works depth-first, deleting children before their parent, because File.delete only removes
     * empty folders. With deleteSelf false the folder is emptied but kept. A path that doesn't
     * exist returns at once.
     */
    internal fun deleteFilesRecursively(path: String, deleteSelf: Boolean) {
        val file = File(path)
        System.out.println("Deleting: " + file.path)
        if (!file.exists())
            return
        if (file.isDirectory) {
            for (child in file.list()!!)
                deleteFilesRecursively(file.path + "/" + child, true)
        }
        // call delete to delete files and empty directory
        if (deleteSelf) {
            file.delete()
        }
    }

    /**
     * Sends "action_stop" with the QR model as JSON, and only while a download is active. On API
     * 26 and up startForegroundService is required for the start, and it obliges the service to
     * call startForeground soon after.
     */
    private fun stopDownloading(qrModel: QRModel?) {
        if (isDownloading) {
            val serviceIntent = Intent(this@SessionListActivity, DownloadSessionService::class.java)
            val bundle = Bundle()
            bundle.putString("action", "action_stop")
            bundle.putString("data", Gson().toJson(qrModel))
            serviceIntent.putExtras(bundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        }
    }

    /**
     * Sends "action_start" in the same way. isDownloading is set at once, so a second scan is
     * blocked before the service reports any progress.
     */
    private fun startDownloading(qrModel: QRModel?) {
        if (!isDownloading) {
            val serviceIntent = Intent(this@SessionListActivity, DownloadSessionService::class.java)
            val bundle = Bundle()
            bundle.putString("action", "action_start")
            bundle.putString("data", Gson().toJson(qrModel))
            serviceIntent.putExtras(bundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
            isDownloading = true
            setupDownloading(qrModel)
        }
    }

    /**
     * The listener is a static field on the service, so only one activity receives updates; a
     * newer activity replaces it and onDestroy clears it.
     */
    private fun attachDownloadListener() {
        DownloadSessionService.fileDownloadProgressListener = (object :
                DownloadSessionService.FileDownloadProgressListener {
            override fun onProgressUpdate(qrModel: QRModel, progress: Int, fileSizeDownloaded: Long, fileSize: Long, speed: String) {
                // From 90% on, the label switches to unzipping, the stop icon is hidden and the
                // speed view shows only the total size.
                if (progress >= 90) {
                    val tvDownloadingLabel = findViewById(R.id.tvDownloadingLabel) as TextView
                    tvDownloadingLabel.setText(getString(R.string.unzipping_ddd))
                    val ivStopDownloading = findViewById(R.id.ivStopDownloading) as MaterialIconView
                    ivStopDownloading.setVisibility(View.INVISIBLE)
                    val tvDownloadingSpeed = findViewById(R.id.tvDownloadingSpeed) as TextView
                    tvDownloadingSpeed.setText(
                            Formatter.formatShortFileSize(this@SessionListActivity, fileSize))
                } else {
                    val tvDownloadingSpeed = findViewById(R.id.tvDownloadingSpeed) as TextView
                    // With 4.5 MB of 10 MB done and speed "1 MB/s", this renders roughly "4.5 MB /
                    // 10 MB    1 MB/s".
                    var msg = "%s / %s    %s"
                    msg = String.format(msg, Formatter.formatShortFileSize(this@SessionListActivity,
                            fileSizeDownloaded), Formatter.formatShortFileSize(this@SessionListActivity, fileSize), speed)
                    tvDownloadingSpeed.setText(msg)
                }

                // "%d%%" renders a progress of 45 as "45%".
                var progressText = "%d%%"
                progressText = String.format(progressText, progress)
                val tvDownloadProgress = findViewById(R.id.tvDownloadProgress) as TextView
                tvDownloadProgress.setText(progressText)
                val progressDownloading = findViewById(R.id.progressDownloading) as ProgressBar
                progressDownloading.setProgress(progress)
            }

            // The session folder is downloadedPath/<session title>, so addNewSession reads
            // <title>/<title>_0.json. The card then shows done at 100% and collapses five seconds
            // later.
            override fun onDownloadComplete(qrModel: QRModel, downloadedPath: String) {
                val ivStopDownloading = findViewById(R.id.ivStopDownloading) as MaterialIconView
                ivStopDownloading.setVisibility(View.VISIBLE)
                val file = File(downloadedPath + "/" + qrModel.getSessionTitle())
                addNewSession(file.getParentFile(), file.getName())
                triggerListDataChanged()
                isDownloading = false
                val progressDownloading = findViewById(R.id.progressDownloading) as ProgressBar
                progressDownloading.setProgress(100)
                val tvDownloadingLabel = findViewById(R.id.tvDownloadingLabel) as TextView
                tvDownloadingLabel.setText(this@SessionListActivity.getString(R.string.done))
                var progressText = "%d%%"
                progressText = String.format(progressText, 100)
                val tvDownloadProgress = findViewById(R.id.tvDownloadProgress) as TextView
                tvDownloadProgress.setText(progressText)
                // Skips collapsing when the card is already at zero height, so it never animates
                // shut twice.
                Handler().postDelayed({ if ((findViewById(R.id.cardDownload) as CardView).getLayoutParams().height != 0) hideCardDownload() }, 5000)
            }

            // Every failure clears isDownloading. A "canceled" error only collapses the card.
            // Other errors show the failure label, blank the numbers, name a full disk when the
            // message says so, and collapse after five seconds.
            override fun onDownloadFailed(qrModel: QRModel, error: String) {
                val ivStopDownloading = findViewById(R.id.ivStopDownloading) as MaterialIconView
                ivStopDownloading.setVisibility(View.VISIBLE)
                isDownloading = false
                if (error == "canceled") {
                    // Only a card at full height collapses; a cancel from the stop icon has already
                    // started collapsing it.
                    if ((findViewById(R.id.cardDownload) as CardView).getLayoutParams().height == progressCardHeight) hideCardDownload()
                } else {
                    val tvDownloadingLabel = findViewById(R.id.tvDownloadingLabel) as TextView
                    tvDownloadingLabel.setText(getString(R.string.download_failed_d))
                    val tvDownloadProgress = findViewById(R.id.tvDownloadProgress) as TextView
                    tvDownloadProgress.setText("")
                    val tvDownloadingSpeed = findViewById(R.id.tvDownloadingSpeed) as TextView
                    tvDownloadingSpeed.setText("")
                    if (error.contains("No space left on device")) {
                        tvDownloadProgress.setText(getString(R.string.no_space_left_on_device))
                    }
                    Handler().postDelayed({ if ((findViewById(R.id.cardDownload) as CardView).getLayoutParams().height != 0) hideCardDownload() }, 5000)
                }
                Log.d("SessionListActivity", "file download error: $error")
            }
        })
    }

    private fun detachDownloadListener() {
        DownloadSessionService.fileDownloadProgressListener = null
    }

    /**
     * Clearing the static listener stops the service from calling into this activity's views after
     * it is destroyed.
     */
    @Override
    protected override fun onDestroy() {
        detachDownloadListener()
        super.onDestroy()
    }

    /**
     * Runs once the card is fully open. A max of 100 matches the percentage values from
     * onProgressUpdate, and the stop icon cancels with this same model.
     */
    internal fun downloadingFile(qrModel: QRModel?) {
        isDownloading = true
        val progressDownloading = findViewById(R.id.progressDownloading) as ProgressBar
        progressDownloading.setMax(100)
        (findViewById(R.id.ivStopDownloading) as MaterialIconView).setOnClickListener { cancelDownloading(qrModel) }
    }

    /**
     * The card collapses at once rather than waiting for the service; the "canceled" failure that
     * follows then finds it below full height and leaves it alone.
     */
    private fun cancelDownloading(qrModel: QRModel?) {
        stopDownloading(qrModel)
        hideCardDownload()
    }

    /**
     * Only ever hides the empty label; deleteSession shows it again when the last session goes.
     * The whole list is then rebound.
     */
    internal fun triggerListDataChanged() {
        if (!listOfSessions.isEmpty()) {
            val tvNoSessionLabel = findViewById(R.id.tvNoSessionLabel) as TextView
            tvNoSessionLabel.setVisibility(View.GONE)
        }
        sessionListAdapter.notifyDataSetChanged()
    }

    /**
     * Animates from 10 to the full height over 300 ms and sets the height to full minus that
     * value; with 150 the card goes from 140 to 0. It stays VISIBLE at zero height, which the
     * callbacks test.
     */
    internal fun hideCardDownload() {
        try {
            val anim = ValueAnimator.ofInt(10, progressCardHeight)
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val animatedValue = valueAnimator.getAnimatedValue() as Int

                    val layoutParams = (findViewById(R.id.cardDownload) as CardView).getLayoutParams()
                    layoutParams.height = progressCardHeight - animatedValue
                    (findViewById(R.id.cardDownload) as CardView).requestLayout()
                }
            })
            anim.setDuration(300)
            anim.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Grows the card from 10 to the full height, for example 10 to 150, over 300 ms. VISIBLE is
     * set on each frame because calculateViewDimensions left the card GONE. The listener must not
     * be null; setupDownloading passes one that calls downloadingFile.
     */
    internal fun showCardDownload(animCompleteListener: CommonUtils.OnAnimCompleteListener?) {
        val anim = ValueAnimator.ofInt(10, progressCardHeight)
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.getAnimatedValue() as Int
                val layoutParams = (findViewById(R.id.cardDownload) as CardView).getLayoutParams()
                layoutParams.height = animatedValue
                (findViewById(R.id.cardDownload) as CardView).requestLayout()
                (findViewById(R.id.cardDownload) as CardView).setVisibility(View.VISIBLE)
            }
        })
        anim.addListener(CommonUtils.getAnimatorListener(animCompleteListener!!))
        anim.setDuration(300)
        anim.start()
    }

    /**
     * Request codes that tell results apart: QR_REQUEST in onActivityResult and the storage code
     * in onRequestPermissionsResult.
     */
    companion object {
        private val QR_REQUEST = 111
        private val REQUEST_WRITE_EXTERNAL_STORAGE = 1122
    }
}
