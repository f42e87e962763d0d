/*
 * Builds the row views for a tree of SessionModel values and keeps one leaf styled as playing.
 * createNodeView inflates a row, indents it by level, picks its icon and attaches a child TreeNode
 * with its own holder for each child model, so the tree grows one level per holder. Clicking a
 * leaf first collapses the nodes above the previously playing node that its path does not share
 * with the clicked one. It then tells OfflineSessionActivity's listener to unset the old playing
 * path and set the new one. currentPlayingNode in the companion is shared by all holders, and the
 * shown code only reads it.
 */
package mkcl.os.ema.clicker.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.offline.models.SessionModel
import mkcl.os.ema.clicker.ui.activities.OfflineSessionActivity

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

/**
 * One holder per tree node; createNodeView must run before toggle, because toggle reads treeNode.
 */
class TreeItemHolder(context: Context?) : TreeNode.BaseNodeViewHolder<SessionModel?>(context) {
    lateinit var rootView: View
    /**
     * Assigned in createNodeView; toggle and checkIsPlayingNode read it and fail if it is still
     * unset.
     */
    lateinit var treeNode: TreeNode

    override fun createNodeView(node: TreeNode?, value: SessionModel?): View {
        val inflater = LayoutInflater.from(context)
        rootView = inflater.inflate(R.layout.item_session_tree_node, null, false)

        treeNode = node!!
        setTreeAlignment(node, value, rootView)
        // Children are attached before the click listener is set, and each child gets its own
        // holder.
        prepareChildNodes(value!!, node)
        handleCurrentNode(rootView, node, value)
        return rootView
    }

    private fun handleCurrentNode(view: View, node: TreeNode, value: SessionModel?) {
        val sessionModel = value!!
        val aggrTitle = view.findViewById<TextView>(R.id.tvTreeNodeTitle)
        aggrTitle.text = sessionModel.aggregationName
        node.setClickListener(object : TreeNode.TreeNodeClickListener {

            override fun onClick(clickedNode: TreeNode, data: Any?) {
                // Only models whose childrens is null react to clicks; a model with an empty list
                // is not treated as a leaf here.
                if (sessionModel.childrens == null) {
                    if (currentPlayingNode != null) {
                        // Example: playing "a:b:c" against clicked "a:b:d" reversed gives [c,b,a]
                        // and [d,b,a], which differ at once, so 3 levels are collapsed.
                        val noOfLevelsToCollapse = getNoOfLevelsToCollapse(node)
                        collapsePreviousNode(currentPlayingNode, noOfLevelsToCollapse)
                        // The old path is unset before the new one is set, so at most one playing
                        // flag is raised per click.
                        OfflineSessionActivity.treeViewEventListener.setPlayingNode(currentPlayingNode!!.path, false)
                    }
                    OfflineSessionActivity.treeViewEventListener.setPlayingNode(node.path, true)
                }
            }
        })
    }

    /**
     * Icon and styling are rebuilt from the node's current expanded state and model, so nothing is
     * cached between calls.
     */
    override fun toggle(active: Boolean) {
        val value = treeNode.value as SessionModel
        setTreeNodeIcon(treeNode,value,view)
        checkIsPlayingNode()
    }

    private fun checkIsPlayingNode() {
        val value = treeNode.value as SessionModel
        // Playing rows get a red bold title; all other rows get a grey normal title.
        val color = Color.parseColor(if (value.playing) "#EC5252" else "#505763")
        val tvTreeNodeTitle = view.findViewById<TextView>(R.id.tvTreeNodeTitle)
        tvTreeNodeTitle.setTextColor(color)
        tvTreeNodeTitle.setTypeface(tvTreeNodeTitle.typeface, if (value.playing) Typeface.BOLD else Typeface.NORMAL);

        // A leaf shows the playing icon whenever it plays; a parent shows it only while collapsed,
        // when its children are hidden.
        if(treeNode.children == null || treeNode.children.isEmpty()){
            if(value.playing){
                view.findViewById<MaterialIconView>(R.id.ivPlayingIcon).visibility = View.VISIBLE
            }else{
                view.findViewById<MaterialIconView>(R.id.ivPlayingIcon).visibility = View.GONE
            }
        }else{
            if(!treeNode.isExpanded && value.playing){
                view.findViewById<MaterialIconView>(R.id.ivPlayingIcon).visibility = View.VISIBLE
            }else{
                view.findViewById<MaterialIconView>(R.id.ivPlayingIcon).visibility = View.GONE
            }
        }

    }


    private fun prepareChildNodes(value: SessionModel,node: TreeNode) {
        if (value.childrens != null) {
            if(value.childrens.size > 1){
                // sortBy reorders the model's own list in place, so the model keeps the ordinality
                // order afterwards.
                value.childrens.sortBy { it.ordinality }
            }
            for (childNodeModel in value.childrens) {
                val childNode = TreeNode(childNodeModel).setViewHolder(TreeItemHolder(context))
                node.addChild(childNode)
            }
        }
    }

    private fun setTreeAlignment(node: TreeNode, nodeModel: SessionModel?, view: View) {
        // Levels 0 and 1 keep the layout's margin; deeper rows get pad_20 times the level, so
        // level 3 gets 60 px if pad_20 resolves to 20 px.
        if (node.level > 1) {
            val ivTreeNodeIcon = view.findViewById<MaterialIconView>(R.id.ivTreeNodeIcon)
            val params=ivTreeNodeIcon.layoutParams as LinearLayout.LayoutParams
            params.setMargins(context!!.resources.getDimension(R.dimen.pad_20)
                .toInt() * node.level, 0, 0, 0)
            view.findViewById<MaterialIconView>(R.id.ivTreeNodeIcon).layoutParams = params
        }
        setTreeNodeIcon(node,nodeModel,view)
    }

    private fun setTreeNodeIcon(node: TreeNode,nodeModel: SessionModel?,view: View) {
        // Only a model with a non-empty childrens list gets a chevron, down when expanded and
        // right when collapsed; all others get the book icon.
        if (nodeModel!!.childrens != null && !nodeModel.childrens.isEmpty()) {
            if (node.isExpanded) {
                view.findViewById<MaterialIconView>(R.id.ivTreeNodeIcon)
                    .setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_DOWN)
            } else {
                view.findViewById<MaterialIconView>(R.id.ivTreeNodeIcon)
                    .setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_RIGHT)
            }
        } else {
            view.findViewById<MaterialIconView>(R.id.ivTreeNodeIcon)
                .setIcon(MaterialDrawableBuilder.IconValue.BOOK_OPEN)
        }
    }

    companion object {
        var currentPlayingNode: TreeNode? = null

        // Counts the path segments of the playing node, compared from the end, that differ from the given node's path
        fun getNoOfLevelsToCollapse(nextNode: TreeNode): Int {
            var count = 0
            val playingPath = currentPlayingNode!!.path.split(":").reversed()
            val nextPath = nextNode.path.split(":").reversed()
            count = playingPath.size
            for (i in playingPath.indices) {
                // When the clicked path has fewer segments, the index throws and the loop ends
                // with the count reached so far.
                try {
                    if (playingPath[i] == nextPath[i])
                        count--
                    else
                        break
                } catch (ex: Exception) {
                    break
                }
            }
            return count
        }

        fun collapsePreviousNode(previousNode: TreeNode?, count: Int) {
            // Walks up the parent chain count times, collapsing each node, so count must not
            // exceed the number of nodes from previousNode to the root.
            if (count > 0) {
                OfflineSessionActivity.treeViewEventListener.collapseNode(previousNode!!)
                collapsePreviousNode(previousNode.parent, count - 1)
            }
        }

    }

}
