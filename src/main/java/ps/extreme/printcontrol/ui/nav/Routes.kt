/*
 * Six compile-time string route constants, one for each named destination.
 */
package ps.extreme.printcontrol.ui.nav

internal object Routes {
    const val Home = "home"
    const val Send = "send"
    const val Printers = "printers"
    const val History = "history"
    const val FindMe = "findme"
    const val Account = "account"
}
