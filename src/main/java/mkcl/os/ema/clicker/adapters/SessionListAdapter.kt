/*
 * Fills each list row with a downloaded session's title, course, how long ago it was downloaded,
 * and a start or continue label. The label depends on the learner's visited-node record in
 * ClickerDB, which is created the first time a row is bound if none exists. Taps on the row and on
 * its delete icon go to the caller's OnItemClickListener.
 */
package mkcl.os.ema.clicker.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.offline.models.SessionModel
import mkcl.os.ema.clicker.rest.models.response.VisitedNode
import mkcl.os.ema.clicker.utils.ClickerDB
import net.steamcrafted.materialiconlib.MaterialIconView

class SessionListAdapter(

    private val learnerPin: String,
    private var sessionList: ArrayList<SessionModel>,
    private val onItemClickListener: OnItemClickListener

) : RecyclerView.Adapter<SessionListAdapter.SessionItemHolder>() {

    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind, so the non-null
     * assertions in onBindViewHolder depend on that order.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionItemHolder {

        context = parent.context
        return SessionItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_session, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: SessionItemHolder, position: Int) {

        val sessionModel = this.sessionList[holder.adapterPosition]

        // Progress is looked up by learner pin and the session's aggregation id, so each learner
        // keeps separate progress for each session.
        var visitedNode = ClickerDB.getInstance(this.context).getVisitedDetails(

            learnerPin,
            sessionModel.aggregationId
        )

        if (visitedNode == null) {

            // A new record has no path and holds the current time plus 60000 ms. Saving it means
            // later binds find this record instead of making another.
            visitedNode = VisitedNode(

                sessionModel.aggregationId,
                null,
                Date().time + 1 * 60000
            )

            ClickerDB.getInstance(this.context).addOrUpdateVisitedNode(learnerPin, visitedNode)

        }


        println(visitedNode.lastVisitedPath)

        // A null or whitespace-only path shows the start label. Any other path shows the continue
        // label.
        if (visitedNode.lastVisitedPath.isNullOrBlank()) {

            holder.itemView.findViewById<TextView>(R.id.tvSessionContinueLabel).text = this.context!!.getString(
                R.string.start_session
            )

        } else {

            holder.itemView.findViewById<TextView>(R.id.tvSessionContinueLabel).text = this.context!!.getString(
                R.string.continue_session
            )
        }
        holder.itemView.findViewById<TextView>(R.id.tvSessionTitle).text = sessionModel.aggregationName
        holder.itemView.findViewById<TextView>(R.id.tvSessionSubTitle).text =
            sessionModel.courseName

        val downloadedOn = sessionModel.isDownloadedOn

        // Gives the download time relative to now in abbreviated form, at a resolution of seconds.
        // For example, a session downloaded 120000 ms ago shows roughly as 2 minutes ago.
        val downloadedOnString = DateUtils.getRelativeTimeSpanString(
            downloadedOn,
            Calendar.getInstance().timeInMillis,
            DateUtils.SECOND_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        )

        holder.itemView.findViewById<TextView>(R.id.tvSessionDownloadedOn).text =
            downloadedOnString
        holder.rootView.findViewById<RelativeLayout>(R.id.rlSessionItem).setOnClickListener {
            // adapterPosition is read at tap time, not at bind time, so the index passed on
            // reflects any later inserts or removals.
            onItemClickListener.onItemClicked(holder.adapterPosition, sessionModel)
        }
        holder.itemView.findViewById<MaterialIconView>(R.id.ivSessionDeleteIcon).setOnClickListener {
            onItemClickListener.onItemDeleteClicked(holder.adapterPosition, sessionModel)
        }

    }


    override fun getItemCount(): Int = sessionList.size

    inner class SessionItemHolder(internal var rootView: View) :
        RecyclerView.ViewHolder(rootView)

    /**
     * Both callbacks get the holder's current adapter position and the session that was bound to
     * that row.
     */
    interface OnItemClickListener {

        fun onItemClicked(position: Int, session: SessionModel)
        fun onItemDeleteClicked(position: Int, session: SessionModel)
    }
}
