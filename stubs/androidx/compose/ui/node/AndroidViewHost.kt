// Stand-in for Android Compose UI's requireView: no Android view hosts Compose nodes here, so it
// fails as Android Compose does for a node without one.
@file:JvmName("AndroidViewHostStandIn")

package androidx.compose.ui.node

import android.view.View

fun DelegatableNode.requireView(): View =
    throw IllegalStateException("No Android view hosts this node")
