/*
 * Membership states whose string values equal their constant names; fromValue finds a state by
 * that value, ignoring case, so "accepted" gives Accepted.
 */
package ir.belvivio.rabit.mobile.db.enums;

import java.util.Arrays;

public enum ProjectMembershipStatus {

    Pending("Pending"),
    Accepted("Accepted"),
    Rejected("Rejected"),
    Canceled("Canceled");

    private String value;

    ProjectMembershipStatus(String value) {
        this.value = value;
    }

    public static ProjectMembershipStatus fromValue(String value) {
        for (ProjectMembershipStatus d : ProjectMembershipStatus.values()) {
            if (d.value.equalsIgnoreCase(value)) {
                return d;
            }
        }
        // Any value with no match, null included, ends here with the allowed constants listed.
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(ProjectMembershipStatus.values()));
    }
}
