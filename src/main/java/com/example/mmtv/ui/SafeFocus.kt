package com.example.mmtv.ui

import androidx.compose.ui.focus.FocusRequester

/** FocusRequester.safeFocus for a requester passed in. */
internal fun safeFocus(requester: FocusRequester) = requester.safeFocus()
