/*
 * Translates chat messages between four shapes: incoming Smack stanzas and HTTP message objects
 * become RenriVikMessage builders, a RenriVikMessage becomes an outgoing stanza, and
 * RenriVikMessage converts to and from the flat MessageData cache row. The instance methods query
 * the injected UserRepository with blocking calls to resolve sender jids and display names, while
 * the cache conversions are static and need no repository. Cards and metadata lists are stored as
 * JSON strings through one shared Gson instance. In the stanza path each extension is checked in a
 * fixed order, so a later match overwrites the type and body that an earlier one set.
 */
package com.renrivik.model;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrivik.extensions.AuthenticatedFileExtension;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.FileExtension;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.extensions.XHTMLExtension;
import com.renrivik.hipstor.model.MessageData;
import com.renrivik.http.model.AuthenticatedMessageFile;
import com.renrivik.http.model.MessageFile;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.model.cards.Card;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.EpochTimeUtility;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

import rx.functions.Func1;

/**
 * Converts messages between Smack XMPP stanzas, the HTTP message model, RenriVikMessage and the
 * cached MessageData rows.
 */
public class MessageDataMapper {

    private static final String TAG = "MessageDataMapper";

    /**
     * Shared by every static and instance method for card and metadata JSON.
     */
    private static final Gson gson = new Gson();
    /**
     * Gson needs this token to rebuild the generic List<Map<String, String>> of metadata, because
     * erasure leaves only List at runtime. fromData uses it.
     */
    private static final Type metadataType = new TypeToken<List<Map<String, String>>>() {
    }.getType();

    /**
     * Adapter for Rx map operators that turns one cached row into a message. A null row maps to
     * null.
     */
    public static final Func1<? super MessageData, ? extends RenriVikMessage> MAP = new Func1<MessageData, RenriVikMessage>() {
        @Override
        public RenriVikMessage call(MessageData messageData) {
            return MessageDataMapper.fromData(messageData);
        }
    };

    /**
     * List form of MAP. The list itself must be non-null. Elements are converted in order, so a
     * null element yields a null entry.
     */
    public static Func1<? super List<MessageData>, ? extends List<RenriVikMessage>> DATA_TO_LIST = new Func1<List<MessageData>, List<RenriVikMessage>>() {
        @Override
        public List<RenriVikMessage> call(List<MessageData> messageDatas) {
            return MessageDataMapper.fromData(messageDatas);
        }
    };

    /**
     * Queried with blocking calls in both incoming mappers for display names and jids. It is set
     * only by the constructor.
     */
    UserRepository userRepo;

    public MessageDataMapper(UserRepository userRepo) {
        this.userRepo = userRepo;
    }

    /**
     * Maps an incoming XMPP message, including either of the two supported file extensions.
     * <p/>
     * @param msg the source directly from the smack stanza
     * @return a Builder with as much as we could determine filled in
     */
    public RenriVikMessage.Builder from(org.jivesoftware.smack.packet.Message msg) {

        // Defaults that later steps may overwrite. The sender is the full from address and the
        // context is its bare form.
        RenriVikMessage.Builder result = RenriVikMessage.newBuilder()
                .fromJid(msg.getFrom())
                .contextJid(JIDUtils.bare(msg.getFrom()))
                .rawBody(msg.getBody())
                .messageId(msg.getMessageID())
                .status(RenriVikMessageStatus.CONFIRMED);

        DetailedDelayInformation delay = (DetailedDelayInformation) msg.getExtension("urn:xmpp:delay");

        Long microsEpoch = null;
        // The microsecond string on the stanza is the preferred timestamp. If it fails to parse,
        // mapping falls through to the delay stamp instead of aborting.
        if (StringUtils.isNotEmpty(msg.getTimestampWithMicroseconds())) {
            try {
                microsEpoch = EpochTimeUtility.getMicrosEpoch(msg.getTimestampWithMicroseconds());
                result.microsEpoch(microsEpoch);
            } catch (NumberFormatException e) {
                microsEpoch = null;
            }
        }
        // Fallback chain: the delay stamp in milliseconds, converted by EpochTimeUtility, and
        // otherwise the current system time. Every message therefore ends up with a timestamp.
        if (microsEpoch == null) {
            Date delayDate = null;
            if (delay == null) {
                delayDate = null;
            } else {
                delayDate = delay.getStamp();
            }

            result.microsEpoch(delayDate != null ? EpochTimeUtility.getMicrosEpoch(delayDate.getTime())
                    : EpochTimeUtility.getSystemTimeInMicrosEpoch());
        }

        // A delay element that names a sender replaces the from address set above.
        if (delay != null && delay.getFrom() != null) {
            result.fromJid(delay.getFrom());
        }

        // Room messages carry the sender's nickname as the resource; otherwise look the sender up by jid
        if (JIDUtils.isRoomJid(msg.getFrom())) {
            String displayName = JIDUtils.resource(msg.getFrom());
            result.displayName(displayName);
            // Replaces the room address, which gives only the room and nickname, with the sender's
            // real jid where one can be found.
            result.fromJid(getSenderJidForMessage(msg, userRepo));

        } else {
            // Strips the resource before the name lookup, so a@host/phone becomes a@host. If no
            // name is found, the display name is empty.
            result.fromJid(JIDUtils.bare(result.getFromJid()));
            result.displayName(userRepo.getDisplayName(result.getFromJid()).toBlocking().firstOrDefault(""));
        }

        // Attempt to parse the various data out of the message
        RenriVikExtension hcMucExt = (RenriVikExtension) msg.getExtension("x", "http://renrivik.com/protocol/muc#room");
        RenriVikExtension hcExt = (RenriVikExtension) msg.getExtension("x", "http://renrivik.com");
        AuthenticatedFileExtension signedFile = (AuthenticatedFileExtension) msg.getExtension("authenticated_file", "http://renrivik.com/protocol/file");

        // A file in the room extension marks the message as FILE and uses the file description as
        // the body. A signed file, checked at the end, overrides this.
        if (hcMucExt != null && hcMucExt.getFile() != null) {
            result.messageType(RenriVikMessageType.FILE);
            result.fileData(hcMucExt.getFile());
            result.rawBody(hcMucExt.getFile().description);
        }
        if (hcMucExt != null && hcMucExt.getCard() != null) {
            // A malformed card is logged, and mapping continues without a card rather than
            // failing.
            try {
                result.card(!(gson instanceof Gson) ? gson.fromJson(hcMucExt.getCard(), Card.class) : GsonInstrumentation.fromJson(gson, hcMucExt.getCard(), Card.class));
            } catch (Exception ex) {
                Sawyer.wtf(TAG, ex, "Failure parsing Connect card from XMPP message.");
            }
        }

        // System announcements take their format and color from the extension, with color
        // defaulting to yellow. They have no sender, so fromJid is cleared.
        if (hcMucExt != null && hcMucExt.isSystemAnnouncement()) {
            result.messageFormat(RenriVikMessageFormat.fromValue(hcMucExt.getValue("message_format")));

            String color = hcMucExt.getValue("color");
            if (color == null) {
                color = "yellow";
            }
            result.color(color);

            result.messageType(RenriVikMessageType.SYSTEM);
            result.fromJid(null);
        }

        // Only the first metadata element decides the type. Every element is still kept as a
        // name-to-value map, in stanza order.
        if (hcExt != null && !hcExt.getMetadata().isEmpty()) {
            DefaultPacketExtension metadata = hcExt.getMetadata().get(0);
            result.messageType(RenriVikMessageType.fromValue(metadata.getValue("type")));

            List<Map<String, String>> metadatas = new ArrayList<>();
            for (DefaultPacketExtension ext : hcExt.getMetadata()) {
                Map<String, String> map = new HashMap<>();
                for (String name : ext.getNames()) {
                    map.put(name, ext.getValue(name));
                }
                metadatas.add(map);
            }
            result.metadatas(metadatas);
        }

        // Any guest_url, even an empty one, turns notification off. A non-empty value enables
        // guest access with the trimmed URL as the body, and an empty one means guest access is
        // disabled.
        if (hcExt != null && hcExt.guest_url != null) {
            result.doNotify(false);
            if (StringUtils.isNotEmpty(hcExt.guest_url)) {
                result.messageType(RenriVikMessageType.GUEST_ACCESS_ENABLED);
                result.rawBody(StringUtils.trimToNull(hcExt.guest_url));
            } else {
                result.messageType(RenriVikMessageType.GUEST_ACCESS_DISABLED);
            }
        }
        // An explicit doNotify value overrides the guest-access default. The values yes, 1 or true
        // in any case give true (TRUE gives true), and anything else, such as no, gives false.
        if (hcMucExt != null) {
            String mucNotify = hcMucExt.getValue("doNotify");
            if (mucNotify != null) {
                result.doNotify(Arrays.asList("yes", "1", "true").contains(mucNotify.toLowerCase(Locale.getDefault())));
            }
        }

        XHTMLExtension htmlExt = (XHTMLExtension) msg.getExtension(XHTMLExtension.ELEMENT_NAME, XHTMLExtension.NAMESPACE);
        // The first XHTML body replaces the plain text and switches the format to HTML.
        if (htmlExt != null && htmlExt.getBodiesCount() >= 1) {
            result.rawBody(htmlExt.getBodies().next().toString());
            result.messageFormat(RenriVikMessageFormat.HTML);
        }

        // A subject marks a topic change and replaces whatever body and type the earlier steps
        // chose.
        if (msg.getSubject() != null) {
            result.rawBody(msg.getSubject());
            result.messageType(RenriVikMessageType.ROOM_TOPIC_CHANGE);
        }

        // The packet ID becomes the cache ID. This mirrors the outgoing mapper, which sets the
        // packet ID from cacheId, so a copy of a sent message read back here gets the same
        // cacheId.
        result.cacheId(msg.getPacketID());

        // A correction stanza records the id of the message it replaces.
        ReplacementExtension replacement = (ReplacementExtension) msg.getExtension("replace", "urn:xmpp:message-correct:0");
        if (replacement != null) {
            result.replacesMid(replacement.getMessageId());
        }

        // Checked last, so a signed file wins over every earlier choice of type and body.
        if (signedFile != null) {
            result.messageType(RenriVikMessageType.FILE);
            result.fileData(signedFile);
            result.rawBody(signedFile.description);
        }
        return result;
    }

    /**
     * Maps a message received over HTTP. Guest access and topic messages are skipped.
     *
     * @param msg the publically facing POJO we're mapping out of
     * @return a fully constructed RenriVikMessage.Builder, or null for skipped types
     */
    public RenriVikMessage.Builder from(com.renrivik.http.model.Message msg) {
        RenriVikMessage.Builder result = RenriVikMessage.newBuilder();

        // Skip known types
        if ("guest_access".equals(msg.type) || "topic".equals(msg.type)) {
            // Callers get null for these types and must check for it before building.
            result = null;
        }
        else {

            // The format string is turned into the enum. Body, ids, time and color are copied
            // straight across.
            result.messageFormat(RenriVikMessageFormat.fromValue(msg.messageFormat));
            result.rawBody(msg.message);
            result.messageId(msg.mid);
            result.microsEpoch(msg.microsEpoch);
            result.color(msg.color);

            if (msg.card != null) {
                try {
                    result.card(!(gson instanceof Gson) ? gson.fromJson(msg.card, Card.class) : GsonInstrumentation.fromJson(gson, msg.card, Card.class));
                } catch (Exception ex) {
                    Sawyer.wtf(TAG, ex, "Failure parsing Connect card from HTTP Message.");
                }
            }
            result.status(RenriVikMessageStatus.CONFIRMED);

            // System senders are shown under the name sent with the message, typed SYSTEM, and
            // given no jid.
            if (msg.fromUser != null && msg.fromUser.isSystemUser) {
                result.displayName(msg.fromUser.name);
                result.messageType(RenriVikMessageType.SYSTEM);
            }
            // Look up the sending user locally, falling back to the name sent with the message
            else if (msg.fromUser != null) {
                // Blocks until the repository emits. If it emits null, the name sent with the
                // message is used and fromJid stays unset.
                User fromUser = userRepo.getUserByUserId(msg.fromUser.id).toBlocking().first();
                if (fromUser != null) {
                    result.fromJid(fromUser.jid);
                    result.displayName(fromUser.displayName);
                } else {
                    result.displayName(msg.fromUser.name);
                }
            }

            // Unlike the stanza path, the type is set for each entry, so the last metadata entry's
            // type wins.
            if (msg.metaDatas != null) {
                List<Map<String, String>> metaDatas = new ArrayList<>();
                for (MessageMetaData meta : msg.metaDatas) {
                    metaDatas.add(meta.toMetaDataArgsMap());
                    result.messageType(RenriVikMessageType.fromValue(meta.messageType));
                }
                result.metadatas(metaDatas);
            }

            // An authenticated file takes precedence over a plain one. Its description becomes the
            // body, while a plain file keeps the message text.
            if (msg.authenticatedFile != null || msg.file != null) {
                FileExtension ext = null;
                if (msg.authenticatedFile != null) {
                    ext = fromAuthenticatedFile(msg.authenticatedFile);
                    result.rawBody(ext.description);
                } else {
                    ext = fromMessageFile(msg.file);
                    result.rawBody(msg.message);
                }
                result.fileData(ext);
                result.messageType(RenriVikMessageType.FILE);
            }
            // A dotted timestamp such as 1500000000.123456 becomes 1500000000123456 once the dot
            // is removed. A null value or one without a dot keeps the original time, and an
            // unparseable value is only logged.
            if (msg.replaceInfo != null) {
                result.replacesMid(msg.replaceInfo.id);
                String ts = msg.replaceInfo.timestamp;
                String[] parts = StringUtils.split(ts, ".");
                if (parts != null && parts.length > 1) {
                    try {
                        result.microsEpoch(Long.parseLong(ts.replace(".", "")));
                    } catch (NumberFormatException e) {
                        Sawyer.w(TAG, "Failed to parse message timestamp.");
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the outgoing stanza for message. A non-null messageToEdit adds a replacement
     * extension, so the stanza is sent as a correction of that message.
     */
    public org.jivesoftware.smack.packet.Message from(RenriVikMessage message, RenriVikMessage messageToEdit) {
        org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
        // Addressed to the bare context jid. Room jids get the groupchat type and all others get
        // one-to-one chat.
        packet.setTo(org.jivesoftware.smack.util.StringUtils.parseBareAddress(message.contextJid));
        packet.setFrom(message.fromJid);

        packet.setBody(message.messageBody);
        packet.setType(JIDUtils.isRoomJid(message.contextJid) ? org.jivesoftware.smack.packet.Message.Type.groupchat : org.jivesoftware.smack.packet.Message.Type.chat);
        // The local cacheId is reused as the packet ID, which from(Message) later reads back into
        // cacheId.
        String packetId = message.cacheId;
        packet.setPacketID(packetId);

        // Every outgoing message carries the RenriVik extension with echo set.
        RenriVikExtension hcExt = RenriVikExtension.newExtension();
        hcExt.echo = true;
        packet.addExtension(hcExt);

        if (messageToEdit != null) {
            packet.addExtension(new ReplacementExtension(messageToEdit));
        }

        return packet;
    }

    /**
     * Resolves the sender's real jid in this order: the stanza's own fromJid if non-empty, then
     * the delay element's from, then a nickname lookup for room addresses (empty string if
     * unknown), and otherwise the raw from address.
     */
    private static String getSenderJidForMessage(org.jivesoftware.smack.packet.Message msg, UserRepository userRepo) {
        String fromJid = msg.getFromJid();
        if (!StringUtils.isNotEmpty(fromJid)) {
            String from = msg.getFrom();
            DetailedDelayInformation delay = (DetailedDelayInformation) msg.getExtension("urn:xmpp:delay");
            if (delay == null || delay.getFrom() == null) {
                if (JIDUtils.isRoomJid(from)) {
                    fromJid = userRepo.getJidForNickname(org.jivesoftware.smack.util.StringUtils.parseResource(from)).toBlocking().firstOrDefault("");
                } else {
                    fromJid = from;
                }
            } else {
                fromJid = delay.getFrom();
            }
        }

        return fromJid;
    }

    /**
     * Flattens a message into a cache row. messageFormat, messageType and status must be non-null
     * because their values are read. Metadata and card become JSON strings, and file columns are
     * filled only when fileData is set.
     */
    public static MessageData toData(RenriVikMessage msg) {
        String card = serializeCard(msg);
        MessageData.Builder builder = MessageData.newBuilder()
                .cacheId(msg.cacheId)
                .mid(msg.messageId)
                .contextJid(msg.contextJid)
                .fromName(msg.displayName)
                .fromJid(msg.fromJid)
                .body(msg.messageBody)
                .microsEpoch(msg.microsEpoch)
                .doNotify(msg.doNotify)
                .metadataJson(!(gson instanceof Gson) ? gson.toJson(msg.metadatas) : GsonInstrumentation.toJson(gson, msg.metadatas))
                .formatType(msg.messageFormat.getValue())
                .type(msg.messageType.getValue())
                .card(card)
                .color(msg.color)
                .replacesMid(msg.replacesMid)
                .lastEditId(msg.latestEditCacheId)
                .status(msg.status.getValue());

        serializeFile(builder, msg.fileData);

        return builder.build();
    }

    /**
     * Returns null when there is no card or serialization throws, so a bad card never stops the
     * row from being built.
     */
    private static String serializeCard(RenriVikMessage msg) {
        String card = null;
        if (msg.card != null) {
            try {
                card = !(gson instanceof Gson) ? gson.toJson(msg.card, Card.class) : GsonInstrumentation.toJson(gson, msg.card, Card.class);
            } catch (Exception e) {
                Sawyer.e(TAG, e, "Failure serializing Card");
            }
        }
        return card;
    }

    /**
     * Plain HTTP file, carrying URLs and no uuid.
     */
    private static FileExtension fromMessageFile(MessageFile mf) {
        return FileExtension.newBuilder()
                .description(mf.desc)
                .name(mf.name)
                .size(mf.size)
                .thumbUrl(mf.thumbUrl)
                .url(mf.url)
                .build();
    }

    /**
     * Authenticated HTTP file, identified by uuid and carrying no URLs.
     */
    private static FileExtension fromAuthenticatedFile(AuthenticatedMessageFile amf) {
        return AuthenticatedFileExtension.newBuilder()
                .uuid(amf.id)
                .hasSignedThumbnail(amf.hasThumbnail)
                .description(amf.desc)
                .name(amf.name)
                .size(amf.size)
                .build();
    }

    /**
     * A null file leaves every file column untouched. The size is narrowed to int for storage.
     */
    private static void serializeFile(MessageData.Builder builder, FileExtension file) {
        if (file != null) {
            builder
                    .fileName(file.name)
                    .fileDescription(file.description)
                    .fileSize((int) file.size)
                    .fileThumbUrl(file.thumbUrl)
                    .fileUrl(file.url)
                    .fileId(file.getId())
                    .fileHasSignedThumbnail(file.hasSignedThumbnail());
        }
    }

    /**
     * A stored fileId means the file is rebuilt as authenticated. Otherwise it is rebuilt as a
     * plain file with its URLs.
     */
    private static FileExtension deserializeFile(MessageData data) {
        boolean signedFile = (data.fileId != null);
        FileExtension.Builder builder = signedFile ?
                AuthenticatedFileExtension.newBuilder()
                        .uuid(data.fileId)
                        .hasSignedThumbnail(data.fileHasSignedThumbnail)
                :
                FileExtension.newBuilder()
                        .url(data.fileUrl)
                        .thumbUrl(data.fileThumbUrl);

        return builder
                .description(data.fileDescription)
                .name(data.fileName)
                .size(data.fileSize)
                .thumbUrl(data.fileThumbUrl)
                .url(data.fileUrl)
                .build();
    }

    /**
     * Private list helper behind DATA_TO_LIST. The list must be non-null.
     */
    private static List<RenriVikMessage> fromData(List<MessageData> messageDatas) {
        List<RenriVikMessage> result = new ArrayList<>(messageDatas.size());

        for (MessageData data : messageDatas) {
            result.add(fromData(data));
        }

        return result;
    }

    /**
     * Rebuilds a message from a cache row and returns null for a null row. File data is restored
     * only when fileSize is above zero, so a row with a size of zero comes back with no file. A
     * card that fails to parse comes back as null. The suppressed warning covers the unchecked
     * metadata cast.
     */
    @SuppressWarnings("unchecked")
    public static RenriVikMessage fromData(MessageData data) {
        RenriVikMessage message = null;
        if (data != null) {

            FileExtension fileData = null;
            if (data.fileSize > 0) {
                fileData = deserializeFile(data);
            }
            Card card = deserializeCard(data);

            RenriVikMessage.Builder builder = RenriVikMessage.newBuilder()
                    .messageId(data.mid)
                    .cacheId(data.cacheId)
                    .contextJid(data.contextJid)
                    .displayName(data.fromName)
                    .fromJid(data.fromJid)
                    .rawBody(data.body)
                    .microsEpoch(data.microsEpoch)
                    .card(card)
                    .doNotify(data.doNotify)
                    .metadatas(!(gson instanceof Gson) ? (List<Map<String, String>>) gson.fromJson(data.metadataJson, metadataType) : GsonInstrumentation.fromJson(gson, data.metadataJson, metadataType))
                    .messageType(RenriVikMessageType.fromValue(data.type))
                    .messageFormat(RenriVikMessageFormat.fromValue(data.formatType))
                    .color(data.color)
                    .fileData(fileData)
                    .replacesMid(data.replacesMid)
                    .latestEditId(data.lastEditId)
                    .latestEditMid(data.lastEditMid)
                    .latestEditMicrosEpoch(data.lastEditMicrosEpoch)
                    .status(RenriVikMessageStatus.fromValue(data.status));

            message = builder.build();
        }
        return message;
    }

    /**
     * Null or empty card text gives no card. Parse errors are logged and also give null.
     */
    private static Card deserializeCard(MessageData data) {
        Card card = null;
        if (data.card != null && !data.card.isEmpty()) {
            try {
                card = !(gson instanceof Gson) ? gson.fromJson(data.card, Card.class) : GsonInstrumentation.fromJson(gson, data.card, Card.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failure parsing Connect Card from local cache");
            }
        }
        return card;
    }

    /**
     * Converts each message, in order, into a new list. The items list must be non-null.
     */
    public static Collection<MessageData> toData(List<RenriVikMessage> items) {
        List<MessageData> results = new ArrayList<>(items.size());
        for (RenriVikMessage item : items) {
            results.add(toData(item));
        }
        return results;
    }
}
