/*
 * Function object that delegates each call to the view model's refresh().
 */
package ps.extreme.printcontrol.ui.home

internal class HomeRefreshAction3(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
