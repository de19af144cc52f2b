/*
 * Four request kinds as plain constants, with no string values attached.
 */
package ir.belvivio.rabit.mobile.db.enums;

public enum RequestType {
    Propose,
    Accept,
    Reject,
    Cancel
}
