// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface AdminMisc {
	long getProcessCreatedTime(SharkTransaction t, String procId) throws BaseException;

	long getProcessStartedTime(SharkTransaction t, String procId) throws BaseException;

	long getProcessFinishTime(SharkTransaction t, String procId) throws BaseException;

	long getActivityCreatedTime(SharkTransaction t, String procId, String actId) throws BaseException;

	long getActivityStartedTime(SharkTransaction t, String procId, String actId) throws BaseException;

	long getActivityFinishTime(SharkTransaction t, String procId, String actId) throws BaseException;

	String getActivityResourceUsername(SharkTransaction t, String procId, String actId) throws BaseException;

	String getProcessDefinitionId(SharkTransaction t, String procId) throws BaseException;

	String getProcessDefinitionId(String procId) throws BaseException;

	String getActivityDefinitionId(SharkTransaction t, String procId, String actId) throws BaseException;

	String getActivityDefinitionId(String procId, String actId) throws BaseException;

	String[][] getActivitiesExtendedAttributeNameValuePairs(SharkTransaction t, String procId, String actId) throws BaseException;

	String[][] getActivitiesExtendedAttributeNameValuePairs(String procId, String actId) throws BaseException;
}
