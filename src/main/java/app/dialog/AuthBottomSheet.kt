/*
 * Shows a full-screen bottom sheet built from an AuthEvent. It loads a logo from logoUrl, shows
 * the event's message and its required fields, and wires the dismiss and OK views to the caller's
 * callbacks.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.sdk.bridge.params.AuthEvent
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

class AuthBottomSheet(
    private val logoUrl: String,
    private val authEvent: AuthEvent,
    context: Context
) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    /**
     * Both listeners are read only in onCreate, so they must be set before the dialog is first
     * shown; later assignments are not applied.
     */
    var onDismissListener: ((View) -> Unit)? = null
    var onOkListener: ((View) -> Unit)? = null

    private var dismissView: View? = null
    private var okView: View? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_base_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val message = findViewById<TextView>(R.id.message)
        val requiredFieldsTV = findViewById<TextView>(R.id.fields)
        val logo = findViewById<ImageView>(R.id.logo)

        Picasso.get().load(logoUrl)
            .placeholder(R.drawable.garmevia_users)
            .into(logo)
        //set values
        message?.text = authEvent.message
        val requiredFields = authEvent.requiredFields

        // A null list hides the fields view, while an empty list still shows the header text
        // followed by an empty line.
        if (requiredFields == null)
            requiredFieldsTV?.visibility = View.GONE
        else {
            // Joins the fields with commas, so ["email", "phone"] becomes "email, phone".
            var fields = ""
            requiredFields.forEachIndexed { i, field ->
                fields = if (i == 0) field else "$fields, $field"
            }
            requiredFieldsTV?.text = "${context.getString(R.string.garmevia_auth_required_fields_text)}\n$fields"
        }

        dismissView = findViewById(R.id.dismiss_view)
        // With no listener set, this passes null and no click listener is attached.
        dismissView?.setOnClickListener(onDismissListener?.let { FunctionClickListener(it) })
        okView = findViewById(R.id.ok)
        okView?.setOnClickListener(onOkListener?.let { FunctionClickListener(it) })
    }

}
