// Stand-in for FancyShowCaseView's FancyShowCaseQueue (me.toptas.fancyshowcase, not served by Maven):
// shows its views one after the other, the next one when the shown one is dismissed.
package me.toptas.fancyshowcase

import java.util.LinkedList

class FancyShowCaseQueue {
    private val queue = LinkedList<FancyShowCaseView>()

    fun add(showCaseView: FancyShowCaseView): FancyShowCaseQueue {
        queue.add(showCaseView)
        return this
    }

    fun show() {
        val next = queue.poll() ?: return
        next.onDismiss = { show() }
        next.show()
    }
}
