/*
 * A checked exception for question validation, with two shared instances that carry fixed
 * user-facing messages.
 */
package ir.belvivio.rabit.mobile.survey;

public class QuestionViewException extends Exception{
    public QuestionViewException(String errorMessage) {
        super(errorMessage);
    }
    public static final QuestionViewException IS_REQUIRED = new QuestionViewException("لطفا به سوال پاسخ دهید");
    public static final QuestionViewException OTHER_TEXT_REQUIRED = new QuestionViewException("لطفا گزینه توضیحات را کامل کنید");
}
