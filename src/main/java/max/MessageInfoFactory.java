/*
 * Singleton MessageInfoProvider that supports only LiteMessage subclasses. It obtains each class's
 * MessageInfo by asking the class's default instance to run the BUILD_MESSAGE_INFO dynamic method.
 */
package max;

public class MessageInfoFactory implements MessageInfoProvider {

    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    @Override
    public boolean isSupported(Class<?> clazz) {
        return LiteMessage.class.isAssignableFrom(clazz);
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> clazz) {

        // This check sits outside the try, so an unsupported class surfaces as
        // IllegalArgumentException rather than as the wrapping RuntimeException below.
        if (!LiteMessage.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(CommonUtils.appendClassFullName(clazz, CommonUtils.newStringBuilder("Unsupported message type: ")));
        }

        try {
            return
                    ((MessageInfo) LiteMessage.getDefaultInstance(clazz.asSubclass(LiteMessage.class)).
                            dynamicMethod(LiteMessage.MethodToInvoke.BUILD_MESSAGE_INFO, null, null));
        } catch (Exception e) {
            throw new RuntimeException(CommonUtils.appendClassFullName(clazz, CommonUtils.newStringBuilder("Unable to get message info for ")), e);
        }
    }
}
