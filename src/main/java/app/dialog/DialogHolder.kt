/*
 * Wraps a single Dialog in a public field.
 */
package app.dialog

import android.app.Dialog

class DialogHolder(@JvmField val dialog: Dialog)
