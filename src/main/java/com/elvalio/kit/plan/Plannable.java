/*
 * Objects a PlanItem can hold report their plan type and details as strings.
 */
package com.elvalio.kit.plan;

public interface Plannable 
{ 
	String getPlanType(); 
	String getPlanDetails(); 
}
