/*
 * Entity for the "SurveyRespondVoice" table, holding one recorded voice answer tied to a survey
 * response. buildSurveyRespondVoice copies the response's identifiers, stamps creation and
 * modification times, normalizes the case of the format and encoding, and sets the flags, chaining
 * setters that each return this. The voice bytes are held in the voice field, which, unlike every
 * other field, carries no Column annotation.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

import java.util.Date;
import java.util.UUID;

/**
 * Entity mapped to table "SurveyRespondVoice".
 */
@Table(name = "SurveyRespondVoice")
public class SurveyRespondVoice extends Entity {

    /**
     * Primary key; buildSurveyRespondVoice fills it with a random UUID string.
     */
    @Column(name = "Id")
    @Id
    private String id;

    @Column(name = "Encoding")
    private String encoding;

    /**
     * buildSurveyRespondVoice starts it at 0.
     */
    @Column(name = "Idx")
    private Integer idx;

    @Column(name = "SurveyRespondId")
    private String surveyRespondId;

    @Column(name = "SurveyId")
    private Long surveyId;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "QuestionerId")
    private Long questionerId;
    @Column(name = "QuestioneeGuid")
    private String questioneeGuid;
    @Column(name = "VoiceFormat")
    private String voiceFormat;

    /**
     * Set to true by buildSurveyRespondVoice for each new record.
     */
    @Column(name = "Updated")
    private Boolean updated;

    /**
     * Milliseconds since the epoch, taken from Date.getTime().
     */
    @Column(name = "LocalModifiedDate")
    private Long localModifiedDate;

    /**
     * Starts false in buildSurveyRespondVoice.
     */
    @Column(name = "FileUploaded")
    private Boolean fileUploaded;

    @Column(name = "LocalCreatedDate")
    private Long localCreatedDate;

    private byte[] voice;

    public SurveyRespondVoice() {
    }

    /**
     * Returns null instead of an entity when the voice is too short, so callers have to check. A
     * null voice, surveyRespond, voiceFormat or encoding throws NullPointerException before
     * anything is returned.
     */
    public static SurveyRespondVoice buildSurveyRespondVoice(SurveyRespond surveyRespond, String voiceFormat,
                                                              String encoding, byte[] voice) {
        // Arrays shorter than 16 bytes are rejected: a 10-byte recording gives null, while a
        // 16-byte one is accepted.
        if (voice.length < 16) {
            return null;
        }

        // Two separate new Date() calls are made, so the created and modified stamps can differ by
        // a millisecond. The format is lowercased and the encoding uppercased, so "WAV" and "pcm"
        // become "wav" and "PCM"; toLowerCase and toUpperCase use the default locale.
        return new SurveyRespondVoice()
                .setId(UUID.randomUUID().toString())
                .setSurveyRespondId(surveyRespond.getGuid())
                .setQuestioneeGuid(surveyRespond.getQuestioneeGuid())
                .setQuestionerId(surveyRespond.getQuestionerId())
                .setLocalCreatedDate(new Date().getTime())
                .setLocalModifiedDate(new Date().getTime())
                .setSurveyId(surveyRespond.getSurveyId())
                .setProjectId(surveyRespond.getProjectId())
                .setVoiceFormat(voiceFormat.toLowerCase())
                .setEncoding(encoding.toUpperCase())
                .setUpdated(true)
                .setFileUploaded(false)
                .setVoice(voice)
                .setIdx(0);
    }

    public String getId() {
        return id;
    }

    /**
     * Every setter returns this, so calls chain as in buildSurveyRespondVoice.
     */
    public SurveyRespondVoice setId(String id) {
        this.id = id;
        return this;
    }

    public String getEncoding() {
        return encoding;
    }

    public SurveyRespondVoice setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public Integer getIdx() {
        return idx;
    }

    public SurveyRespondVoice setIdx(Integer idx) {
        this.idx = idx;
        return this;
    }

    public String getSurveyRespondId() {
        return surveyRespondId;
    }

    public SurveyRespondVoice setSurveyRespondId(String surveyRespondId) {
        this.surveyRespondId = surveyRespondId;
        return this;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public SurveyRespondVoice setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public SurveyRespondVoice setProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getQuestionerId() {
        return questionerId;
    }

    public SurveyRespondVoice setQuestionerId(Long questionerId) {
        this.questionerId = questionerId;
        return this;
    }

    public String getQuestioneeGuid() {
        return questioneeGuid;
    }

    public SurveyRespondVoice setQuestioneeGuid(String questioneeGuid) {
        this.questioneeGuid = questioneeGuid;
        return this;
    }

    public String getVoiceFormat() {
        return voiceFormat;
    }

    public SurveyRespondVoice setVoiceFormat(String voiceFormat) {
        this.voiceFormat = voiceFormat;
        return this;
    }

    public Long getLocalCreatedDate() {
        return localCreatedDate;
    }

    public SurveyRespondVoice setLocalCreatedDate(Long localCreatedDate) {
        this.localCreatedDate = localCreatedDate;
        return this;
    }

    public Long getLocalModifiedDate() {
        return localModifiedDate;
    }

    public SurveyRespondVoice setLocalModifiedDate(Long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
        return this;
    }

    public Boolean getUpdated() {
        return updated;
    }

    public SurveyRespondVoice setUpdated(Boolean updated) {
        this.updated = updated;
        return this;
    }

    public Boolean getFileUploaded() {
        return fileUploaded;
    }

    public SurveyRespondVoice setFileUploaded(Boolean fileUploaded) {
        this.fileUploaded = fileUploaded;
        return this;
    }

    public byte[] getVoice() {
        return voice;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getVoice.
     */
    public SurveyRespondVoice setVoice(byte[] voice) {
        this.voice = voice;
        return this;
    }

}
