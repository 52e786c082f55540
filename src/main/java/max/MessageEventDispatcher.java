/*
 * Packet listener for messages carrying the jabber:x:event extension that fans each listed event
 * type out to the listeners held by MessageEventManager. Each event type is turned into a listener
 * method name and looked up by reflection, so only types with a matching method on the listener
 * interface are handled. Requests go to the request listeners and reports go to the notification
 * listeners, and a message takes only one of the two paths.
 */
package max;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.MessageEvent;

import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.MessageEventRequestListener;

public class MessageEventDispatcher implements PacketListener {

    public final MessageEventManager notifier;

    public MessageEventDispatcher(MessageEventManager manager) {
        this.notifier = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        Message message = (Message) packet;
        MessageEvent messageEventExtension = (MessageEvent) message.getExtension("x", "jabber:x:event");

        // Without a packet id the message asks for event notifications; otherwise it reports events
        boolean requestReceiptNotification = messageEventExtension.getPacketID() == null;
        if (requestReceiptNotification) {
            Iterator<String> iterator = messageEventExtension.getEventTypes();
            while (iterator.hasNext()) {
                MessageEventManager manager = notifier;
                String from = message.getFrom();
                // For a request, the id of this message itself is passed to the listeners.
                String packetID = message.getPacketID();
                // Example: event type "delivered" becomes deliveredNotificationRequested(String,
                // String, MessageEventManager).
                String str = iterator.next().concat("NotificationRequested");
                int size;
                MessageEventRequestListener[] messageEventRequestListenerArr;
                // The listeners are copied under the list's lock and called after it is released,
                // so a listener can add or remove listeners without disturbing this loop.
                synchronized (manager.requestListeners) {
                    size = manager.requestListeners.size();
                    messageEventRequestListenerArr = new MessageEventRequestListener[size];
                    manager.requestListeners.toArray(messageEventRequestListenerArr);
                }
                try {
                    // An unknown event type throws NoSuchMethodException here; the stack trace is
                    // printed and the next event type is handled.
                    Method method = MessageEventRequestListener.class.getDeclaredMethod(str, String.class, String.class, MessageEventManager.class);
                    for (int i = 0; i < size; i++) {
                        // If one listener throws, the InvocationTargetException ends this loop, so
                        // the remaining listeners miss this event type; later event types are
                        // still dispatched.
                        method.invoke(messageEventRequestListenerArr[i], from, packetID, manager);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Stops here so a request is never also handled as a report.
            return;
        }
        Iterator<String> iterator = messageEventExtension.getEventTypes();
        while (iterator.hasNext()) {
            MessageEventManager manager = notifier;
            String from = message.getFrom();
            // For a report, the id comes from the extension, which names the message the event
            // refers to, not this message.
            String packetID = messageEventExtension.getPacketID();
            // Example: event type "delivered" becomes deliveredNotification(String, String).
            String str = iterator.next().concat("Notification");
            int size;
            MessageEventNotificationListener[] messageEventNotificationListenerArr;
            synchronized (manager.notificationListeners) {
                size = manager.notificationListeners.size();
                messageEventNotificationListenerArr = new MessageEventNotificationListener[size];
                manager.notificationListeners.toArray(messageEventNotificationListenerArr);
            }
            try {
                Method method = MessageEventNotificationListener.class.getDeclaredMethod(str, String.class, String.class);
                for (int i = 0; i < size; i++) {
                    method.invoke(messageEventNotificationListenerArr[i], from, packetID);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
