/*
 * Adds static plan numbers shared by all instances: defaultPlan is 1 and currentPlan starts at 0.
 */
package com.talnenix.jallatec.rsi.dto;

public class PlanDTO extends CommonDTO {

    public static int currentPlan;

    public static int defaultPlan = 1;

}
