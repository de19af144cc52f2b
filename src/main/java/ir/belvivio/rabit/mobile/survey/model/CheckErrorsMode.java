/*
 * Selects whether errors are checked on each value change or on moving to the next page.
 */
package ir.belvivio.rabit.mobile.survey.model;

public enum CheckErrorsMode {
    onValueChanged,
    onNextPage
}
