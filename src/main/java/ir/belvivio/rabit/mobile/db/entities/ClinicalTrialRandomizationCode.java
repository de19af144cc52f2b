package ir.belvivio.rabit.mobile.db.entities;

/**
 * A randomization code of a clinical-trial center, handed out once by the server. Not stored.
 */
public class ClinicalTrialRandomizationCode {

    private String code;

    public String getCode() {
        return code;
    }
}
