/*
 * A marker listener interface with no methods that extends EventListener.
 */
package app.net;

import java.util.EventListener;

public interface SocketEventListener extends EventListener
{
}
