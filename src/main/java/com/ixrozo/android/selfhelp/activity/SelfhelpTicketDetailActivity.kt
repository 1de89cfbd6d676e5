/*
 * Shows one support ticket, chosen by the "TICKET_ID" extra, and lets the user rate it or reply to
 * it with file attachments. Each resume calls loadTicket, which asks the view model and passes a
 * successful result through renderTicket to bindTicket; bindTicket rebuilds the header, the status
 * panel and the list of public comments. A reply takes one of two paths: with pending attachments
 * it runs uploadAttachments, then onAttachmentsUploaded, then sendReply; with none it calls
 * sendReply directly. Both paths end in onReplySubmitted, which clears the input and reloads.
 * attachmentPaths holds the files waiting to go out and is shared by the picker results, the
 * attachment strip and the upload step.
 */
package com.ixrozo.android.selfhelp.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.format.DateUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.shared.common.SimpleTextWatcher
import app.core.common.util.dpToPx
import app.core.feature.file.FileUtils
import lib.core.base.navigation.RechargeViewModel
import com.bumptech.glide.Glide
import com.ixrozo.android.R
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.extension.handleError
import com.ixrozo.android.arch.extension.hideError as hideErrorView
import com.ixrozo.android.arch.extension.hideLoading as hideLoadingView
import com.ixrozo.android.arch.extension.showError as showErrorView
import com.ixrozo.android.arch.extension.showLoading as showLoadingView
import com.ixrozo.android.base.presentation.ActivityUtils
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.recharge.util.setupToolbar
import com.ixrozo.android.selfhelp.SelfhelpViewModel
import com.ixrozo.android.selfhelp.model.TicketDetail
import com.ixrozo.android.selfhelp.model.UploadedAttachment
import com.ixrozo.android.widget.MarqueeTextView
import com.ixrozo.android.widget.RoundedTransformation
import com.ixrozo.android.widget.picker.PhotoPickerDialog
import kotlinx.android.synthetic.main.activity_selfhelp_ticket_detail.*
import kotlinx.android.synthetic.main.item_comment.view.*
import kotlinx.android.synthetic.main.item_photo_attachment_small.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Must be started with the "TICKET_ID" extra, because every load, rating and reply reads that
 * extra from the intent.
 */
class SelfhelpTicketDetailActivity : AppCompatActivity() {

    /**
     * Activity-scoped view model; each call returns an observable of Resource, and this class
     * observes it against its own lifecycle.
     */
    private val ticketService : SelfhelpViewModel by viewModel()

    /**
     * Used only to build the intent started after a rating succeeds.
     */
    private val navigator : RechargeViewModel by inject()

    companion object {
        // The "TICKET_ID" key set here is read back in bindTicket, submitRating, sendReply and
        // loadTicket, so any change to it must match those reads.
        fun createIntent(context : Context, ticketId : String) : Intent {
            return Intent(context, SelfhelpTicketDetailActivity::class.java).apply {
                putExtra("TICKET_ID", ticketId)
            }
        }
    }

    /**
     * Runs on every load, so it first hides both the satisfaction panel and the reply box and
     * later removes old comment views. The status branch below then decides which panel shows.
     */
    private fun bindTicket(ticket : TicketDetail){
        ll_satisfaction?.visibility = View.GONE
        cl_reply?.visibility = View.GONE

        // The title keeps only the part before " - Order", so "Refund - Order 123" becomes
        // "Refund". A subject without that marker is shown whole.
        layout_toolbar?.apply { findViewById<MarqueeTextView>(R.id.tv_toolbar_title)?.text = ticket.ticket.subject.substringBefore(" - Order") }
        layout_toolbar?.apply { findViewById<MarqueeTextView>(R.id.tv_toolbar_subtitle)?.text = "Tiket #" + intent.getStringExtra("TICKET_ID") }

        // An empty orderId and the literal text "null" are both treated as no order, and the
        // subject is shown instead.
        if (ticket.ticket.orderId.isNotEmpty() && ticket.ticket.orderId!="null"){
            tv_order_id?.text = "Order ID #"+ticket.ticket.orderId
        }else{
            tv_order_id?.text = ticket.ticket.subject
        }
        // Joins the two parts returned by formatDate as "first (second)".
        tv_created_date?.text = ActivityUtils.formatDate(ticket.ticket.createdAt, this).first + " (" + ActivityUtils.formatDate(ticket.ticket.createdAt, this).second + ")"

        tv_status?.setTextStatusTicket(ticket.ticket.status)
        // "solved" shows the rating panel with its buttons, "closed" shows the panel with a
        // closing message and no buttons, and any other status shows the reply box.
        if (ticket.ticket.status == "solved"){
            ll_satisfaction?.visibility = View.VISIBLE
            tv_agree?.setOnClickListener { submitRating("good") }
            tv_disagree?.setOnClickListener { submitRating("bad") }

            // A custom field matching support_rating_id with a value other than "null" means a
            // rating already exists, so the thank-you text replaces the question and the buttons
            // are hidden. A null field list skips this check.
            ticket.ticket.customFields?.forEach { ticketField ->
                if (ticketField.id == getString(R.string.support_rating_id) && ticketField.value!="null"){
                    tv_label_satisfaction.text = "Terima kasih! Penilaian dari Anda sangat berharga bagi kami untuk menjadi lebih baik lagi ke depannya."
                    tv_agree.visibility = View.GONE
                    tv_disagree.visibility = View.GONE
                }
            }
        }else if (ticket.ticket.status == "closed"){
            ll_satisfaction?.visibility = View.VISIBLE
            tv_label_satisfaction?.text = "Tiket ini kami tutup karena masalah sudah terselesaikan. Terimakasih telah menghubungi kami."
            tv_agree?.visibility = View.GONE
            tv_disagree?.visibility = View.GONE
        }
        else {
            cl_reply?.visibility = View.VISIBLE
        }

        // Old comment views are removed first, because bindTicket runs again on every reload and
        // would otherwise add duplicates.
        ll_comments?.removeAllViews()
        ticket.comments?.forEach { ticketComment ->
            if(ticketComment.isPublic) {
                val commentView = layoutInflater.inflate(R.layout.item_comment, null)
                val llAttach = commentView.findViewById<LinearLayout>(R.id.ll_attach)

                // Uses minute resolution and a one-week cutoff: comments from the last week get a
                // relative time, and older ones get a date.
                commentView.tv_date.text =
                    DateUtils.getRelativeDateTimeString(this, ticketComment.createdAt.millis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0)
                commentView.wv_content?.settings?.javaScriptEnabled = false
                commentView.wv_content?.settings?.defaultFontSize = 14

                // A mailto link opens an email compose screen addressed to the parsed recipient,
                // and an http or https link opens outside the app. Both return true so the WebView
                // does not navigate. Any other URL returns false and loads inside the WebView.
                commentView.wv_content?.webViewClient = object : WebViewClient(){
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        url?.let{
                            if (url.startsWith("mailto:")){
                                val mailTo = MailTo.parse(url)
                                val i = Intent(Intent.ACTION_SENDTO)
                                i.data = Uri.parse("mailto:")
                                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                                startActivity(i)
                                return true
                            }else if (url.startsWith("http://") || url.startsWith("https://")){
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                return true
                            }
                        }
                        return false
                    }
                }

                // Requester comments get white text so it stays readable on the blue background
                // set below.
                val textColor = if (ticketComment.authorId == ticket.ticket.requesterId) "white" else "black"

                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Wraps the comment HTML in a page that links the asset stylesheet and sets the
                // text color. htmlBody is inserted as it is.
                val data =
                    String.format(
                        "<HTML><HEAD><LINK href='%s' type='text/css' rel='stylesheet'/></HEAD><body style='color: %s;'>%s</body></HTML>",
                        "file:///android_asset/help_center_article_style.css",
                        textColor,
                        ticketComment.htmlBody)
                // Relative links and image sources in the comment resolve against the zendesk_url
                // base.
                commentView.wv_content?.loadDataWithBaseURL(getString(R.string.zendesk_url), data, "text/html", "UTF-8", null)

                // Comments by the ticket requester sit on the right in blue, the others on the left in white
                if (ticketComment.authorId == ticket.ticket.requesterId){
                    commentView.wv_content.setBackgroundColor(ContextCompat.getColor(this, R.color.blue))
                    commentView.cl_content.setBackgroundResource(R.drawable.shape_blue_round)
                    commentView.ll_main.gravity = Gravity.RIGHT
                    commentView.tv_date.gravity = Gravity.RIGHT
                    // The 60dp left padding for requester comments and the 56dp right padding for
                    // others keep each bubble off the opposite edge.
                    commentView.ll_main.setPadding(dpToPx(60, this).toInt(), 0, 0, 0)
                    params.gravity = Gravity.RIGHT
                }else{
                    commentView.wv_content.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    commentView.cl_content.setBackgroundResource(R.drawable.shape_white_rect)
                    commentView.ll_main.gravity = Gravity.LEFT
                    commentView.tv_date.gravity = Gravity.LEFT
                    commentView.ll_main.setPadding(0, 0, dpToPx(56, this).toInt(), 0)
                    params.gravity = Gravity.LEFT
                }
                // The attachment row is aligned to the same side as its bubble.
                llAttach.layoutParams = params

                // Each attachment becomes a thumbnail. Images show a preview and open full screen
                // on tap, and other types show a file icon with the name and are downloaded on
                // tap.
                ticketComment.attachments?.forEach { commentAttachment ->
                    val itemPhotoSmall = layoutInflater.inflate(R.layout.item_photo_attachment_small, null)
                    val ivPhoto = itemPhotoSmall.iv_photo
                    val ivFile = itemPhotoSmall.iv_file
                    val tvFile = itemPhotoSmall.tv_file

                    ivPhoto.setOnClickListener {
                        // Matches any content type containing "image", such as "image/png".
                        if (commentAttachment.contentType.contains("image")) {
                            val dialog = Dialog(this)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.item_preview_image)

                            val ivPreview = dialog.findViewById<ImageView>(R.id.iv_preview)
                            val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
                            ivClose?.setOnClickListener { dialog.dismiss() }

                            Glide.with(this).load(commentAttachment.contentUrl).into(ivPreview)

                            dialog.show()
                        } else {
                            downloadFile(commentAttachment.contentUrl, commentAttachment.fileName)
                        }
                    }

                    if (commentAttachment.contentType.contains("image")) {
                        Glide.with(this)
                            .load(commentAttachment.contentUrl)
                            .placeholder(R.color.black12)
                            .bitmapTransform(RoundedTransformation(this, dpToPx(4, this)))
                            .into(ivPhoto)
                    } else {
                        ivFile.visibility = View.VISIBLE
                        tvFile.visibility = View.VISIBLE
                        tvFile.text = commentAttachment.fileName
                        ivPhoto.setImageResource(R.drawable.bg_grey_rect)
                        ivFile.setImageResource(R.drawable.ic_common_activity_choosefile_gray)
                    }
                    llAttach.addView(itemPhotoSmall)
                }

                ll_comments?.addView(commentView)

                // A 1dp divider follows each public comment. Private comments get neither a view
                // nor a divider.
                val viewLine = View(this)
                viewLine.layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1, this).toInt())
                viewLine.setBackgroundColor(ContextCompat.getColor(this, R.color.grayLight))
                ll_comments?.addView(viewLine)
            }
        }
    }

    /**
     * Sends "good" or "bad" with an empty third argument. A success reloads the ticket and opens
     * the navigator's screen.
     */
    private fun submitRating(rating: String){
        val id = intent.getStringExtra("TICKET_ID")
        ticketService.rateTicket(id, rating, "").observe(this, Observer { resource ->
            when (resource) {
                is Resource.Success -> { onRatingSubmitted() }
                is Resource.Failure -> {
                    handleError(resource.error) { onRatingFailed() }
                }
                is Resource.Loading -> {
                    // Rating, reply and upload all show their progress in the same infoDialog.
                    infoDialog.setLoading(resource.isLoading)
                }
            }
        })
    }

    /**
     * list holds the upload tokens and is empty when nothing is attached. The reply text is read
     * at call time, so after an upload the current text is sent.
     */
    private fun sendReply(list: List<String>) {
        val ticketId = intent.getStringExtra("TICKET_ID").toString()
        ticketService.replyTicket(ticketId, et_reply?.text.toString(), list).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Success -> { onReplySubmitted() }
                is Resource.Failure -> {
                    handleError(resource.error) { onReplyFailed() }
                }
                is Resource.Loading -> {
                    infoDialog.setLoading(resource.isLoading)
                }
            }
        })
    }

    /**
     * First step of a reply with files. A success hands the upload results to
     * onAttachmentsUploaded, which then calls sendReply.
     */
    private fun uploadAttachments() {
        ticketService.uploadFiles(attachmentPaths as ArrayList<String>).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Success -> { onAttachmentsUploaded(resource.data) }
                is Resource.Failure -> { handleError(resource.error) { onUploadFailed() } }
                is Resource.Loading -> { infoDialog.setLoading(resource.isLoading) }
            }
        })
    }

    /**
     * With write permission, the download starts and a toast appears. Without it, permission is
     * requested with code 10002 and nothing is downloaded on this tap.
     */
    private fun downloadFile(url: String, fileName: String) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            FileUtils.download(this, url, fileName)
            Toast.makeText(this, "Mengunduh berkas...", Toast.LENGTH_SHORT).show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                10002
            )
        }
    }

    /**
     * Local paths waiting to be sent. addAttachment adds to it, the delete icon removes from it,
     * onReplySubmitted clears it, and uploadAttachments reads it.
     */
    private var attachmentPaths: MutableList<String> = mutableListOf()

    /**
     * Rebuilds the strip from the list, so the views on screen always match attachmentPaths.
     */
    private fun refreshAttachmentList() {
        ll_attachments?.removeAllViews()
        attachmentPaths.forEach { ll_attachments?.addView(createAttachmentView(it)) }
    }

    /**
     * While loading, a placeholder layout covers fl_main. On failure an error view appears whose
     * retry hides it and calls loadTicket again.
     */
    private fun loadTicket() {
        ticketService.getTicketDetail(intent.getStringExtra("TICKET_ID").toString()).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Success -> { renderTicket(resource.data) }
                is Resource.Failure -> {
                    handleError(resource.error){
                        fl_main.showErrorView { onRetry { fl_main.hideErrorView(); loadTicket() } }
                    }
                }
                is Resource.Loading -> {
                    if (resource.isLoading) fl_main.showLoadingView(R.layout.layout_loading_default_list)
                    else fl_main.hideLoadingView()

                }
            }
        })
    }

    /**
     * The delete icon removes the first entry equal to path and rebuilds the strip.
     */
    private fun createAttachmentView(path: String): View {
        val view = layoutInflater.inflate(R.layout.item_photo_attachment_small, null)

        val ivPhoto = view.iv_photo
        val ivDelete = view.iv_photo_delete
        val ivFile = view.iv_file
        val tvFile = view.tv_file

        ivDelete.visibility = View.VISIBLE
        ivDelete.setOnClickListener {
            attachmentPaths.remove(path)
            refreshAttachmentList()
        }

        // Takes the text from the last dot onward, so "/x/photo.jpg" gives ".jpg" and a path with
        // no dot gives "". The match is case-sensitive, so ".JPG" takes the file branch.
        val fileExt = if (path.lastIndexOf(".") >= 0) path.substring(path.lastIndexOf(".")) else ""
        if (fileExt in listOf(".jpg", ".png", ".bmp", ".gif", ".webp")) {
            Glide.with(this)
                .load(path)
                .bitmapTransform(RoundedTransformation(this, dpToPx(4, this)))
                .into(ivPhoto)
        } else {
            ivFile.visibility = View.VISIBLE
            tvFile.visibility = View.VISIBLE
            tvFile.text = File(path).name
            ivPhoto.setImageResource(R.drawable.bg_grey_rect)
            ivFile.setImageResource(R.drawable.ic_common_activity_choosefile_gray)
        }

        return view
    }

    private fun isFileSizeAllowed(path: String): Boolean {
        // Size is counted in whole kilobytes against 10240. A file of 10,485,759 bytes is 10239 KB
        // and passes; one of 10,485,760 bytes is 10240 KB and fails.
        val sizeKb = File(path).length() / 1024
        return sizeKb < (1024 * 10) // 10MB
    }

    /**
     * The scroll to the bottom is posted so it runs after the new comment views have been laid
     * out, which brings the latest comment into view.
     */
    private fun renderTicket(ticket: TicketDetail) {
        bindTicket(ticket)
        nsv_main?.post { nsv_main?.fullScroll(View.FOCUS_DOWN) }
    }


    /**
     * Created lazily on first use and shared by every request that reports loading.
     */
    private val infoDialog: LoadingDialog by lazy { LoadingDialog(this) }

    /**
     * Dismisses the picker after adding. refreshAttachmentList then rebuilds the strip from
     * attachmentPaths.
     */
    private fun addAttachment(path: String) {
        ll_attachments?.addView(createAttachmentView(path))
        attachmentPaths.add(path)
        attachmentPicker.dismiss()
        refreshAttachmentList()
    }

    /**
     * 10001 takes the photo path captured by the picker, and 10003 turns the returned uri into a
     * path. An oversized file is deleted and a toast is shown. Results other than RESULT_OK are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10001 -> if (resultCode == Activity.RESULT_OK) {
                if (isFileSizeAllowed(attachmentPicker.getCapturedPhotoPath())) addAttachment(attachmentPicker.getCapturedPhotoPath())
                else {
                    attachmentPicker.deleteCapturedPhoto()
                    Toast.makeText(this, "Berkas yang diunggah tidak boleh melebihi 10MB. Silakan coba lagi.", Toast.LENGTH_SHORT).show()
                }
            }
            10003 -> if (resultCode == Activity.RESULT_OK) {
                data?.data?.let { uri ->
                    val path = FileUtils.getPathFromUri(this, uri)
                    if (isFileSizeAllowed(path)) {
                        // The path helper can return a message in place of a path; when it does,
                        // that same message is shown as a toast.
                        if (path != "Berkas tidak ditemukan") addAttachment(path)
                        else Toast.makeText(this, path, Toast.LENGTH_SHORT).show()
                    } else {
                        attachmentPicker.deletePickedFile()
                        Toast.makeText(this, "Berkas yang diunggah tidak boleh melebihi 10MB. Silakan coba lagi.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Created lazily. Its captured-photo path is read back in onActivityResult.
     */
    private val attachmentPicker: PhotoPickerDialog by lazy {
        PhotoPickerDialog(this)
    }

    /**
     * Only wires up listeners. The first load happens in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selfhelp_ticket_detail)
        setupToolbar(toolbar)

        iv_attach?.setOnClickListener {
            attachmentPicker.show()
        }
        iv_send?.setOnClickListener {
            // Does nothing while the reply box is empty. Otherwise it uploads pending attachments
            // first, or sends the reply with no tokens.
            if ((et_reply?.text.toString().length > 0)) {
                if (attachmentPaths.isNotEmpty()) uploadAttachments()
                else sendReply(listOf())
            }
        }
        // The send icon turns colored only when the trimmed text is not empty.
        et_reply?.addTextChangedListener(object: SimpleTextWatcher(){
            override fun afterTextChanged(dataChanged: Editable?) {
                val data = dataChanged.toString()
                if (data.trim().isNotEmpty()) iv_send?.setImageResource(R.drawable.ic_common_action_send_color)
                else iv_send?.setImageResource(R.drawable.ic_common_action_send_gray)
            }
        })

        // The pull indicator is turned off at once, because loadTicket shows its own loading view.
        srl_main?.setOnRefreshListener {
            srl_main?.isRefreshing = false
            loadTicket()
        }
    }

    /**
     * The toolbar home button acts as back. Other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId){
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Reloads each time the screen returns to the foreground, including after the picker or a
     * download.
     */
    override fun onResume() {
        super.onResume()
        loadTicket()
    }

    /**
     * Reached through handleError when submitting a rating fails.
     */
    fun onRatingFailed() {
        Toast.makeText(this, "Gagal mengirim rating", Toast.LENGTH_SHORT).show()
    }

    fun onReplyFailed() {
        Toast.makeText(this, "Gagal mengirim balasan", Toast.LENGTH_SHORT).show()
    }

    fun onUploadFailed() {
        Toast.makeText(this, "Gagal mengunggah berkas", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reloads the ticket first, then starts the navigator's screen.
     */
    fun onRatingSubmitted() {
        loadTicket()
        startActivity(navigator.createIntent(this))
    }

    /**
     * Clears the text and pending attachments, then reloads so the new comment appears.
     */
    fun onReplySubmitted() {
        et_reply?.text?.clear()
        attachmentPaths.clear()
        refreshAttachmentList()
        // Captured photos live under the app's external Pictures directory. Once the reply has gone
        // out they are no longer needed, so the whole directory is removed. A failed delete is ignored.
        getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.deleteRecursively()
        loadTicket()
    }

    /**
     * Collects one token per upload, in the same order as the list. A null upload or token is
     * added as the text "null" by toString.
     */
    fun onAttachmentsUploaded(viewModel: List<UploadedAttachment>) {
        val uploadedFileIds = mutableListOf<String>()
        for (i in viewModel.indices)
            uploadedFileIds.add(viewModel[i].upload?.token.toString())

        sendReply(uploadedFileIds)
    }

}
