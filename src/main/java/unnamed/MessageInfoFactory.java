/*
 * Supplies MessageInfo for GeneratedMessage subclasses through a shared instance. isSupported
 * tests assignability, and messageInfoFor asks the class's default instance to build the info
 * through dynamicMethod with BUILD_MESSAGE_INFO. Other classes get an IllegalArgumentException,
 * and any failure while building is wrapped in a RuntimeException naming the class.
 */
package unnamed;

public final class MessageInfoFactory implements MessageInfoProvider {
    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    public static MessageInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean isSupported(Class cls) {
        return GeneratedMessage.class.isAssignableFrom(cls);
    }

    @Override
    public final MessageInfo messageInfoFor(Class cls) {
        if (GeneratedMessage.class.isAssignableFrom(cls)) {
            try {
                return (MessageInfo) GeneratedMessage.getDefaultInstance(cls.asSubclass(GeneratedMessage.class)).dynamicMethod(GeneratedMessage.BUILD_MESSAGE_INFO, null, null);
            } catch (Exception e) {
                throw new RuntimeException("Unable to get message info for ".concat(cls.getName()), e);
            }
        } else {
            throw new IllegalArgumentException("Unsupported message type: ".concat(cls.getName()));
        }
    }
}
