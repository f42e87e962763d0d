/*
 * Moves this app's launcher-started task to the front and removes the calling activity's task.
 */
package mkcl.os.ema.clicker.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context.ACTIVITY_SERVICE
import android.content.Intent

class TaskManager {
     fun navToLauncherTask(activity:Activity) {
        val am = activity.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Bring the launcher task to the front and close this one
        for (task in am.appTasks) {
            // Categories is null when the intent has none; only the first launcher task is used,
            // and with none the activity stays open.
            if (task.taskInfo.baseIntent.categories != null &&
                task.taskInfo.baseIntent.categories!!.contains(Intent.CATEGORY_LAUNCHER)
            ) {
                task.moveToFront()
                activity.finishAndRemoveTask()
                break
            }
        }
    }
}
