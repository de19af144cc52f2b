/*
 * Base for stored records: it lazily creates and caches one DAO per record kind behind static
 * getters, turns any subclass into JSON with Gson, and builds an SQLite INSERT OR REPLACE
 * statement by reflection over the @Column fields of the subclass and of this class. The table
 * name comes from a @Table annotation on the runtime class and each column name from a field's
 * @Column annotation, so Java field names never reach the SQL. It also carries creation and
 * modification date strings and derives Persian-calendar display strings from them each time they
 * are read.
 */
package ir.belvivio.rabit.mobile.db.entities;

import com.google.gson.Gson;

import ir.belvivio.rabit.mobile.Application;
import ir.belvivio.rabit.mobile.db.annotations.Column;
import ir.belvivio.rabit.mobile.db.annotations.Table;
import ir.belvivio.rabit.mobile.db.dao.BaseInfoDetailDao;
import ir.belvivio.rabit.mobile.db.dao.CityDao;
import ir.belvivio.rabit.mobile.db.dao.EntityDao;
import ir.belvivio.rabit.mobile.db.dao.ErrorLogDao;
import ir.belvivio.rabit.mobile.db.dao.MessageDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectPhaseDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectPhaseGroupDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectPhaseSurveyDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectQuestionerGroupDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectQuestionerGroupMembershipDao;
import ir.belvivio.rabit.mobile.db.dao.ProjectSurveyMembershipDao;
import ir.belvivio.rabit.mobile.db.dao.QuestioneeDao;
import ir.belvivio.rabit.mobile.db.dao.QuestioneePathDao;
import ir.belvivio.rabit.mobile.db.dao.QuestioneePathRespondDao;
import ir.belvivio.rabit.mobile.db.dao.QuestionerDao;
import ir.belvivio.rabit.mobile.db.dao.QuestionerProjectMembershipDao;
import ir.belvivio.rabit.mobile.db.dao.StateDao;
import ir.belvivio.rabit.mobile.db.dao.SurveyDao;
import ir.belvivio.rabit.mobile.db.dao.SurveyRespondDao;
import ir.belvivio.rabit.mobile.db.dao.SurveyRespondVoiceDao;
import ir.belvivio.rabit.mobile.utils.DateUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class Entity implements Serializable
{
    /**
     * Static, so every entity shares one instance of each DAO, and none of them is ever part of an
     * entity's serialized state.
     */
    private transient static ErrorLogDao               errorLogDao;
    private transient static BaseInfoDetailDao baseInfoDetailDao;
    private transient static SurveyRespondVoiceDao     surveyRespondVoiceDao;
    private transient static CityDao                   cityDao;
    private transient static StateDao                  stateDao;
    private transient static ProjectDao                projectDao;
    private transient static QuestioneeDao             questioneeDao;
    private transient static QuestionerDao             questionerDao;
    private transient static SurveyDao                 surveyDao;
    private transient static SurveyRespondDao          surveyRespondDao;
    private transient static MessageDao                messageDao;
    private transient static QuestioneePathDao         questioneePathDao;
    private transient static QuestioneePathRespondDao  questioneePathRespondDao;
    private transient static ProjectQuestionerGroupDao projectQuestionerGroupDao;

    private transient static ProjectQuestionerGroupMembershipDao                 projectQuestionerGroupMembershipDao;
    private transient static ProjectPhaseDao                                     projectPhaseDao;
    private transient static ProjectPhaseGroupDao                                projectPhaseGroupDao;
    private transient static ProjectPhaseSurveyDao                               projectPhaseSurveyDao;

    private transient static ProjectSurveyMembershipDao projectSurveyMembershipDao;
    private transient static QuestionerProjectMembershipDao                       questionerProjectMembershipDao;

    /**
     * Creates the DAO on the first call and returns the cached instance afterwards; every DAO
     * getter below follows the same pattern with its own field.
     */
    public static ErrorLogDao getErrorLogDao()
    {
        if (errorLogDao == null)
        {
            // Application.getContext() must already return a usable context by the first call,
            // because the DAO built from it is kept and reused from then on.
            errorLogDao = new ErrorLogDao(Application.getContext());
        }
        return errorLogDao;
    }

    public static BaseInfoDetailDao getBaseInfoDetailDao()
    {
        if (baseInfoDetailDao == null)
        {
           baseInfoDetailDao = new BaseInfoDetailDao(Application.getContext());
        }
        return baseInfoDetailDao;
    }

    public static SurveyRespondVoiceDao getSurveyRespondVoiceDao()
    {
        if (surveyRespondVoiceDao == null)
        {
            surveyRespondVoiceDao = new SurveyRespondVoiceDao(Application.getContext());
        }
        return surveyRespondVoiceDao;
    }

    public static CityDao getCityDao()
    {
        if (cityDao == null)
        {
            cityDao = new CityDao(Application.getContext());
        }
        return cityDao;
    }

    public static StateDao getStateDao()
    {
        if (stateDao == null)
        {
            stateDao = new StateDao(Application.getContext());
        }
        return stateDao;
    }

    public static ProjectDao getProjectDao()
    {
        if (projectDao == null)
        {
            projectDao = new ProjectDao(Application.getContext());
        }
        return projectDao;
    }

    public static ProjectSurveyMembershipDao getProjectSurveyMembershipDao()
    {
        if (projectSurveyMembershipDao == null)
        {
            projectSurveyMembershipDao = new ProjectSurveyMembershipDao(Application.getContext());
        }
        return projectSurveyMembershipDao;
    }

    public static QuestioneeDao getQuestioneeDao()
    {
        if (questioneeDao == null)
        {
            questioneeDao = new QuestioneeDao(Application.getContext());
        }
        return questioneeDao;
    }

    public static QuestionerDao getQuestionerDao()
    {
        if (questionerDao == null)
        {
            questionerDao = new QuestionerDao(Application.getContext());
        }
        return questionerDao;
    }

    public static QuestionerProjectMembershipDao getQuestionerProjectMembershipDao()
    {
        if (questionerProjectMembershipDao == null)
        {
            questionerProjectMembershipDao = new QuestionerProjectMembershipDao(Application.getContext());
        }
        return questionerProjectMembershipDao;
    }

    public static SurveyDao getSurveyDao()
    {
        if (surveyDao == null)
        {
            surveyDao = new SurveyDao(Application.getContext());
        }
        return surveyDao;
    }

    public static SurveyRespondDao getSurveyRespondDao()
    {
        if (surveyRespondDao == null)
        {
            surveyRespondDao = new SurveyRespondDao(Application.getContext());
        }
        return surveyRespondDao;
    }

    public static MessageDao getMessageDao()
    {
        if (messageDao == null)
        {
            messageDao = new MessageDao(Application.getContext());
        }
        return messageDao;
    }

    public static QuestioneePathDao getQuestioneePathDao()
    {
        if (questioneePathDao == null)
        {
            questioneePathDao = new QuestioneePathDao(Application.getContext());
        }
        return questioneePathDao;
    }

    public static QuestioneePathRespondDao getQuestioneePathRespondDao()
    {
        if (questioneePathRespondDao == null)
        {
            questioneePathRespondDao = new QuestioneePathRespondDao(Application.getContext());
        }
        return questioneePathRespondDao;
    }

    public static ProjectQuestionerGroupDao getProjectQuestionerGroupDao()
    {
        if (projectQuestionerGroupDao == null)
        {
            projectQuestionerGroupDao = new ProjectQuestionerGroupDao(Application.getContext());
        }
        return projectQuestionerGroupDao;
    }

    public static ProjectQuestionerGroupMembershipDao getProjectQuestionerGroupMembershipDao()
    {
        if (projectQuestionerGroupMembershipDao == null)
        {
            projectQuestionerGroupMembershipDao = new ProjectQuestionerGroupMembershipDao(Application.getContext());
        }
        return projectQuestionerGroupMembershipDao;
    }

    public static ProjectPhaseDao getProjectPhaseDao()
    {
        if (projectPhaseDao == null)
        {
            projectPhaseDao = new ProjectPhaseDao(Application.getContext());
        }
        return projectPhaseDao;
    }

    public static ProjectPhaseGroupDao getProjectPhaseGroupDao()
    {
        if (projectPhaseGroupDao == null)
        {
            projectPhaseGroupDao = new ProjectPhaseGroupDao(Application.getContext());
        }
        return projectPhaseGroupDao;
    }

    public static ProjectPhaseSurveyDao getProjectPhaseSurveyDao()
    {
        if (projectPhaseSurveyDao == null)
        {
            projectPhaseSurveyDao = new ProjectPhaseSurveyDao(Application.getContext());
        }
        return projectPhaseSurveyDao;
    }

    /**
     * getInsertQuery reads the fields of the runtime class and of its superclasses, so these
     * inherited columns are part of a subclass's insert statement.
     */
    @Column(name = "CreatedDate")
    protected String createdDate1;

    /**
     * Read by getPersianModifiedDate, which converts it through DateUtil whenever it is non-null.
     */
    @Column(name = "ModifiedDate")
    protected String modifiedDate1;

    protected String persianCreatedDate1;

    protected String persianModifiedDate1;

    /**
     * Transient, so neither Gson's JSON output nor Java serialization includes the serializer
     * itself.
     */
    private transient Gson gson = new Gson();

    /**
     * Gson reads fields directly, not getters, so the JSON uses Java field names such as
     * createdDate1, and its Persian date fields hold only what was last cached, since toJson does
     * not call the Persian getters.
     */
    public String getEntityJson()
    {
        // Java deserialization leaves the transient Gson null, so it is made again here.
        if (gson == null) gson = new Gson();
        return gson.toJson(this);
    }

    public String getInsertQuery() throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // getClass() returns the runtime subclass, so the @Table lookup and the field scan apply
        // to the concrete entity rather than to Entity.
        Class c = getClass();
        if (c.isAnnotationPresent(Table.class))
        {
            Table tableAnnotation = (Table) c.getAnnotation(Table.class);
            // With INSERT OR REPLACE, a row that clashes with an existing unique or primary key
            // replaces that row instead of making the insert fail.
            sb.append("INSERT OR REPLACE INTO ").append(tableAnnotation.name()).append(" ( ");
        }
        else
        {
            // Without @Table there is no table name to write, so the method fails here before it
            // reads any field.
            throw new Exception(this.toString() + " dose not have @Table annotation.");
        }

        // Entity's own two date fields are annotated, so any subclass scanned this way yields at
        // least two columns, and the trims below always cut a trailing ", ".
        Field[] fs = EntityDao.getAllFields(new ArrayList<>(), c).toArray(new Field[0]);
        for (int i = 0; i < fs.length; i++)
        {
            Field f = fs[i];
            if (f.isAnnotationPresent(Column.class))
            {
                f.setAccessible(true);
                Column columnAnnotation = f.getAnnotation(Column.class);
                sb.append(columnAnnotation.name());
                sb.append(", ");
            }
        }
        // Drops the ", " left after the last column name.
        sb = new StringBuilder(sb.substring(0, sb.length() - 2));
        sb.append(" ) VALUES ( ");
        for (int i = 0; i < fs.length; i++)
        {
            Field f = fs[i];
            if (f.isAnnotationPresent(Column.class))
            {
                // Lets the reads below reach private and protected fields of the subclass and of
                // Entity.
                f.setAccessible(true);
                Column columnAnnotation = f.getAnnotation(Column.class);

                // isAssignableFrom on a primitive class matches only that exact primitive, so each
                // primitive branch catches a single field type; primitives can't be null and are
                // written as they are.
                if (f.getType().isAssignableFrom(boolean.class))
                {
                    // Booleans are stored as 1 or 0.
                    sb.append(f.getBoolean(this) ? 1 : 0);
                }
                else if (f.getType().isAssignableFrom(int.class) )
                {
                    sb.append(f.getInt(this));
                }
                else if (f.getType().isAssignableFrom(byte.class) )
                {
                    sb.append(f.getByte(this));
                }
                else if (f.getType().isAssignableFrom(double.class) )
                {
                    sb.append(f.getDouble(this));
                }
                else if (f.getType().isAssignableFrom(float.class) )
                {
                    sb.append(f.getFloat(this));
                }
                else if (f.getType().isAssignableFrom(long.class) )
                {
                    sb.append(f.getLong(this));
                }
                else if (f.getType().isAssignableFrom(short.class) )
                {
                    sb.append(f.getShort(this));
                }
                else if (f.getType().isAssignableFrom(String.class) )
                {
                    // A null string is written as an unquoted NULL; quotes inside the value are doubled
                    String value = (String) f.get(this);
                    sb.append(value != null ? ("'" + value.replace("'", "''") + "'") : "NULL");
                }
                else if (f.getType().isAssignableFrom(Long.class) )
                {
                    // The boxed numeric wrappers write NULL when unset, so a missing value stays
                    // distinct from zero.
                    Long value = (Long) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(Integer.class) )
                {
                    Integer value = (Integer) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(Boolean.class) )
                {
                    Boolean value = (Boolean) f.get(this);
                    // Unlike the other wrappers, a null Boolean is written as 0, not NULL, so an
                    // unset flag is stored the same as false.
                    sb.append(value != null && value ? 1 : 0);
                }
                else if (f.getType().isAssignableFrom(Byte.class) )
                {
                    Byte value = (Byte) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(Double.class) )
                {
                    Double value = (Double) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(Float.class) )
                {
                    Float value = (Float) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(Short.class) )
                {
                    Short value = (Short) f.get(this);
                    sb.append(value != null ? value : "NULL");
                }
                else if (f.getType().isAssignableFrom(BigDecimal.class) )
                {
                    BigDecimal value = (BigDecimal) f.get(this);
                    // BigDecimal is appended through its toString, which can use exponent form
                    // such as 1E+3.
                    sb.append(value != null ? value : "NULL");
                }

                sb.append(", ");
            }
        }
        // Removes the ", " after the last value before the list is closed.
        sb = new StringBuilder(sb.substring(0, sb.length() - 2));
        sb.append(" ); ");
        return sb.toString();
    }

    public String getCreatedDate()
    {
        return createdDate1;
    }

    public void setCreatedDate(String createdDate)
    {
        this.createdDate1 = createdDate;
    }

    public String getModifiedDate()
    {
        return modifiedDate1;
    }

    public void setModifiedDate(String modifiedDate)
    {
        this.modifiedDate1 = modifiedDate;
    }

    public String getPersianCreatedDate()
    {
        // Recomputed on every call while createdDate1 is non-null, overwriting any value given to
        // setPersianCreatedDate; only when createdDate1 is null is the stored value returned
        // unchanged.
        if (createdDate1 != null) persianCreatedDate1 = DateUtil.getPersianDateTimeString(DateUtil.parse(createdDate1));
        return persianCreatedDate1;
    }

    public void setPersianCreatedDate(String persianCreatedDate)
    {
        // Lasts only while createdDate1 is null, because getPersianCreatedDate otherwise replaces
        // it.
        this.persianCreatedDate1 = persianCreatedDate;
    }

    public String getPersianModifiedDate()
    {
        // Follows the same rule as getPersianCreatedDate, keyed on modifiedDate1.
        if (modifiedDate1 != null) persianModifiedDate1 = DateUtil.getPersianDateTimeString(DateUtil.parse(modifiedDate1));
        return persianModifiedDate1;
    }

    public void setPersianModifiedDate(String persianModifiedDate)
    {
        this.persianModifiedDate1 = persianModifiedDate;
    }
}
