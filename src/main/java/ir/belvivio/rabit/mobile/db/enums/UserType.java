/*
 * User kinds with one-letter codes, "Q" and "P"; fromValue matches the code ignoring case, so "q"
 * gives Questioner but "Questioner" throws. toString still returns the constant name.
 */
package ir.belvivio.rabit.mobile.db.enums;

import java.util.Arrays;

public enum UserType {

    Questioner("Q"),
    ProjectOwner("P");

    private String value;

    UserType(String value) {
        this.value = value;
    }

    public static UserType fromValue(String value) {
        for (UserType d : UserType.values()) {
            if (d.value.equalsIgnoreCase(value)) {
                return d;
            }
        }
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(UserType.values()));
    }
}
