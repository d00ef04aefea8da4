/*
 * Supplies a bottom-sheet dialog fragment whose dialog is built with the BottomSheetDialogTheme
 * style, and uses that same theme for both getTheme and onCreateDialog.
 */
package sticker.maker

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RoundedBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }
}
