/*
 * Jackson-bound result of a code check: a required empty flag plus a list of per-code
 * verifications, each of which may carry a subscription record; unknown JSON fields are ignored at
 * every level.
 */
package it.talvibex.flipplus.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeInfo implements Serializable
{

    @JsonProperty(required = true)
    public boolean empty;


    @JsonProperty
    public List<CodeVerification> verified;


    public boolean hasVerifications()
    {
        // True only when empty is false and the list holds at least one entry; a null list counts
        // as none.
        return !empty && verified!=null && !verified.isEmpty();
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CodeVerification {

        public boolean success;

        public String code;

        public VerifiedSubscription subscription;


        public boolean isValid() {
            // A null or zero-length code is invalid.
            return code != null && code.length() > 0;
        }

    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VerifiedSubscription {

        public String uid;

        public String startDate;

        public String endDate;

        public String code;

        public String brandName;
    }

}
