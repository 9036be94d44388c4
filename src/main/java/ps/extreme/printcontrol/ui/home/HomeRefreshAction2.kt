/*
 * Callable object whose every invocation simply calls HomeViewModel.refresh().
 */
package ps.extreme.printcontrol.ui.home

internal class HomeRefreshAction2(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
