package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * A chat message. Only messages that could not be sent are stored, under a local GUID, and
 * ServiceAPIUtil.sendMessages sends them again and deletes them by that GUID.
 */
@Table(name = "Message")
public class Message extends Entity implements Comparable<Message> {

    @Id
    @Column(name = "GUID")
    private String guid;
    /**
     * The server's id; 0 until the server has stored the message.
     */
    @Column(name = "Id")
    private long id;
    @Column(name = "ConversationId")
    private Long conversationId;
    @Column(name = "ProjectId")
    private long projectId;
    @Column(name = "SenderId")
    private long senderId;
    /**
     * A UserType constant name: "Questioner" or "ProjectOwner".
     */
    @Column(name = "SenderType")
    private String senderType;
    @Column(name = "RecipientId")
    private long recipientId;
    @Column(name = "Seen")
    private Boolean seen = false;
    @Column(name = "Text")
    private String text;
    @Column(name = "Time")
    private String time;
    /**
     * The Persian day (yyyy/MM/dd) the message belongs to, shown once above each day's messages.
     */
    @Column(name = "persianCreatedDate")
    private String persianCreatedDate;

    public Message() {
    }

    /**
     * Oldest first: by created date, then by server id.
     */
    @Override
    public int compareTo(Message o) {
        String date = getCreatedDate() == null ? "" : getCreatedDate();
        String otherDate = o.getCreatedDate() == null ? "" : o.getCreatedDate();
        int result = date.compareTo(otherDate);
        return result != 0 ? result : Long.compare(id, o.id);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getId() {
        return id;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Overrides Entity and reads this class's own persianCreatedDate field.
     */
    @Override
    public String getPersianCreatedDate() {
        return persianCreatedDate;
    }

    @Override
    public void setPersianCreatedDate(String persianCreatedDate) {
        this.persianCreatedDate = persianCreatedDate;
    }
}
