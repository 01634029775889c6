/*
 * Creates a Shark workflow process instance from a ProcessBuilderDefinition and returns a
 * ProcessEntity describing it. build runs every step in one SharkTransaction taken from the
 * transaction manager. The steps are: validate, create the process under the creator's connection,
 * set default and then custom variables, optionally start, save variable values, and finally
 * register locale entries and fill the entity. Any exception is logged and rethrown unchanged.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessState;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.AlreadyRunning;
import org.enhydra.shark.api.client.wfmodel.CannotStart;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.NotEnabled;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("processBuilder")
public class ProcessBuilderImpl implements com.valdador.pwfl.workflow.process.ProcessBuilder {

	@Autowired
	private SharkTransactionManager sharkTxManager;
	private static Logger log = Logger.getLogger(ProcessBuilderImpl.class);

	/**
	 * The engine name comes from Shark's own properties under the key "enginename" and is used
	 * only when connecting.
	 */
	private String getEngineName() {
		return Shark.getInstance().getProperties().getProperty("enginename");
	}

	/**
	 * Connects as the definition's creator, creates the process from the package and definition
	 * ids in the given transaction, then disconnects. The returned WfProcess is used afterwards
	 * through the transaction alone, without the connection.
	 */
	private WfProcess create(SharkTransaction st, ProcessBuilderDefinition pbd)
			throws BaseException, ConnectFailed, NotConnected, NotEnabled {
		SharkConnection sc = Shark.getInstance().getSharkConnection();
		sc.connect(st, pbd.getCreator(), pbd.getCreatorPassword(), getEngineName(), null);
		WfProcess wfProcess = sc.createProcess(st, pbd.getPackageId(), pbd.getProcessDefId());
		sc.disconnect(st);
		return wfProcess;
	}

	/**
	 * Looks up the XPDL package the new process belongs to and hands it, with the creator and
	 * definition id, to CoreTools to fill the process's default variables.
	 */
	private void setDefaultVariables(SharkTransaction st, ProcessBuilderDefinition pbd, WfProcess wfProcess)
			throws BaseException {
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByWfProcess(st, wfProcess);
		CoreTools.SetDefaultVariablesForCreateProcess(st, pbd.getCreator(), wfProcess, pbd.getProcessDefId(), pack);
	}

	/**
	 * A null or empty variable map leaves the context untouched. Otherwise the current context is
	 * read, the custom values are merged over it with putAll, and the whole map is written back.
	 * Because this runs after setDefaultVariables, a custom value replaces a default with the same
	 * key.
	 */
	private void setCustomVariables(SharkTransaction st, ProcessBuilderDefinition pbd, WfProcess wfProcess)
			throws BaseException, InvalidData, UpdateNotAllowed {
		if (pbd.getVariables() != null && !pbd.getVariables().isEmpty()) {
			Map<String, Object> processContextMap = wfProcess.process_context(st);
			processContextMap.putAll(pbd.getVariables());
			wfProcess.set_process_context(st, processContextMap);
		}
	}

	private void start(SharkTransaction st, WfProcess wfProcess) throws BaseException, CannotStart, AlreadyRunning {
		wfProcess.start(st);
	}

	/**
	 * Runs whether or not the process was started, so variable values are stored in both cases.
	 */
	private void saveVariables(SharkTransaction st, WfProcess wfProcess) throws Exception {
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByWfProcess(st, wfProcess);
		CoreTools.SaveVariableValuesToDB(st, pack, wfProcess, null);
	}

	/**
	 * Fills the entity from the engine's current key, name, description and state, after the
	 * optional start, and creates locale entries for the process id, raw name and definition id.
	 */
	private ProcessEntity createTranslations(SharkTransaction st, ProcessBuilderDefinition pbd, WfProcess wfProcess)
			throws BaseException {
		ProcessEntity p = new ProcessEntity();
		p.setProcessId(wfProcess.key(st));
		p.setRawName(wfProcess.name(st));
		p.setDescription(wfProcess.description(st));
		p.setState(ProcessState.getState(wfProcess.state(st)));
		ProcessLocale.createProcessLocaleWithSubFlow(st, p.getProcessId(), p.getRawName(), pbd.getProcessDefId());
		return p;
	}

	@Override
	@SharkTransactional
	public ProcessEntity build(ProcessBuilderDefinition pbd) throws Exception {
		try {
			// Every step below passes this same transaction.
			SharkTransaction st = sharkTxManager.getSharkTransaction();
			// Validation runs before any engine call, so a null definition or blank definition id
			// fails without creating anything.
			validate(pbd);
			WfProcess wfProcess = create(st, pbd);
			setDefaultVariables(st, pbd, wfProcess);
			setCustomVariables(st, pbd, wfProcess);
			// When autoStart is false the process is created but left unstarted, and the state
			// copied into the entity reflects that.
			if (pbd.isAutoStart()) {
				start(st, wfProcess);
			}
			saveVariables(st, wfProcess);
			ProcessEntity process = createTranslations(st, pbd, wfProcess);
			return process;
		} catch (Exception e) {
			// The exception is logged with its stack trace and then rethrown as is, so callers
			// still receive the original type.
			log.error(e, e);
			throw e;
		}
	}

	/**
	 * Rejects a null definition, or a processDefId that is null, empty or whitespace only
	 * (StringUtils.isBlank), with IllegalArgumentException. No other field of the definition is
	 * checked here.
	 */
	private void validate(ProcessBuilderDefinition pbd) {
		if (pbd == null) {
			throw new IllegalArgumentException("Nie podano definicji procesu");
		} else if (StringUtils.isBlank(pbd.getProcessDefId())) {
			throw new IllegalArgumentException("Nie podano id definicji procesu");
		}
	}

}
