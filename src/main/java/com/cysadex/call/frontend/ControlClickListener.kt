/*
 * One listener class serves each button wired in initViews. The `which` code fixed at construction
 * picks the branch, and `target` is cast to InAudioCallActivity, so any other target throws
 * ClassCastException on click. Branches either act on the activity directly or send AppService an
 * Intent carrying a call action and call IDs. A call ID of -1 means that slot (active, held or
 * merged) is empty, and most branches check these IDs before sending a service request.
 */
package com.cysadex.call.frontend

import android.content.Intent
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.main.frontend.MainActivity
import max.AllCallsEventFilter
import max.CallEvent
import max.FavouriteListener
import max.FavouritesErrorHandler
import max.FavouriteEntity
import max.InCallActivity
import max.MoreOptionsDialog
import max.SingleCallEventFilter

// Handles the clicks on the buttons of the audio call screen
class ControlClickListener(private val which: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (which) {
            // Code 0, More: the dialog is kept in moreOptionsDialog so that onPause and
            // cancelPendingTimers can dismiss it later.
            0 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Clicked 'More'")
                    val frag = MoreOptionsDialog()
                    frag.show(supportFragmentManager, "moreOptions")
                    moreOptionsDialog = frag
                }
            }

            // Code 1, swap: the held call's ID is sent, asking the service to make that call the
            // active one.
            1 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Pressed to swap from call with ID " + activeCallId + " to call with ID " + heldCallId)
                    analyticsLogger.sendEvent("Calls swapped")
                    val intent = Intent(this, AppService::class.java)
                    intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.SWITCH_CALL"
                    intent.putExtra("CALL_ID", heldCallId)
                    startService(intent)
                }
            }
            // Code 2, Favourites: the overlay opens only when at least one favourite exists.
            // Otherwise a toast is shown and the toggle is unchecked again, so the button does not
            // stay looking active.
            2 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Clicked 'Favourites'")
                    val overlay = favsOverlay
                    val favouriteListener = FavouriteListener(this)
                    if (overlay.favouritesCount > 0) {
                        overlay.callbacks = favouriteListener
                        overlay.favouritesOverlay.visibility = View.VISIBLE
                        // Load the favourites in the background and show them on the main thread
                        val source = overlay.favouritesStore!!.getAllFlowable()
                            .subscribeOn(Schedulers.io())
                        val mainScheduler = AndroidSchedulers.mainThread()
                        val onLoaded = Consumer<List<FavouriteEntity>> { overlay.adapter.update(it) }
                        val onError = Consumer<Throwable> { FavouritesErrorHandler.INSTANCE.accept(it) }
                        // If subscribe itself throws a non-fatal error, it is rethrown as a
                        // NullPointerException that carries the original as its cause. A
                        // NullPointerException passes through unchanged, and throwIfFatal rethrows
                        // fatal errors. Errors emitted by the stream go to onError instead.
                        try {
                            // Only the first emission of the favourites stream is delivered on the
                            // main thread.
                            source.firstElement().observeOn(mainScheduler).subscribe(onLoaded, onError)
                        } catch (e: NullPointerException) {
                            throw e
                        } catch (e: Throwable) {
                            Exceptions.throwIfFatal(e)
                            val wrapped = NullPointerException("subscribeActual failed")
                            wrapped.initCause(e)
                            throw wrapped
                        }
                    } else {
                        toaster.showToastById(R.string.no_favourites)
                        callButtonController.favouritesButton.isChecked = false
                    }
                }
            }
            // Code 3, CRM: searchCrm checks for a merged call and a known number before searching.
            3 -> {
                (target as InAudioCallActivity).run {
                    searchCrm()
                }
            }
            // Code 4, down arrow: when this screen is the task root, MainActivity is first started
            // in a new, cleared task, so something remains on screen after finish().
            4 -> {
                (target as InAudioCallActivity).run {
                    if (isTaskRoot) {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                    finish()
                    overridePendingTransition(R.anim.zm_fade_in, us.zoom.androidlib.R.anim.zm_slide_out_bottom)
                }
            }
            // Code 5, Hold: the checked state means the call is held, so the content description
            // switches to the unhold action.
            5 -> {
                (target as InAudioCallActivity).run {
                    val isChecked = holdButton.isChecked()
                    InAudioCallActivity.LOG2.logUser("Clicked 'Hold', now " + isChecked)
                    holdButton.contentDescription = getString(if (isChecked) R.string.in_call_unhold_button_contdesc else R.string.in_call_hold_button_contdesc)
                    // Before holding, pending event toasts are pruned except for cell and Wi-Fi
                    // connection losses. An ID of -2 stands for all calls, so the filter then
                    // covers every call instead of one.
                    if (isChecked) {
                        val callId = activeCallId
                        if (callId != -1) {
                            val typesToKeep = setOf(CallEvent.LOST_CELL_CONNECTION, CallEvent.LOST_WIFI_CONNECTION)
                            if (callId == -2) {
                                InAudioCallActivity.LOG2.debug("Hide all call event toasts for all calls, except $typesToKeep")
                                pendingCallEvents.removeAll(AllCallsEventFilter(typesToKeep))
                            } else {
                                InAudioCallActivity.LOG2.debug("Hide all call event toasts for call with ID $callId, except $typesToKeep")
                                pendingCallEvents.removeAll(SingleCallEventFilter(callId, typesToKeep))
                            }
                            // For example, with active call 7, entries for call 7 other than the
                            // two kept types are dropped, and the toast then shows the next
                            // remaining event or hides.
                            updateCallEventToasts()
                        }
                    }
                    // With no active call (-1) no hold request goes to the service, but the
                    // analytics event below is still sent.
                    if (activeCallId != -1) {
                        val holdIntent = Intent(this, AppService::class.java)
                        holdIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CALL_HOLD"
                        holdIntent.putExtra("CALL_ID", activeCallId)
                        holdIntent.putExtra("CALL_HOLD", isChecked)
                        startService(holdIntent)
                    }
                    analyticsLogger.sendEventWithParams("Call hold", "Button selected", isChecked, "Call type", callType)
                }
            }

            // Code 6, Video: onVideoClicked refuses while calls are merged or held, and it may ask
            // for camera permission first.
            6 -> {
                (target as InAudioCallActivity).run {
                    onVideoClicked()
                }
            }
            // Code 7, hide keypad: the button is looked up again on each click. Nothing happens
            // unless the DTMF popup is showing, and popupWindow must be non-null.
            7 -> {
                (target as InAudioCallActivity).run {
                    hideKeypadButton = storedContentView.findViewById<View>(R.id.hide_keypad_button)
                    if (popupWindow!!.isShowing) {
                        // Hide the popup
                        popupWindow!!.dismiss()
                        hideKeypadButton!!.visibility = View.GONE
                        // keypadShowing is cleared before the refresh so that the controller draws
                        // the keypad button as off.
                        callButtonController.keypadShowing = false
                        callButtonController.updateButtonStates()
                        callButtonController.updateButtonStates()
                    }
                }
            }

            // Code 9, jump: switchCall refuses while a call is held and may show a confirmation
            // dialog first.
            9 -> {
                (target as InAudioCallActivity).run {
                    switchCall()
                }
            }
            10 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Complete transfer call: " + activeCallId + " held: " + heldCallId + " merged: " + mergedCallId)
                    // An attended transfer needs an active call, a held call and no merged call.
                    // For example, active 3, held 5 and merged -1 sends CALL_ID 3 with
                    // HELD_CALL_ID 5.
                    if (heldCallId != -1 && activeCallId != -1 && mergedCallId == -1) {
                        val intent = Intent(this, AppService::class.java)
                        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.ATTENDED_CALL_TRANSFER"
                        intent.putExtra("CALL_ID", activeCallId)
                        intent.putExtra("HELD_CALL_ID", heldCallId)

                        startService(intent)
                        analyticsLogger.sendEvent("Attended call transfer")
                    }
                }
            }

            11 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Clicked 'Add call'")
                    // A call can be added only when no call is held or merged; the analytics event
                    // is sent even when nothing starts.
                    if (heldCallId == -1 && mergedCallId == -1) {
                        startAddCallTransfer()
                    }
                    analyticsLogger.sendEventWithParam("Call add call", "Call type", callType)
                }
            }
            12 -> {
                (target as InAudioCallActivity).run {
                    InAudioCallActivity.LOG2.logUser("Merge clicked: call: " + activeCallId + " and call: " + heldCallId)
                    // Merging needs both an active and a held call; the analytics event is sent
                    // either way.
                    if (heldCallId != -1 && activeCallId != -1) {
                        val intent = Intent(this, AppService::class.java)
                        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.MERGE_CALLS"
                        intent.putExtra("CALL_ID", activeCallId)
                        intent.putExtra("HELD_CALL_ID", heldCallId)
                        startService(intent)
                    }
                    analyticsLogger.sendEventWithParam("Call merge", "Call type", callType)
                }
            }
            // Code 8, keypad: the requested visibility is the opposite of the popup's current
            // state.
            8 -> {
                (target as InAudioCallActivity).run {
                    val showPad = !popupWindow!!.isShowing
                    analyticsLogger.sendEventWithParams("Call keypad", "Button selected", showPad, "Call type", callType)
                    InCallActivity.LOG.logUser("Clicked 'Keypad', showing $showPad")
                    setDtmfPadVisible(showPad)
                }
            }
            else -> throw NullPointerException()
        }
    }

}
