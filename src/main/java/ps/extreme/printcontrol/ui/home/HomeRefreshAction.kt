/*
 * Callable object that forwards each invocation to HomeViewModel.refresh().
 */
package ps.extreme.printcontrol.ui.home

internal class HomeRefreshAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
