// Stand-in for the Mindroid runtime's Bundle: the extras handed to each event handler. The service's
// handlers take it but read nothing from it.
package mindroid.os;

public class Bundle {
}
