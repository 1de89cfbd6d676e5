package com.ixrozo.android.shop.activity

import com.ixrozo.android.base.presentation.ConfirmDialogConfig
import com.ixrozo.android.base.presentation.ConfirmDialogParams
import com.ixrozo.android.base.presentation.DialogParams

/*
 * The dialogs' settings under the parameter names that the shop's screens give them.
 */

/** A confirmation whose [positiveMessage] button runs [onConfirm]. */
fun ConfirmDialogConfig(title: String, message: String, negativeMessage: String, positiveMessage: String, onConfirm: () -> Unit) =
    ConfirmDialogConfig(title = title, message = message, positiveText = positiveMessage, negativeText = negativeMessage, onClick = onConfirm)

/** A confirmation whose [confirmText] button runs [actionConfirmed] and [cancelText] button [actionCanceled]. */
fun ConfirmDialogConfig(
    title: String, description: String, confirmText: String, cancelText: String,
    actionConfirmed: () -> Unit = {}, actionCanceled: () -> Unit = {}
) = ConfirmDialogConfig(title = title, message = description, positiveText = confirmText, negativeText = cancelText, onClick = actionConfirmed, onAction = actionCanceled)

/** A dialog whose one answer, [negativeBtnLabel], runs [positiveBtnClick]. */
fun ConfirmDialogParams(title: String, message: String, negativeBtnLabel: String, positiveBtnClick: () -> Unit) =
    ConfirmDialogParams(title = title, message = message, positive = negativeBtnLabel, negative = "BATAL", onPositive = positiveBtnClick)

/** A confirmation whose [primaryBtnText] button runs [primaryBtnOnClick]. */
fun DialogParams(title: String, msg: String, primaryBtnText: String, primaryBtnOnClick: () -> Unit) =
    DialogParams(title = title, description = msg, positiveText = primaryBtnText, positiveAction = primaryBtnOnClick)

/** A menu entry with its icon ([iconResId]). */
fun BottomMenuItem(title: String, iconResId: Int, onClick: () -> Unit) =
    com.ixrozo.design.model.BottomMenuItem(title = title, icon = iconResId, onClick = onClick)
