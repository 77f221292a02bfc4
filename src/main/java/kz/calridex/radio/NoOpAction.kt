/*
 * A single shared callback that does nothing, for places that require an action.
 */
package kz.calridex.radio

object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
