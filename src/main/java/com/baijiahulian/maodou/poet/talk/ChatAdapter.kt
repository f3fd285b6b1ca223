/*
 * Shows a chat transcript of teacher and student bubbles that grows while text streams in. Callers
 * push each new text state through addOrUpdateMessage, which either rewrites the last bubble or
 * closes it and appends a new one, then notifies RecyclerView. Binding reads the stored text and
 * isEnd flag to show text, a Lottie placeholder for a reply still waiting for text, or nothing.
 * Pads get their own layout variants.
 */
package com.baijiahulian.maodou.poet.talk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R

class ChatAdapter(private val context: Context) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {
    private val tag = "ChatAdapter"
    private val messages = mutableListOf<ChatMessage>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val layoutId = when (viewType) {
            // getItemViewType yields only the two known types, so this teacher fallback is not
            // reached through this adapter.
            VIEW_TYPE_TEACHER -> if (DeviceUtils.isPad(context)) R.layout.item_chat_message_teacher_pad else R.layout.item_chat_message_teacher
            VIEW_TYPE_STUDENT -> if (DeviceUtils.isPad(context)) R.layout.item_chat_message_student_pad else R.layout.item_chat_message_student
            else -> if (DeviceUtils.isPad(context)) R.layout.item_chat_message_teacher_pad else R.layout.item_chat_message_teacher
        }

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ChatViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (messages[position].isTeacher) VIEW_TYPE_TEACHER else VIEW_TYPE_STUDENT
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val message = messages[position]

        // Holders are recycled, so every visibility and alpha is set on each bind rather than left
        // over from an earlier message.
        holder.messageEmptyAnimator.visibility = View.GONE
        holder.messageTextView.apply {
            if (message.isEnd) {
                text = message.message
                holder.messageEmptyAnimator.visibility = View.GONE
            } else if (message.message.isNotEmpty()) {
                text = message.message
                holder.messageEmptyAnimator.visibility = View.GONE
            } else {
                text = ""
                holder.messageEmptyAnimator.visibility = View.VISIBLE
            }
        }

        // 隐藏空消息布局
        if (message.message.isEmpty() && !message.isEnd) {
            // The bubble background stays invisible while the placeholder plays and becomes fully
            // opaque once text arrives or the message ends.
            holder.messageContainer.background.alpha = 0
        } else {
            holder.messageContainer.background.alpha = 255
        }

        if (message.isEnd && message.message.isEmpty()) {
            holder.messageContainer.visibility = View.GONE
        } else {
            holder.messageContainer.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = messages.size

    @Synchronized
    fun addOrUpdateMessage(qIndex: Int, isTeacher: Boolean, message: String, isEnd: Boolean) {
        XLog.d(tag, "addOrUpdateMessage -> qIndex = $qIndex,isTeacher=$isTeacher,isEnd=$isEnd,message=${message}")
        if (messages.isEmpty()) {
            messages.add(ChatMessage(qIndex, message, isTeacher, isEnd))
            notifyItemInserted(messages.size - 1)
        } else if (messages.last().isTeacher == isTeacher && messages.last().qIndex == qIndex) {
            if (messages[messages.size - 1].message != message || messages.last().isEnd != isEnd) {
                messages[messages.size - 1].message = message
                messages[messages.size - 1].isEnd = isEnd
                // The payload goes unread here, so the holder is fully rebound.
                notifyItemChanged(messages.size - 1, "partial_update")
            }
        } else {
            // A new speaker or question first closes the previous bubble so it drops its
            // placeholder, then appends the new entry.
            messages.last().isEnd = true
            notifyItemChanged(messages.size - 1, "partial_update")

            messages.add(ChatMessage(qIndex, message, isTeacher, isEnd))
            notifyItemInserted(messages.size - 1)
        }
    }

    companion object {
        private const val VIEW_TYPE_TEACHER = 1
        private const val VIEW_TYPE_STUDENT = 2
    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        val messageContainer: LinearLayout = itemView.findViewById(R.id.messageContainer)
        val messageEmptyAnimator: LottieAnimationView = itemView.findViewById(R.id.message_empty_animator)
    }
}
