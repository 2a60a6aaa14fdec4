/*
 * Asks for an MPLA card number and posts it with the signed-in e-mail through
 * MPLARepository.createCard. On success it calls cardCreated on the parent fragment with the
 * handle; otherwise it shows an OK dialog with the server's error. The dialog must be shown from a
 * fragment's child fragment manager, because OK looks up requireParentFragment.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog

interface MplaCardPickerDialogFragmentDelegate {
    fun cardCreated(handleId: String)
}

/** Asks for a card number, creates the card at the services API and hands its handle to the parent fragment. */
class MplaCardPickerDialogFragment : DialogFragment() {
    companion object {
        fun showDialog(fragmentManager: FragmentManager) = MplaCardPickerDialogFragment().show(fragmentManager, "MplaCardPicker")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cardNumber = EditText(requireContext()).apply {
            setHint(R.string.card_number)
            // Shows a number keypad only. The text is sent as typed, even when it is empty.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.mpla_card)
                .setView(cardNumber)
                .setPositiveButton(R.string.ok) { _, _ -> createCard(requireParentFragment(), cardNumber.text.toString()) }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    /** The dialog is gone when the answer comes, so the parent observes it. */
    private fun createCard(parent: Fragment, cardNumber: String) {
        // With nobody signed in, the e-mail is sent as an empty string.
        MPLARepository.createCard(FirebaseAuthUtils.email ?: "", cardNumber).observeOnceWhenFinished(parent.viewLifecycleOwner) { resource ->
            when (resource.status) {
                // A parent that isn't the delegate drops the result, and a missing handle is
                // passed as an empty string.
                Status.SUCCESS -> (parent as? MplaCardPickerDialogFragmentDelegate)?.cardCreated(resource.data ?: "")
                Status.LOADING -> {}
                else -> parent.context?.showOkDialog(appContext.getString(R.string.chyba),
                        TypeConvertors().mplaErrorFromJson(resource.message)?.error ?: appContext.getString(R.string.unknown_error))
            }
        }
    }
}
