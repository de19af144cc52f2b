/*
 * Holds the profile row of the Questioner table. Every profile field has a getter and a setter, so
 * the profile screen can read and write them. The id and mobile number have getters only, so they
 * come only from the stored row. The updated flag starts as false and can only be set through
 * setUpdated.
 */
package ir.belvivio.rabit.mobile.db.entities;

import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Id;
import ir.belvivio.rabit.mobile.db.annotations.Table;

/**
 * The logged-in questioner and the profile fields edited in QuestionerProfileFragment.
 */
@Table(name = "Questioner")
public class Questioner extends Entity {

    /**
     * A primitive long, so a new object has id 0 until it is filled from a row.
     */
    @Id
    @Column(name = "Id")
    private long id;
    @Column(name = "Mobile")
    private String mobile;
    @Column(name = "FullName")
    private String fullName;
    /**
     * Persian date as picked, without zero padding, e.g. 1370/5/9.
     */
    @Column(name = "BirthDate")
    private String birthDate;
    /**
     * True for the first entry of the sex spinner, false for the second.
     */
    @Column(name = "Sex")
    private Boolean sex;
    /**
     * The boxed Long lets the column be null; the id matches the State rows, whose equals compares
     * ids.
     */
    @Column(name = "StateId")
    private Long stateId;
    /**
     * Also nullable; it refers to a City row with the same id.
     */
    @Column(name = "CityId")
    private Long cityId;
    @Column(name = "University")
    private String university;
    @Column(name = "College")
    private String college;
    @Column(name = "Education")
    private String education;
    @Column(name = "Major")
    private String major;
    /**
     * Write-only here: it starts as false and changes only through setUpdated.
     */
    @Column(name = "Updated")
    private Boolean updated = false;

    public Questioner() {
    }

    public long getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * A boxed Boolean, so an unset sex is null; callers that unbox it without a check fail on
     * null.
     */
    public Boolean getSex() {
        return sex;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    public Long getStateId() {
        return stateId;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setUpdated(Boolean updated) {
        this.updated = updated;
    }
}
