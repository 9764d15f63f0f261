/*
 * Stand-in for org.jivesoftware.smack.ChatManager of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 class). Keeps the chats of one connection, keyed by thread
 * and by participant (full JID, then bare JID), creates a chat for a message from a new
 * participant, and tells both the fork's ChatListener and 3.2.1's ChatManagerListener. Adds
 * handleIncommingMessage(Message, ChatExtension, boolean) for rich messages the app parsed itself.
 */
package org.jivesoftware.smack;

import com.renlelia.qixin.protocol.ChatExtension;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.ThreadFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChatManager {

    private static final String PREFIX = StringUtils.randomString(5);
    private static long id = 0;

    private static synchronized String nextID() {
        return PREFIX + Long.toString(id++);
    }

    /**
     * Both maps hold their chats strongly, and nothing here removes them, so every chat lives as
     * long as this manager; Smack 3.2.1 keeps chats only weakly referenced.
     */
    private final Map<String, Chat> threadChats = new ConcurrentHashMap<String, Chat>();
    private final Map<String, Chat> jidChats = new ConcurrentHashMap<String, Chat>();
    private final Set<ChatListener> chatListeners = new CopyOnWriteArraySet<ChatListener>();
    private final Set<ChatManagerListener> chatManagerListeners = new CopyOnWriteArraySet<ChatManagerListener>();
    private final Map<PacketInterceptor, PacketFilter> interceptors =
            Collections.synchronizedMap(new WeakHashMap<PacketInterceptor, PacketFilter>());
    /** Messages sent through a chat and not yet queued, by packet id. */
    private final Map<String, Chat> pendingSent = new ConcurrentHashMap<String, Chat>();

    private final Connection connection;

    ChatManager(Connection connection) {
        this.connection = connection;

        PacketFilter filter = new PacketFilter() {
            public boolean accept(Packet packet) {
                if (!(packet instanceof Message)) {
                    return false;
                }
                Message.Type messageType = ((Message) packet).getType();
                return messageType != Message.Type.groupchat && messageType != Message.Type.headline;
            }
        };
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                Chat chat = chatFor(message);
                deliverMessage(chat, message, true);
            }
        }, filter);

        connection.addPacketSendingListener(new PacketListener() {
            public void processPacket(Packet packet) {
                String packetId = packet.getPacketID();
                Chat chat = packetId == null ? null : pendingSent.remove(packetId);
                if (chat != null) {
                    chat.fireSent((Message) packet);
                }
            }
        }, new PacketFilter() {
            public boolean accept(Packet packet) {
                return packet instanceof Message;
            }
        });
    }

    /** The chat of an incoming message; a new one, created remotely, for a new participant. */
    private Chat chatFor(Message message) {
        Chat chat;
        if (message.getThread() == null) {
            chat = getUserChat(message.getFrom());
        } else {
            chat = getThreadChat(message.getThread());
            if (chat == null) {
                // A thread this side never saw: fall back to the participant's chat.
                chat = getUserChat(message.getFrom());
            }
        }
        if (chat == null) {
            chat = createChat(message);
        }
        return chat;
    }

    public Chat createChat(String userJID, MessageListener listener) {
        String threadID;
        do {
            threadID = nextID();
        } while (threadChats.get(threadID) != null);
        return createChat(userJID, threadID, listener);
    }

    public Chat createChat(String userJID, String thread, MessageListener listener) {
        if (thread == null) {
            thread = nextID();
        }
        Chat chat = threadChats.get(thread);
        if (chat != null) {
            throw new IllegalArgumentException("ThreadID is already used");
        }
        chat = createChat(userJID, thread, true);
        chat.addMessageListener(listener);
        return chat;
    }

    private Chat createChat(String userJID, String threadID, boolean createdLocally) {
        Chat chat = new Chat(this, userJID, threadID);
        threadChats.put(threadID, chat);
        jidChats.put(userJID, chat);

        for (ChatListener listener : chatListeners) {
            listener.chatCreated(chat, createdLocally);
        }
        for (ChatManagerListener listener : chatManagerListeners) {
            listener.chatCreated(chat, createdLocally);
        }
        return chat;
    }

    private Chat createChat(Message message) {
        String threadID = message.getThread();
        if (threadID == null) {
            threadID = nextID();
        }
        String userJID = message.getFrom();
        return createChat(userJID, threadID, false);
    }

    private Chat getUserChat(String userJID) {
        if (userJID == null) {
            return null;
        }
        Chat match = jidChats.get(userJID);
        if (match == null) {
            match = jidChats.get(StringUtils.parseBareAddress(userJID));
        }
        return match;
    }

    public Chat getThreadChat(String thread) {
        return threadChats.get(thread);
    }

    public void addChatListener(ChatListener listener) {
        if (listener != null) {
            chatListeners.add(listener);
        }
    }

    public void removeChatListener(ChatListener listener) {
        chatListeners.remove(listener);
    }

    public void addChatListener(ChatManagerListener listener) {
        if (listener != null) {
            chatManagerListeners.add(listener);
        }
    }

    public void removeChatListener(ChatManagerListener listener) {
        chatManagerListeners.remove(listener);
    }

    public Collection<ChatManagerListener> getChatListeners() {
        return Collections.unmodifiableCollection(chatManagerListeners);
    }

    /**
     * Hands a message whose rich content the caller already parsed to the listeners of the chat
     * with its sender (creating that chat when there is none).
     */
    public void handleIncommingMessage(Message message, ChatExtension chatExtension, boolean notifyListeners) {
        Chat chat = chatFor(message);
        if (chat != null) {
            chat.deliverRich(message, chatExtension, notifyListeners);
        }
    }

    /** Hands a message (live or from history) to the listeners of its chat. */
    public void handleIncommingMessage(Message message, boolean notifyListeners) {
        deliverMessage(chatFor(message), message, notifyListeners);
    }

    private void deliverMessage(Chat chat, Message message, boolean notifyListeners) {
        if (chat != null) {
            chat.deliver(message, notifyListeners);
        }
    }

    void sendMessage(Chat chat, Message message) {
        for (Map.Entry<PacketInterceptor, PacketFilter> interceptor : interceptors.entrySet()) {
            PacketFilter filter = interceptor.getValue();
            if (filter != null && filter.accept(message)) {
                interceptor.getKey().interceptPacket(message);
            }
        }
        // Ensure that messages being sent have a proper FROM value
        if (message.getFrom() == null) {
            message.setFrom(connection.getUser());
        }
        chat.fireSending(message);
        if (message.getPacketID() != null) {
            pendingSent.put(message.getPacketID(), chat);
        }
        try {
            connection.sendPacket(message);
        } catch (RuntimeException e) {
            pendingSent.remove(message.getPacketID());
            throw e;
        }
    }

    PacketCollector createPacketCollector(Chat chat) {
        return connection.createPacketCollector(new AndFilter(new ThreadFilter(chat.getThreadID()),
                new FromContainsFilter(chat.getParticipant())));
    }

    public void addOutgoingMessageInterceptor(PacketInterceptor packetInterceptor) {
        addOutgoingMessageInterceptor(packetInterceptor, null);
    }

    public void addOutgoingMessageInterceptor(PacketInterceptor packetInterceptor, PacketFilter filter) {
        if (packetInterceptor != null) {
            interceptors.put(packetInterceptor, filter);
        }
    }
}
