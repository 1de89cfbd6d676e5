/*
 * Base screen for a form split into documents: a subclass supplies the description text and the
 * submit action, and feeds the list through adapter.setItems. onCreate fills the description,
 * attaches the adapter and wires the submit button, which starts disabled, so enabling it is left
 * to the subclass. Taps on a row go to whatever listener is passed to setOnItemClick.
 */
package com.ixrozo.android.form.group.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.android.R
import com.ixrozo.android.base.presentation.IxrozoButton
import dagger.android.support.DaggerAppCompatActivity

/**
 * A form's documents (groups of fields) to fill, each filled or not, under a [getDescription], and
 * a submit button that runs [observeSubmit].
 */
abstract class GroupActivity : DaggerAppCompatActivity() {

    /** One document; [isComplete] when the server already holds it, so that there is nothing to send. */
    data class Document(val groupId: Int, val title: String, val isRequired: Boolean, val isFilled: Boolean, val isComplete: Boolean = false) {
        /** Ready to send: filled, or not required. */
        fun isValid() = !isRequired || isFilled
    }

    /**
     * Created with the activity, before onCreate, and attached to the list in onCreate, so
     * subclasses can give it items and a click listener through this field.
     */
    protected val adapter = DocumentAdapter()

    abstract fun getDescription(): String

    abstract fun observeSubmit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)
        findViewById<TextView>(R.id.tv_group_description).text = getDescription()
        findViewById<RecyclerView>(R.id.rv_group).adapter = adapter
        findViewById<IxrozoButton>(R.id.btn_submit).apply {
            setText(getString(R.string.label_group_submit))
            isEnabled = false
            setOnClickListener { observeSubmit() }
        }
    }

    class DocumentAdapter : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {

        private var items: List<Document> = emptyList()
        private var onItemClick: (Document) -> Unit = {}

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setItems(items: List<Document>) {
            this.items = items
            notifyDataSetChanged()
        }

        fun setOnItemClick(listener: (Document) -> Unit) {
            onItemClick = listener
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_field, parent, false))

        /**
         * The status checks isRequired first: an optional document always shows the optional
         * label, filled or not, and isComplete plays no part here.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.status.setText(
                when {
                    !item.isRequired -> R.string.label_field_optional
                    item.isFilled -> R.string.label_field_filled
                    else -> R.string.label_field_empty
                }
            )
            // Set again on each bind, so a reused holder reports the document it now shows, not an
            // earlier one.
            holder.itemView.setOnClickListener { onItemClick(item) }
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_field_title)
            val status: TextView = view.findViewById(R.id.tv_field_status)
        }
    }
}
