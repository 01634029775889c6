/*
 * Process service variant that builds Process objects straight from the Shark engine instead of
 * the database; it overrides only getProcess and inherits every other method. The engine process
 * found in the current Shark transaction supplies the description, name and state of a new
 * ProcessEntity, and a ProcessDefinition with package and definition id is attached only when the
 * processDefinition join is requested.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessState;
import com.valdador.pwfl.workflow.process.ProcessStateEntity;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.stereotype.Service;

@Service("sharkProcessService")
public class SharkProcessServiceImpl extends ProcessServiceImpl implements
        ProcessService {

	@Override
    @SharkTransactional
	public Process getProcess(String processId, String... joins) {
		try {
			SharkTransaction st = sharkTxManager.getSharkTransaction();
			WfProcess proc = getWfProcess(st,processId);
			String state = proc.state(st);

			ProcessEntity pe = new ProcessEntity();
			pe.setDescription(proc.description(st));
			pe.setRawName(proc.name(st));
			pe.setProcessId(processId);
			// The raw state string feeds both the mapped ProcessState and a state entity that
			// carries the same string as its name.
			pe.setState(ProcessState.getState(state));
			pe.setProcessState(getProcessStateEntity(state));

			if (joinProcessDefinition(joins)) {
				String processDefinitionId = SharkFunctions.getProcessDefId(st, processId);
				String packageId = SharkFunctions.getPackageManager().getPackageByWfProcess(st, proc).getId();
				ProcessDefinition pd = new ProcessDefinition();
				pd.setPackageId(packageId);
				pd.setProcessDefinitionId(processDefinitionId);

				pe.setProcessDefinition(pd);
			}
			return pe;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		
	}
	
	/**
	 * Only the join name processDefinition changes the result; other names are ignored.
	 */
	private boolean joinProcessDefinition(String[] joins) {
		for (String join : joins) {
			if (join.equals("processDefinition")) {
				return true;
			}
		}
		return false;
	}
	
	private WfProcess getWfProcess(SharkTransaction st, String processId) {
		try {
			return SharkFunctions.getWfProcess(st,processId);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Builds a new, unsaved entity holding only the state name.
	 */
	private ProcessStateEntity getProcessStateEntity(String sState) {
		ProcessStateEntity processStateEntity = new ProcessStateEntity();
		processStateEntity.setName(sState);
		return processStateEntity;		
	}

}
