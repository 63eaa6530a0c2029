/*
 * One tracking step from the lookup JSON: its text and time string.
 */
package com.ixvira.ffhj.logis;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogisItem {
    public String context;
    public String time;
}
