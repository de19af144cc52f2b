/*
 * Holds one survey row keyed by a primitive long Id, with its definition in a Json string and
 * columns for name, description, owner, library flag, target group, version and deletion. It also
 * carries state with no @Column: the completed and voiceRecordingEnabled flags, a short name
 * rebuilt from surveyName on each read, and a script context map created lazily. The map is marked
 * @JsonIgnore, so Jackson leaves it out of binding.
 */
package ir.belvivio.rabit.mobile.db.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Survey Entity
 */
@Table(name= "Survey")
public class Survey extends Entity implements Serializable {

    @Id
    @Column(name= "Id")
    private long id;
    @Column(name= "Json")
    private String json;
    @Column(name= "SurveyName")
    private String surveyName;
    @Column(name= "SurveyDescription")
    private String surveyDescription;
    @Column(name= "UserId")
    private Integer userId;
    /**
     * The field is named isLibrary, but its accessors are getLibrary and setLibrary; it starts as
     * false.
     */
    @Column(name= "IsLibrary")
    private Boolean isLibrary = false;
    @Column(name= "TargetGroup")
    private String targetGroup;
    @Column(name= "Version")
    private Integer version;
    @Column(name= "Deleted")
    private Boolean deleted = false;
    private String surveyShortName;
    /**
     * Primitive boolean, so it is never null and starts as false.
     */
    private boolean completed = false;

    private boolean voiceRecordingEnabled;

    @JsonIgnore
    private HashMap<String,Object> globalScriptContext;
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Boolean getLibrary() {
        return isLibrary;
    }

    public void setLibrary(Boolean library) {
        isLibrary = library;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }

    /**
     * A name of 20 or fewer characters is used whole, so "Sleep study" gives "Sleep study".
     */
    public String getSurveyShortName() {
        if (getSurveyName() != null && getSurveyName().length() <= 20)
            surveyShortName = getSurveyName();
        // A longer name keeps its first 20 characters and gains "...". A 25-character name
        // therefore returns 23 characters.
        if (getSurveyName() != null && getSurveyName().length() > 20)
            surveyShortName = getSurveyName().substring(0, 20) + "...";
        // When surveyName is null, neither branch runs, so the value last given to
        // setSurveyShortName is returned (null if none).
        return surveyShortName;
    }

    public void setSurveyShortName(String surveyShortName) {
        this.surveyShortName = surveyShortName;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Creates an empty LinkedHashMap on first use, so keys keep their insertion order, and later
     * calls return that same map, so entries put by callers stay. After
     * setGlobalScriptContext(null), the next call creates a fresh empty map.
     */
    public HashMap<String, Object> getGlobalScriptContext() {
        if(globalScriptContext==null)
            globalScriptContext=new LinkedHashMap<String, Object>();
        return globalScriptContext;
    }

    public void setGlobalScriptContext(HashMap<String, Object> globalScriptContext) {
        this.globalScriptContext = globalScriptContext;
    }

    public boolean getVoiceRecordingEnabled() {
        return voiceRecordingEnabled;
    }

    public void setVoiceRecordingEnabled(boolean voiceRecordingEnabled) {
        this.voiceRecordingEnabled = voiceRecordingEnabled;
    }
}
