/* The whole database of version 6. DatabaseHelper splits this file on semicolons, so none may
   stand inside a literal, and the last statement has none. State and City are local lists the
   sync never fills: the 31 provinces and the capital of each. */
CREATE TABLE Project (
    Id INTEGER PRIMARY KEY,
    ProjectName TEXT,
    ProjectToken TEXT,
    ProjectType TEXT,
    ProjectTypeAlias TEXT,
    UserId INTEGER,
    SampleSize INTEGER,
    StartDate TEXT,
    EndDate TEXT,
    SampleSex TEXT,
    SampleDisease TEXT,
    SampleMaxAge INTEGER,
    SampleMinAge INTEGER,
    SampleOtherData TEXT,
    ProjectStructure TEXT,
    Deleted INTEGER,
    Enabled INTEGER,
    Published INTEGER,
    UseRandomizationCode INTEGER,
    HasInclusionCriteria INTEGER,
    InclusionCriteriaJson TEXT,
    persianCreatedDate TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE Survey (
    Id INTEGER PRIMARY KEY,
    Json TEXT,
    SurveyName TEXT,
    SurveyDescription TEXT,
    UserId INTEGER,
    IsLibrary INTEGER,
    TargetGroup TEXT,
    Version INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectSurveyMembership (
    Id INTEGER PRIMARY KEY,
    ProjectId INTEGER,
    SurveyId INTEGER,
    Deleted INTEGER,
    SortOrder INTEGER,
    VisibleIf TEXT,
    VoiceRecordingEnabled INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE Questioner (
    Id INTEGER PRIMARY KEY,
    Mobile TEXT,
    FullName TEXT,
    BirthDate TEXT,
    Sex INTEGER,
    StateId INTEGER,
    CityId INTEGER,
    University TEXT,
    College TEXT,
    Education TEXT,
    Major TEXT,
    Updated INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE QuestionerProjectMembership (
    Id INTEGER PRIMARY KEY,
    ProjectId INTEGER,
    QuestionerId INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectQuestionerGroup (
    Id INTEGER PRIMARY KEY,
    ProjectId INTEGER,
    Name TEXT,
    Deleted INTEGER,
    NewQuestioneePermission INTEGER,
    EditQuestioneePermission INTEGER,
    RemoveQuestioneePermission INTEGER,
    ReadRespondPermission INTEGER,
    EditRespondPermission INTEGER,
    SeeAllQuestionee INTEGER,
    NewQuestioneeLimit INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectQuestionerGroupMembership (
    Id INTEGER PRIMARY KEY,
    GroupId INTEGER,
    QuestionerId INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectPhase (
    Id INTEGER PRIMARY KEY,
    ProjectId INTEGER,
    Deleted INTEGER,
    PhaseLevel INTEGER,
    PhaseOrder INTEGER,
    Name TEXT,
    PersianStartDate TEXT,
    PersianEndDate TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectPhaseGroup (
    Id INTEGER PRIMARY KEY,
    PhaseId INTEGER,
    GroupId INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ProjectPhaseSurvey (
    Id INTEGER PRIMARY KEY,
    PhaseId INTEGER,
    SurveyId INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE QuestioneePath (
    Id INTEGER PRIMARY KEY,
    ProjectId INTEGER,
    ParentId INTEGER,
    Deleted INTEGER,
    level INTEGER,
    Title TEXT,
    SurveyJson TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE QuestioneePathRespond (
    GUID TEXT PRIMARY KEY,
    Id INTEGER,
    RespondJson TEXT,
    PathId INTEGER,
    ProjectId INTEGER,
    ParentGuid TEXT,
    ParentId INTEGER,
    QuestionerId INTEGER,
    Updated INTEGER,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE Questionee (
    GUID TEXT PRIMARY KEY,
    Id INTEGER,
    FullName TEXT,
    ProjectId INTEGER,
    QuestionerId INTEGER,
    Deleted INTEGER,
    Updated INTEGER,
    PathId INTEGER,
    PathRespondId INTEGER,
    PathRespondGUID TEXT,
    RegisterJson TEXT,
    Code TEXT,
    HasInclusionCriteria INTEGER,
    InclusionCriteriaRespond TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE SurveyRespond (
    GUID TEXT PRIMARY KEY,
    Id INTEGER,
    RespondJson TEXT,
    UserId INTEGER,
    SurveyId INTEGER,
    ProjectId INTEGER,
    QuestionerId INTEGER,
    QuestioneeId INTEGER,
    QuestioneeGUID TEXT,
    SequenceToken TEXT,
    Updated INTEGER,
    SurveyVersion INTEGER,
    AndroidVersion TEXT,
    persianCreatedDate TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE SurveyRespondVoice (
    Id TEXT PRIMARY KEY,
    Encoding TEXT,
    Idx INTEGER,
    SurveyRespondId TEXT,
    SurveyId INTEGER,
    ProjectId INTEGER,
    QuestionerId INTEGER,
    QuestioneeGuid TEXT,
    VoiceFormat TEXT,
    Updated INTEGER,
    LocalModifiedDate INTEGER,
    FileUploaded INTEGER,
    LocalCreatedDate INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE Message (
    GUID TEXT PRIMARY KEY,
    Id INTEGER,
    ConversationId INTEGER,
    ProjectId INTEGER,
    SenderId INTEGER,
    SenderType TEXT,
    RecipientId INTEGER,
    Seen INTEGER,
    Text TEXT,
    Time TEXT,
    persianCreatedDate TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE ErrorLog (
    Id TEXT PRIMARY KEY,
    Updated INTEGER,
    Trace TEXT,
    Message TEXT,
    DateTime TEXT,
    AndroidVersion TEXT,
    UserId INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE BaseInfoDetail (
    Id INTEGER PRIMARY KEY,
    BaseInfoCode TEXT,
    Code TEXT,
    Title TEXT,
    Deleted INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE State (
    Id INTEGER PRIMARY KEY,
    StateName TEXT,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

CREATE TABLE City (
    Id INTEGER PRIMARY KEY,
    Name TEXT,
    StateId INTEGER,
    CreatedDate TEXT,
    ModifiedDate TEXT
);

INSERT INTO State (Id, StateName) VALUES
    (1, 'آذربایجان شرقی'),
    (2, 'آذربایجان غربی'),
    (3, 'اردبیل'),
    (4, 'اصفهان'),
    (5, 'البرز'),
    (6, 'ایلام'),
    (7, 'بوشهر'),
    (8, 'تهران'),
    (9, 'چهارمحال و بختیاری'),
    (10, 'خراسان جنوبی'),
    (11, 'خراسان رضوی'),
    (12, 'خراسان شمالی'),
    (13, 'خوزستان'),
    (14, 'زنجان'),
    (15, 'سمنان'),
    (16, 'سیستان و بلوچستان'),
    (17, 'فارس'),
    (18, 'قزوین'),
    (19, 'قم'),
    (20, 'کردستان'),
    (21, 'کرمان'),
    (22, 'کرمانشاه'),
    (23, 'کهگیلویه و بویراحمد'),
    (24, 'گلستان'),
    (25, 'گیلان'),
    (26, 'لرستان'),
    (27, 'مازندران'),
    (28, 'مرکزی'),
    (29, 'هرمزگان'),
    (30, 'همدان'),
    (31, 'یزد');

INSERT INTO City (Id, Name, StateId) VALUES
    (101, 'تبریز', 1),
    (201, 'ارومیه', 2),
    (301, 'اردبیل', 3),
    (401, 'اصفهان', 4),
    (501, 'کرج', 5),
    (601, 'ایلام', 6),
    (701, 'بوشهر', 7),
    (801, 'تهران', 8),
    (901, 'شهرکرد', 9),
    (1001, 'بیرجند', 10),
    (1101, 'مشهد', 11),
    (1201, 'بجنورد', 12),
    (1301, 'اهواز', 13),
    (1401, 'زنجان', 14),
    (1501, 'سمنان', 15),
    (1601, 'زاهدان', 16),
    (1701, 'شیراز', 17),
    (1801, 'قزوین', 18),
    (1901, 'قم', 19),
    (2001, 'سنندج', 20),
    (2101, 'کرمان', 21),
    (2201, 'کرمانشاه', 22),
    (2301, 'یاسوج', 23),
    (2401, 'گرگان', 24),
    (2501, 'رشت', 25),
    (2601, 'خرم‌آباد', 26),
    (2701, 'ساری', 27),
    (2801, 'اراک', 28),
    (2901, 'بندرعباس', 29),
    (3001, 'همدان', 30),
    (3101, 'یزد', 31)
