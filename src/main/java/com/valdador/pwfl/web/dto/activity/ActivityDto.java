/*
 * Flattens a workflow activity and its owning process into one bean of plain fields for the web
 * layer. The static build methods fill it. The single-activity build reads the activity, its
 * process and that process's definition. The list build applies that build to every element of a
 * counted result and carries the total across. Every field is a direct copy except the finish
 * date, which depends on the activity state.
 */
package com.valdador.pwfl.web.dto.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityDto {

  private String activityId;
  private String activityDefId;
  private String activityName;
  private String activityDescription;
  private ActivityState activityState;

  private String processName;
  private String processId;
  private String processDefId;
  private String processDescription;
  private ProcessState processState;

  /**
   * Taken from the activity's creation time, while the finish date stays null as long as the
   * activity is still open.
   */
  private Date comingDate;
  private Date finishDate;

  public String getActivityId() {
    return activityId;
  }

  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public String getActivityDefId() {
    return activityDefId;
  }

  public void setActivityDefId(String activityDefId) {
    this.activityDefId = activityDefId;
  }

  public String getActivityName() {
    return activityName;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }

  public String getActivityDescription() {
    return activityDescription;
  }

  public void setActivityDescription(String activityDescription) {
    this.activityDescription = activityDescription;
  }

  public ActivityState getActivityState() {
    return activityState;
  }

  public void setActivityState(ActivityState activityState) {
    this.activityState = activityState;
  }

  public String getProcessName() {
    return processName;
  }

  public void setProcessName(String processName) {
    this.processName = processName;
  }

  public String getProcessId() {
    return processId;
  }

  public void setProcessId(String processId) {
    this.processId = processId;
  }

  public String getProcessDefId() {
    return processDefId;
  }

  public void setProcessDefId(String processDefId) {
    this.processDefId = processDefId;
  }

  public String getProcessDescription() {
    return processDescription;
  }

  public void setProcessDescription(String processDescription) {
    this.processDescription = processDescription;
  }

  public ProcessState getProcessState() {
    return processState;
  }

  public void setProcessState(ProcessState processState) {
    this.processState = processState;
  }

  public Date getComingDate() {
    return comingDate;
  }

  public void setComingDate(Date comingDate) {
    this.comingDate = comingDate;
  }

  public Date getFinishDate() {
    return finishDate;
  }

  public void setFinishDate(Date finishDate) {
    this.finishDate = finishDate;
  }

  /**
   * Maps each activity with the single-activity build, keeping input order, and copies the total
   * unchanged rather than counting the list. A result holding 10 activities with a total of 250
   * therefore still reports 250. An empty data list yields an empty list with the same total.
   */
  public static CountedResult<ActivityDto> build(CountedResult<Activity> activities) {
    CountedResult<ActivityDto> result = new CountedResult<>();
    List<ActivityDto> list = new ArrayList<>();
    for (Activity activity : activities.getData()) {
      list.add(ActivityDto.build(activity));
    }
    result.setData(list);
    result.setTotal(activities.getTotal());
    return result;
  }

  public static ActivityDto build(Activity activity) {
    ActivityDto dto = new ActivityDto();
    // The activity, its process and the process definition are dereferenced without checks, so
    // each must be present.
    ProcessEntity process = activity.getProcess();
    String processDefId = process.getProcessDefinition().getProcessDefinitionId();
    dto.setActivityId(activity.getActivityId());
    dto.setActivityDefId(activity.getActivityDefinitionId());
    dto.setActivityName(activity.getName());
    dto.setActivityDescription(activity.getDescription());
    dto.setProcessDefId(processDefId);
    dto.setProcessName(process.getName());
    dto.setProcessId(process.getProcessId());
    dto.setProcessDescription(process.getDescription());
    // The state is set before the check below, which reads it back through the getter.
    dto.setActivityState(activity.getState());
    dto.setComingDate(activity.getCreatedTime());
    // Last state time counts as the finish date only once ActivityState.isOpen reports the state
    // as not open; for an open activity finishDate is left null.
    if (!ActivityState.isOpen(dto.getActivityState())) {
      dto.setFinishDate(activity.getLastStateTime());
    }
    dto.setProcessState(process.getState());
    return dto;
  }
}
